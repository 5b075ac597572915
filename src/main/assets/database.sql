CREATE TABLE LoginInfo (_id INTEGER PRIMARY KEY, server TEXT, port TEXT, username TEXT, password TEXT);
