/*
 * Checks that LoginInfoDao keeps one row per server. Adding a server already stored updates its
 * row while other servers are inserted, and Delete with a where clause removes rows by server.
 */
package com.android.electric.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoDaoTest {

	/**
	 * Username and password are fixed, so rows differ only in server and port.
	 */
	private static ContentValues row(String server, String port) {
		ContentValues values = new ContentValues();
		values.put("server", server);
		values.put("port", port);
		values.put("username", "u");
		values.put("password", "p");
		return values;
	}

	@Test
	public void addUpdatesTheRowOfTheSameServerAndInsertsOthers() {
		LoginInfoDao dao = new LoginInfoDao(RuntimeEnvironment.getApplication());
		assertTrue(dao.Add(row("a.example", "1")));
		assertTrue(dao.Add(row("b.example", "2")));
		// Adding a.example again with port 3 updates its row, so two rows remain and a.example's
		// port reads 3.
		assertTrue(dao.Add(row("a.example", "3")));
		assertEquals(2, dao.getAllLoginInfo().size());
		assertEquals("3", dao.getLoginInfoByServer("a.example").get("port"));
		// getAllServer must list the servers in this order.
		assertEquals("[a.example, b.example]", dao.getAllServer().toString());
		// Delete returns the number of rows removed, and afterwards a lookup of that server gives
		// null.
		assertEquals(1, dao.Delete("server=?", new String[] { "b.example" }));
		assertEquals(null, dao.getLoginInfoByServer("b.example"));
	}
}
