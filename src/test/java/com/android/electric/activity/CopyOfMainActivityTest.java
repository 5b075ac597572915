/*
 * Checks CopyOfMainActivity, an older station table started on top of the table that login opens.
 * It covers search by name, sorting by the header, taps on the alarm and detail cells, keeping one
 * horizontal scroller per shown row across searches, and the exit prompt on back.
 */
package com.android.electric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.electric.AppTestCase;
import com.android.electric.R;
import com.android.electric.map.StationMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopyOfMainActivityTest extends AppTestCase {

	@Test
	public void earlierTableShowsSearchesSortsAndOpensStations() throws Exception {
		login();
		host.start(new Intent(host.app, CopyOfMainActivity.class));
		// No wait is needed: the four stations already held after login show as soon as the screen
		// starts.
		assertEquals(4, rows());
		assertEquals("4", text(R.id.tvDeviceCount));
		type(R.id.editStationName, "Station");
		click(R.id.btnSearch);
		// The text "Station" is part of all four names, so the count stays at 4.
		assertTrue(host.waitUntil(() -> rows() == 4, 5));
		type(R.id.editStationName, "East");
		click(R.id.btnSearch);
		assertTrue(host.waitUntil(() -> rows() == 1, 5));
		assertEquals("88%", cell("East Station", R.id.item_datav5).getText().toString());
		click(R.id.tvStation);
		assertEquals("East Station", names());
		click(cell("East Station", R.id.item_datav3));
		// A tap on East Station's alarm cell opens no dialog.
		assertEquals(null, alert());
		click(cell("East Station", R.id.item_datav2));
		assertTrue(host.top() instanceof StationDetailActivity);
		host.top().onBackPressed();
		host.pump();
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void searchesKeepOneScrollerPerShownRow() throws Exception {
		login();
		CopyOfMainActivity table = (CopyOfMainActivity) host.start(new Intent(host.app, CopyOfMainActivity.class));
		ListView list = view(R.id.hlistview_scroll_list);
		// names() waits until the list has one child per row, so the scroller count is taken with
		// every row laid out.
		names();
		int scrollers = table.mHScrollViews.size();
		for (int i = 0; i < 2; i++) {
			Object shown = list.getAdapter();
			click(R.id.btnSearch);
			// Each search sets a new adapter, and a change of adapter identity shows that the new
			// result has arrived.
			assertTrue(host.waitUntil(() -> list.getAdapter() != shown, 5));
			names();
		}
		// After two more searches the scroller list must be the same size, so rows from earlier
		// results are not kept in it.
		assertEquals(scrollers, table.mHScrollViews.size());
	}

	@Test
	public void earlierTableBackAsksToExit() throws Exception {
		login();
		host.start(new Intent(host.app, CopyOfMainActivity.class)).onBackPressed();
		assertEquals(string(R.string.confirm_exit), shadowOf(alert()).getMessage().toString());
		// Tapping the left button while the prompt is up opens the station map.
		click(R.id.btnLeft);
		assertTrue(host.top() instanceof StationMapActivity);
	}
}
