package com.android.electric.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract class for the provider: the authority, MIME types and column names that callers share
 * with it.
 */
public class Electric {

    /**
     * Every CONTENT_URI is built from this value, so changing it moves all URIs.
     */
    public static final String AUTHORITY = "com.android.electric";

    /**
     * The MIME type of a directory of login info entries.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.android.electric";

    /**
     * The MIME type of a single login info entry.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.android.electric";

    /**
     * possible column fields
     */

    public static final class LoginInfo implements BaseColumns {

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/LoginInfo");
        
        /**
         * Same value as BaseColumns._ID, the row id column name that Android cursor adapters look
         * for.
         */
        public static final String ID = "_id";

        /**
         * Column property
         */
        public static final String SERVER = "server";
        
        
        public static final String PORT = "port";
        
        public static final String USERNAME = "username";
        
        public static final String PASSWORD = "password";

    }
}
