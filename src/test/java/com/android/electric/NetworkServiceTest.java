package com.android.electric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.android.electric.activity.MainActivity;
import com.android.electric.activity.StationDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest extends AppTestCase {

	@Test
	public void alarmSoundRepeatsWhileAStationHasAlarmsUntilSwitchedOff() throws Exception {
		AtomicInteger plays = new AtomicInteger();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> plays.incrementAndGet());
		host.app.getSharedPreferences("AppSetting", Context.MODE_PRIVATE).edit()
				.putInt("Default_Alarm_Interval_Times", 1).commit();
		MainActivity table = login();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(host.waitUntil(() -> plays.get() >= 3, 6));

		table.onOptionsItemSelected(new android.widget.PopupMenu(table, table.getWindow().getDecorView()).getMenu()
				.add(0, R.id.action_alarm_switch, 0, ""));
		host.waitFor(1.5);
		int after = plays.get();
		host.waitFor(2.5);
		assertEquals(after, plays.get());
	}

	@Test
	public void lostServerIsRetriedThriceThenReportedInTheTableInFront() throws Exception {
		MainActivity table = login();
		click(cell("North Station", R.id.item_datav1));
		assertTrue(host.top() instanceof StationDetailActivity);
		host.top().onBackPressed();
		host.pump();
		assertSame(table, host.top());
		server.stop();
		assertTrue(host.waitUntil(() -> alert() != null, 60));
		assertEquals(string(R.string.network_is_Unconection), shadowOf(alert()).getMessage().toString());
		assertSame(table, ((ContextWrapper) alert().getContext()).getBaseContext());
	}
}
