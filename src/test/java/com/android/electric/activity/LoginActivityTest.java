/*
 * Covers the login screen. The tests check the default form, and that a successful login is saved
 * both through LoginInfoDao and in the AppSetting preferences. They check the toasts for a refused
 * password, a refused connection and a silent server, and that the fields are validated in a fixed
 * order. They also cover picking a saved server, logging in alone from saved preferences, and
 * exiting once run_times reaches 300. They talk either to MonitorServer, started by startServer,
 * or to bare ServerSockets on free ports.
 */
package com.android.electric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.android.electric.AppTestCase;
import com.android.electric.R;
import com.android.electric.dao.LoginInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {

	/**
	 * AppSetting is the preferences file these tests both write and read back.
	 */
	private SharedPreferences settings() {
		return host.app.getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
	}

	@Test
	public void launcherOpensTheLoginForm() {
		assertTrue(host.launch() instanceof LoginActivity);
		assertEquals(string(R.string.app_name), text(R.id.tvTitle));
		assertEquals("9059", text(R.id.editPort));
		assertEquals("60", text(R.id.editTimes));
		assertEquals(string(R.string.login_text), text(R.id.btnLogin));
	}

	@Test
	public void loginSavesTheServerAndOpensTheStationTable() throws Exception {
		login();
		Map<String, String> row = new LoginInfoDao(host.app).getLoginInfoByServer("127.0.0.1");
		// The saved row is looked up by server address and must hold the port of this run's
		// server.
		assertEquals("" + server.getPort(), row.get("port"));
		assertEquals(ACCOUNT, row.get("username"));
		assertEquals("127.0.0.1", settings().getString("SERVER", ""));
		// The form's editTimes default of 60 is what gets stored, since login() leaves that field
		// as it is.
		assertEquals(60, settings().getInt("Default_Alarm_Interval_Times", 0));
	}

	/** Opens the form and logs in to the stand-in server with a wrong password; the refusal has come. */
	private void loginWithWrongPassword() throws Exception {
		int port = startServer();
		host.launch();
		type(R.id.serverList, "127.0.0.1");
		type(R.id.editPort, "" + port);
		type(R.id.editPassword, "wrong");
		click(R.id.btnLogin);
		// Waits up to ten seconds for the latest toast to be the login-failed text.
		assertTrue(host.waitUntil(() -> string(R.string.login_fail).equals(toast()), 10));
	}

	@Test
	public void wrongPasswordIsRefusedByTheServer() throws Exception {
		loginWithWrongPassword();
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void refusedConnectionShowsTheSocketExceptionText() throws Exception {
		int port;
		// Binding a ServerSocket and closing it at once gives a port that nothing listens on, so
		// the connect is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		host.launch();
		type(R.id.serverList, "127.0.0.1");
		type(R.id.editPort, "" + port);
		click(R.id.btnLogin);
		assertTrue(host.waitUntil(() -> string(R.string.socket_exception).equals(toast()), 10));
	}

	@Test
	public void noReplyWithinFifteenSecondsShowsTheTimeOut() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			// a login the server refused before does not keep the next one from timing out
			loginWithWrongPassword();
			// Only the port changes; the address and the wrong password stay in the form from the
			// refused login.
			type(R.id.editPort, "" + silent.getLocalPort());
			// Timing starts at the tap: the timeout must take more than 14 seconds, and the wait
			// allows up to 25.
			long start = System.nanoTime();
			click(R.id.btnLogin);
			assertTrue(host.waitUntil(() -> string(R.string.socket_timeout_exception).equals(toast()), 25));
			assertTrue(System.nanoTime() - start > 14e9);
		}
	}

	@Test
	public void fieldsAreCheckedInOrder() {
		host.launch();
		// Each pair is a field and the toast shown when that field is empty. The array order is
		// the order in which the form checks them.
		int[][] checks = { { R.id.editTimes, R.string.please_input_alarm_prompt_interval },
				{ R.id.serverList, R.string.please_input_servername }, { R.id.editPort, R.string.please_input_port },
				{ R.id.editUserName, R.string.please_input_username },
				{ R.id.editPassword, R.string.please_input_password } };
		// Every field is emptied first. Each tap then fills the reported field with "1", so the
		// next tap reports the next field in the list.
		for (int[] check : checks) {
			type(check[0], "");
		}
		for (int[] check : checks) {
			click(R.id.btnLogin);
			assertEquals(string(check[1]), toast());
			type(check[0], "1");
		}
		// An interval of 0 is refused with the same prompt as an empty interval.
		type(R.id.editTimes, "0");
		click(R.id.btnLogin);
		assertEquals(string(R.string.please_input_alarm_prompt_interval), toast());
	}

	@Test
	public void savedServersAreOfferedAndFillTheForm() {
		LoginInfoDao dao = new LoginInfoDao(host.app);
		dao.Add(values("10.1.1.1", "9001", "ann", "a1"));
		dao.Add(values("10.2.2.2", "9002", "bob", "b2"));
		host.launch();
		AutoCompleteTextView servers = view(R.id.serverList);
		// The select button opens the drop-down of saved servers, which must hold the two rows
		// added above.
		click(R.id.imgBtnSelect);
		assertTrue(servers.isPopupShowing());
		assertEquals(2, servers.getAdapter().getCount());
		// Completing with the second entry fills all four fields from that server's saved row.
		servers.setListSelection(1);
		servers.performCompletion();
		assertEquals("10.2.2.2", text(R.id.serverList));
		assertEquals("9002", text(R.id.editPort));
		assertEquals("bob", text(R.id.editUserName));
		assertEquals("b2", text(R.id.editPassword));
	}

	@Test
	public void savedLoginConnectsByItself() throws Exception {
		int port = startServer();
		settings().edit().putString("SERVER", "127.0.0.1").putString("PORT", "" + port).putString("USERNAME", ACCOUNT)
				.putString("PASSWORD", ACCOUNT_PASSWORD).commit();
		Activity login = host.launch();
		// With all four values saved, the form panel stays hidden and a progress dialog shows
		// while the app logs in by itself.
		assertEquals(View.GONE, login.findViewById(R.id.loginPanel).getVisibility());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10));
	}

	@Test(expected = SecurityException.class)
	public void moreThanThreeHundredRunsExit() {
		// A run_times of 300 makes launch end the process, which the test turns into the expected
		// exception.
		settings().edit().putInt("run_times", 300).commit();
		SecurityManager before = System.getSecurityManager();
		// This SecurityManager allows every permission but turns any exit into a
		// SecurityException. The previous manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			host.launch();
		} finally {
			System.setSecurityManager(before);
		}
	}

	/**
	 * Builds a row with the four columns that LoginInfoDao stores and reads back.
	 */
	private static ContentValues values(String server, String port, String username, String password) {
		ContentValues values = new ContentValues();
		values.put("server", server);
		values.put("port", port);
		values.put("username", username);
		values.put("password", password);
		return values;
	}
}
