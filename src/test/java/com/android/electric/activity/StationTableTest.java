/*
 * Tests MainActivity's station table after login against the server's four stations. The tests
 * check cell text and colours, redraws from the application's shared device list, linked
 * horizontal scrolling, search and sorting. They also check paging of a long list, the alarm
 * dialog, both menus for the alarm prompt and relogin, the exit prompt, and pushed uploads and
 * deletes. station() builds new rows from North Station's line in the server data file. sent()
 * checks the last broadcast action, and findList and itemText read the side menu dialog.
 */
package com.android.electric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.android.electric.AppTestCase;
import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.SysApplication;
import com.android.electric.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationTableTest extends AppTestCase {

	/** North Station's line of the server's data file with another Id and name. */
	static String station(String id, String name) throws Exception {
		// Takes the first line of the data file containing Id 1001; get() throws if there is none.
		String north = Files.readAllLines(Paths.get("stubs/server/stations.txt")).stream()
				.filter(line -> line.contains("\"Id\":\"1001\"")).findFirst().get();
		// Only the Id and the name change, so the copy keeps all of North Station's other
		// readings. For example, station("1005", "Harbour Station") yields that line with Id 1005
		// and the new name.
		return north.replace("\"Id\":\"1001\"", "\"Id\":\"" + id + "\"").replace("North Station", name);
	}

	private boolean sent(String action) {
		List<Intent> intents = shadowOf(host.app).getBroadcastIntents();
		// Only the most recent broadcast counts, and an empty list gives false.
		return !intents.isEmpty() && intents.get(intents.size() - 1).getAction().equals(action);
	}

	@Test
	public void pushedStationsFillTheTable() throws Exception {
		login();
		assertEquals("4", text(R.id.tvDeviceCount));
		// The online count can settle after the device count, so it gets up to two seconds.
		assertTrue(host.waitUntil(() -> text(R.id.tvOnlineCount).equals("3"), 2));
		assertEquals("Manual mode", cell("Riverside Station", R.id.item_datav1).getText().toString());
		assertEquals("低油压警告", cell("Riverside Station", R.id.item_datav3).getText().toString());
		assertEquals("22.1V", cell("Riverside Station", R.id.item_datav4).getText().toString());
		assertEquals("41%", cell("Riverside Station", R.id.item_datav5).getText().toString());
		// Riverside's alarm cell is red, West's name is grey (192, 192, 192) and North's name is
		// black.
		assertEquals(Color.RED, cell("Riverside Station", R.id.item_datav3).getCurrentTextColor());
		assertEquals(Color.rgb(192, 192, 192), cell("West Station", R.id.item_titlev).getCurrentTextColor());
		assertEquals(Color.BLACK, cell("North Station", R.id.item_titlev).getCurrentTextColor());
	}

	@Test
	public void refreshShowsAnEmptyVoltageEmpty() throws Exception {
		login();
		((SysApplication) host.app).getDeviceList().get(0).put("BSBatVolt", "");
		host.app.sendBroadcast(new Intent(Constants.ACTION_DEVICE_LIST_REFRESH));
		host.pump();
		assertEquals("", cell("North Station", R.id.item_datav4).getText().toString());
	}

	@Test
	public void scrollingOneRowScrollsTheHeaderAndEveryRow() throws Exception {
		login();
		View row = (View) cell("North Station", R.id.item_datav1).getParent().getParent();
		long t = android.os.SystemClock.uptimeMillis();
		// A down touch on this row comes before scrollTo moves it 120 pixels.
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.scrollTo(120, 0);
		host.waitFor(1);
		// the other scrollers move as the screen draws its frames
		View screen = host.top().getWindow().getDecorView();
		// Drawing the whole screen into a bitmap runs the frame work that copies the 120 offset to
		// the header and to the other rows.
		screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(),
				screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(120, view(R.id.item_scroll_title).getScrollX());
		assertEquals(120, ((View) cell("West Station", R.id.item_datav1).getParent().getParent()).getScrollX());
	}

	@Test
	public void searchShowsOnlyMatchingNames() throws Exception {
		login();
		type(R.id.editStationName, "River");
		click(R.id.btnSearch);
		assertTrue(host.waitUntil(() -> rows() == 1, 5));
		assertEquals("Riverside Station", names());
		// An empty search brings all four stations back.
		type(R.id.editStationName, "");
		click(R.id.btnSearch);
		assertTrue(host.waitUntil(() -> rows() == 4, 5));
	}

	@Test
	public void headerTapsSortAndFlipTheOrder() throws Exception {
		login();
		// The first tap sorts the names ascending, and the second flips them to descending.
		click(R.id.tvStation);
		assertEquals("East Station,North Station,Riverside Station,West Station", names());
		click(R.id.tvStation);
		assertEquals("West Station,Riverside Station,North Station,East Station", names());
	}

	@Test
	public void restingListShowsFifteenThenFiftyMore() throws Exception {
		login();
		// 66 uploads named Extra 0 to Extra 65, with Ids "20" to "265", bring the total to 70
		// stations.
		for (int i = 0; i < 66; i++) {
			server.command("upload " + station("2" + i, "Extra " + i));
		}
		assertTrue(host.waitUntil(() -> text(R.id.tvDeviceCount).equals("70"), 10));
		// The list first shows 15 rows, and each upward fling adds up to 50 more, capped at the
		// total: 15, then 65, then 70.
		assertEquals(15, rows());
		host.fling(view(R.id.hlistview_scroll_list), "up");
		assertEquals(65, rows());
		host.fling(view(R.id.hlistview_scroll_list), "up");
		assertEquals(70, rows());
	}

	@Test
	public void alarmCellListsAllAlarms() throws Exception {
		login();
		click(cell("Riverside Station", R.id.item_datav3));
		// The dialog joins all of the station's alarm texts with commas.
		assertEquals("低油压警告,电池欠压警告", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void sideMenuSwitchesTheAlarmPromptAndRelogsIn() throws Exception {
		login();
		click(R.id.btnRight);
		// The side menu is a dialog whose content view's first child is the ListView.
		ListView menu = findList(ShadowDialog.getLatestDialog());
		assertEquals(3, menu.getAdapter().getCount());
		assertEquals(string(R.string.action_close_alarm_prompt), itemText(menu, 1));
		// Item 1 switches the prompt off: the preference turns false, the item's title flips and
		// the stop broadcast is sent. Item 0 then logs out to a visible login panel with no
		// running NetworkService.
		menu.performItemClick(null, 1, 1);
		host.pump();
		assertFalse(host.app.getSharedPreferences("AppSetting", Context.MODE_PRIVATE)
				.getBoolean("Default_Alarm_Prompt_Switch", true));
		assertEquals(string(R.string.action_open_alarm_prompt), itemText(menu, 1));
		assertTrue(sent(NetworkService.ACTION_STOP_ALARM_PROMPT));

		menu.performItemClick(null, 0, 0);
		host.pump();
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals(View.VISIBLE, view(R.id.loginPanel).getVisibility());
		assertNull(host.service(NetworkService.class));
	}

	@Test
	public void optionsMenuSwitchesTheAlarmPrompt() throws Exception {
		MainActivity table = login();
		// The PopupMenu only supplies a Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(table, view(R.id.btnRight)).getMenu();
		table.onCreateOptionsMenu(menu);
		assertEquals(string(R.string.action_close_alarm_prompt), menu.getItem(1).getTitle());
		table.onOptionsItemSelected(menu.findItem(R.id.action_alarm_switch));
		assertEquals(string(R.string.action_open_alarm_prompt), menu.getItem(1).getTitle());
		assertTrue(sent(NetworkService.ACTION_STOP_ALARM_PROMPT));
		table.onOptionsItemSelected(menu.findItem(R.id.action_alarm_switch));
		assertEquals(string(R.string.action_close_alarm_prompt), menu.getItem(1).getTitle());
		assertTrue(sent(NetworkService.ACTION_START_ALARM_PROMPT));
	}

	@Test
	public void exitAsksThenClosesEverything() throws Exception {
		login().onBackPressed();
		AlertDialog confirm = alert();
		assertEquals(string(R.string.confirm_exit), shadowOf(confirm).getMessage().toString());
		// The negative button is the one that exits: no activity is left on top and NetworkService
		// is gone.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.pump();
		assertNull(host.top());
		assertNull(host.service(NetworkService.class));
	}

	@Test
	public void uploadsAndDeletesChangeTheTable() throws Exception {
		login();
		server.command("upload " + station("1005", "Harbour Station"));
		assertTrue(host.waitUntil(() -> rows() == 5, 5));
		// Uploading Id 1005 again with a new name replaces its row instead of adding one, so there
		// are still 5 rows.
		server.command("upload " + station("1005", "Harbour Station B"));
		assertTrue(host.waitUntil(() -> names().contains("Harbour Station B"), 5));
		assertEquals(5, rows());
		// Delete takes a comma-separated list of Ids. Both rows go, leaving 3, and 1004 also
		// leaves the application's device list.
		server.command("delete 1005,1004");
		assertTrue(host.waitUntil(() -> rows() == 3, 5));
		assertNull(((SysApplication) host.app).getDeviceById("1004"));
		// btnAdd appends a row named test at the end, and btnDelete takes one row away.
		click(R.id.btnAdd);
		assertEquals(4, rows());
		assertTrue(names().endsWith(",test"));
		click(R.id.btnDelete);
		assertEquals(3, rows());
	}

	private static ListView findList(Dialog dialog) {
		return (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String itemText(ListView list, int position) {
		// The row view is built straight from the adapter, so its title is read even when the list
		// has not laid it out.
		View row = list.getAdapter().getView(position, null, list);
		return ((android.widget.TextView) row.findViewById(R.id.sidebar_item_title)).getText().toString();
	}
}
