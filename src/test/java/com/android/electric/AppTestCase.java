package com.android.electric;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.electric.activity.MainActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MonitorServer;

/**
 * What the app's job tests share: the host, the stand-in monitoring server on a free loopback
 * port, and the user's steps (typing, tapping, reading the screen).
 */
public abstract class AppTestCase {

	public static final String ACCOUNT = "User3";

	public static final String ACCOUNT_PASSWORD = "pwd3";

	protected final AppHost host = new AppHost();

	protected MonitorServer server;

	@After
	public void closeApp() {
		host.close();
	}

	protected int startServer() throws Exception {
		server = new MonitorServer(0, "stubs/server/stations.txt");
		server.start();
		return server.getPort();
	}

	/** Starts the server, fills the launcher's login form and logs in; the table comes up. */
	protected MainActivity login() throws Exception {
		int port = startServer();
		host.launch();
		type(R.id.serverList, "127.0.0.1");
		type(R.id.editPort, "" + port);
		type(R.id.editUserName, ACCOUNT);
		type(R.id.editPassword, ACCOUNT_PASSWORD);
		click(R.id.btnLogin);
		assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity && rows() == 4, 10));
		return (MainActivity) host.top();
	}

	protected <T extends View> T view(int id) {
		return host.top().findViewById(id);
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected void click(int id) {
		click(view(id));
	}

	protected void click(View view) {
		view.performClick();
		host.pump();
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected String string(int resId) {
		return host.app.getString(resId);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected AlertDialog alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** The number of station rows the table shows now. */
	protected int rows() {
		Activity top = host.top();
		ListView list = top == null ? null : top.findViewById(R.id.hlistview_scroll_list);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** The cell of the given column (R.id.item_titlev, item_datav1..6) in the row of a station. */
	protected TextView cell(String station, int id) {
		ListView list = view(R.id.hlistview_scroll_list);
		host.waitUntil(() -> list.getChildCount() == list.getAdapter().getCount(), 2);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.item_titlev)).getText().toString().equals(station)) {
				return row.findViewById(id);
			}
		}
		throw new AssertionError("no row " + station);
	}

	/** The station names in the order the table shows them. */
	protected String names() {
		ListView list = view(R.id.hlistview_scroll_list);
		host.waitUntil(() -> list.getChildCount() == list.getAdapter().getCount(), 2);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.item_titlev)).getText());
		}
		return names.toString();
	}

	/** The first shown view under root whose text is the given text, or null. */
	protected static TextView withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
