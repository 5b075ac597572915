package com.android.electric.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.android.electric.AppTestCase;
import com.android.electric.R;
import com.android.electric.SysApplication;
import com.android.electric.activity.StationDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationMapActivityTest extends AppTestCase {

	@Test
	public void allStationsShowAsMarkersWhoseWindowLeadsToTheDetail() throws Exception {
		login();
		click(R.id.btnLeft);
		assertTrue(host.top() instanceof StationMapActivity);
		View map = view(R.id.bmapView);
		for (String name : new String[] { "North Station", "East Station", "Riverside Station", "West Station" }) {
			assertNotNull(name, withText(map, name));
		}
		// Markers are found by their coordinate text, and 114.35231 has no trailing zero because a
		// double prints in its shortest form.
		assertEquals(R.drawable.bred, icon(withText(map, "30.545612,114.280045")));
		assertEquals(R.drawable.bgreen, icon(withText(map, "30.581234,114.301234")));
		assertEquals(R.drawable.bblue, icon(withText(map, "30.592876,114.35231")));
		// The tap goes to the marker-click listener, which shows the info window for that station.
		click(withText(map, "30.545612,114.280045"));
		assertEquals("Riverside Station", text(R.id.tvStationName));
		assertEquals("30.545612,114.280045", text(R.id.tvLocation));
		click(R.id.tvDetail);
		assertTrue(host.top() instanceof StationDetailActivity);
		assertEquals("Riverside Station", text(R.id.tvDevName1));
	}

	@Test
	public void aStationWithNoLocationLeavesTheOthersOnTheMap() throws Exception {
		login();
		((SysApplication) host.app).getDeviceList().get(0).remove("CurGPSLoc");
		// With its location removed, the first device gets no marker, and the other three still
		// do.
		click(R.id.btnLeft);
		View map = view(R.id.bmapView);
		assertNull(withText(map, "North Station"));
		for (String name : new String[] { "East Station", "Riverside Station", "West Station" }) {
			assertNotNull(name, withText(map, name));
		}
	}

	@Test
	public void nameCellShowsThatStationAloneAndTheWindowCloses() throws Exception {
		login();
		// A single station's name cell opens the map with only that station.
		click(cell("East Station", R.id.item_titlev));
		assertTrue(host.top() instanceof StationMapActivity);
		View map = view(R.id.bmapView);
		assertNotNull(withText(map, "East Station"));
		assertNull(withText(map, "North Station"));
		click(withText(map, "30.592876,114.35231"));
		// Closing the window removes its view from the map surface, so tvLocation is no longer
		// found.
		click(R.id.imgClose);
		assertNull(view(R.id.tvLocation));
	}

	/** The icon a marker shows: red with alarms, else green when running, blue at standby. */
	private static int icon(TextView marker) {
		// Index 0 is the left drawable, which MarkerOptions sets from the icon's resource id, and
		// the shadow reports the id it was built from.
		return shadowOf(marker.getCompoundDrawables()[0]).getCreatedFromResId();
	}
}
