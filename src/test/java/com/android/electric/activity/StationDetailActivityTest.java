/*
 * Exercises the station detail screen opened from a table row. It checks the live readings on
 * three pages turned by flings, and the unlock panel with its control buttons. It also checks the
 * broadcast each button sends, and the trace map's real-time polling, history search and alert on
 * loss of connection. openDetail logs in and waits for the first read. positionRequests counts the
 * real-time position broadcasts, so tests can compare counts taken before and after a step.
 */
package com.android.electric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.electric.AppTestCase;
import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.map.StationMapActivity;
import com.android.electric.map.TraceMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationDetailActivityTest extends AppTestCase {

	/** Logs in and taps the station's work mode cell; the first read (frame 52/53) has arrived. */
	private StationDetailActivity openDetail(String station) throws Exception {
		login();
		click(cell(station, R.id.item_datav1));
		assertTrue(host.top() instanceof StationDetailActivity);
		// Waits up to six seconds for gif1 to become visible.
		assertTrue(host.waitUntil(() -> view(R.id.gif1).getVisibility() == View.VISIBLE, 6));
		return (StationDetailActivity) host.top();
	}

	private int led(int id) {
		// Returns the drawable resource the view's background was created from, so it can be
		// compared with R.drawable ids.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void detailShowsLiveReadsOnThreePagesTurnedByFling() throws Exception {
		View screen = openDetail("North Station").getWindow().getDecorView();
		assertEquals("230.4", text(R.id.tvGenLN1));
		assertEquals("50.00HZ", text(R.id.tvGenFreq));
		assertEquals(View.GONE, view(R.id.imgNoConnect1).getVisibility());
		assertEquals(string(R.string.electric_detail), text(R.id.tvTitle));
		// Each fling goes to the decor view: two to the left reach the third page, and one to the
		// right goes back a page.
		host.fling(screen, "left");
		assertEquals(string(R.string.shidian_detail), text(R.id.tvTitle));
		host.fling(screen, "left");
		assertEquals(string(R.string.engine_detail), text(R.id.tvTitle));
		assertEquals("1500RPM", text(R.id.tvEngineSpeed));
		host.fling(screen, "right");
		assertEquals(string(R.string.shidian_detail), text(R.id.tvTitle));
	}

	@Test
	public void unlockOpensThePanelAndButtonsChangeTheStation() throws Exception {
		openDetail("North Station");
		assertEquals(View.GONE, view(R.id.controlPanel).getVisibility());
		// A wrong code gets the write-failed toast; only "1234" opens the panel.
		type(R.id.editPassword, "0000");
		click(R.id.btnUnlock);
		assertTrue(host.waitUntil(() -> string(R.string.write_device_fail).equals(toast()), 5));
		type(R.id.editPassword, "1234");
		click(R.id.btnUnlock);
		assertTrue(host.waitUntil(() -> view(R.id.controlPanel).getVisibility() == View.VISIBLE, 8));
		assertEquals(View.GONE, view(R.id.passPanel).getVisibility());
		// After unlocking, the auto LED is red. A manual tap moves the red to the manual LED and
		// leaves the auto LED transparent.
		assertEquals(R.drawable.led_red, led(R.id.imgAutoStatus));
		click(R.id.imgManual);
		assertEquals(string(R.string.perform_manual_operation), toast());
		assertTrue(host.waitUntil(() -> led(R.id.imgManualStatus) == R.drawable.led_red, 8));
		assertEquals(R.drawable.led_transparent, led(R.id.imgAutoStatus));
	}

	@Test
	public void eachPanelButtonSendsItsCode() throws Exception {
		openDetail("North Station");
		// Each pair is a button and the value its tap must put in the panelButtonCode extra.
		int[][] buttons = { { R.id.imgStop, 35700 }, { R.id.imgAuto, 35701 }, { R.id.imgManual, 35702 },
				{ R.id.imgStart, 35705 }, { R.id.imgMute, 35706 }, { R.id.imgGenLoad, 35708 },
				{ R.id.imgMainLoad, 35709 } };
		for (int[] button : buttons) {
			click(button[0]);
			// Only the newest broadcast is checked, so each tap must leave its write_device intent
			// as the last one sent.
			List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
			Intent last = sent.get(sent.size() - 1);
			assertEquals("com.android.write_device", last.getAction());
			// 1001 is North Station's Id in the server data file.
			assertEquals("1001", last.getStringExtra("deviceid"));
			assertEquals("" + button[1], last.getStringExtra("panelButtonCode"));
		}
	}

	/** The real-time position requests (frame 58, type Current) sent so far. */
	private int positionRequests() {
		int count = 0;
		// Goes over every broadcast sent since the app started and counts those whose locationtype
		// extra is Current.
		for (Object sent : shadowOf(host.app).getBroadcastIntents().toArray()) {
			count += "Current".equals(((Intent) sent).getStringExtra("locationtype")) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void backToRealTimeAtOncePollsWithOneThread() throws Exception {
		openDetail("North Station");
		// btnRight on the detail screen opens the trace map.
		click(R.id.btnRight);
		click(R.id.radioHistoryMode);
		int before = positionRequests();
		click(R.id.radioRealTimeMode);
		// Six seconds in real-time mode must bring exactly two position requests; more would show
		// a second poller running.
		host.waitFor(6);
		assertEquals(2, positionRequests() - before);
	}

	@Test
	public void realTimePollingStartsAgainWhenTheMapComesBack() throws Exception {
		openDetail("North Station");
		click(R.id.btnRight);
		// Starting a map screen on top and finishing it brings the trace map back to the front,
		// where polling must start again.
		host.start(new Intent(host.app, StationMapActivity.class)).finish();
		host.pump();
		assertTrue(host.top() instanceof TraceMapActivity);
		int before = positionRequests();
		assertTrue(host.waitUntil(() -> positionRequests() > before, 6));
	}

	@Test
	public void trackMapFollowsThePositionAndDrawsTheHistory() throws Exception {
		openDetail("North Station");
		click(R.id.btnRight);
		assertTrue(host.top() instanceof TraceMapActivity);
		View map = view(R.id.bmapView);
		// Markers are found by their text anywhere under the map view, and the wait allows up to
		// eight seconds for the current position to show.
		assertTrue(host.waitUntil(() -> withText(map, "30.581234,114.301234") != null, 8));
		click(withText(map, "30.581234,114.301234"));
		// Tapping the position marker fills tvDate with the time of that point.
		assertEquals("2026-12-16 09:30", text(R.id.tvDate));

		click(R.id.radioHistoryMode);
		assertTrue(view(R.id.editStartDate).isEnabled());
		click(R.id.editStartDate);
		AlertDialog picker = alert();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2026, 11, 10);
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentHour(6);
		// The positive button applies the picked day and hour, and the field shows the minutes as
		// 00.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertEquals("2026-12-10 06:00", text(R.id.editStartDate));
		type(R.id.editEndDate, "2026-12-15 23:59");
		click(R.id.btnSearch);
		// The history line must pass through three points, and two of them are then checked by
		// their marker text.
		assertTrue(host.waitUntil(() -> withText(map, "line through 3 points") != null, 8));
		assertNotNull(withText(map, "30.577815,114.298102"));
		assertNotNull(withText(map, "30.580611,114.30076"));

		// Sending the no-connect broadcast straight from the application shows the lost-network
		// alert over the map.
		host.app.sendBroadcast(new Intent(NetworkService.ACTION_NO_CONNECT));
		host.pump();
		assertEquals(string(R.string.network_is_Unconection), shadowOf(alert()).getMessage().toString());
	}
}
