/*
 * Drives the app's background network service through login, either against MonitorServer or
 * against a plain ServerSocket the test controls. The tests cover four behaviours: the alarm sound
 * repeating, the reaction to a lost server, a reply split across two writes, and shutdown. loginTo
 * launches the form, points it at the local socket, accepts the app's connection and reads away
 * the first frame, so the test can then answer or close that socket. Every test leans on the
 * host's pump and wait helpers to let the app's threads and main looper run.
 */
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
import com.android.electric.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest extends AppTestCase {

	@Test
	public void alarmSoundRepeatsWhileAStationHasAlarmsUntilSwitchedOff() throws Exception {
		AtomicInteger plays = new AtomicInteger();
		// Each media player the app creates bumps the counter, so the count of created players
		// stands for the count of sounds played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> plays.incrementAndGet());
		host.app.getSharedPreferences("AppSetting", Context.MODE_PRIVATE).edit()
				.putInt("Default_Alarm_Interval_Times", 1).commit();
		MainActivity table = login();
		// Advancing the main looper by five seconds lets the scheduled alarm runs fire. The wait
		// then needs at least three player creations within six seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(host.waitUntil(() -> plays.get() >= 3, 6));

		// The PopupMenu is used only to get a menu, so that onOptionsItemSelected receives a real
		// item carrying the alarm switch id.
		table.onOptionsItemSelected(new android.widget.PopupMenu(table, table.getWindow().getDecorView()).getMenu()
				.add(0, R.id.action_alarm_switch, 0, ""));
		// The 1.5 second pause lets a play already under way finish before the count is taken. The
		// count must then stay the same through the next 2.5 seconds.
		host.waitFor(1.5);
		int after = plays.get();
		host.waitFor(2.5);
		assertEquals(after, plays.get());
	}

	@Test
	public void lostServerIsRetriedThriceThenReportedInTheTableInFront() throws Exception {
		MainActivity table = login();
		// Opening and leaving a detail screen first proves that the report later appears on the
		// table in front, not on the closed detail screen.
		click(cell("North Station", R.id.item_datav1));
		assertTrue(host.top() instanceof StationDetailActivity);
		host.top().onBackPressed();
		host.pump();
		assertSame(table, host.top());
		server.stop();
		// Up to sixty seconds is allowed, so the three retries can run before the alert shows.
		assertTrue(host.waitUntil(() -> alert() != null, 60));
		assertEquals(string(R.string.network_is_Unconection), shadowOf(alert()).getMessage().toString());
		// The dialog's context is a wrapper, and its base context must be this very table
		// instance.
		assertSame(table, ((ContextWrapper) alert().getContext()).getBaseContext());
	}

	/** Logs in to a server of the test's own, which the app connects to; the login frame has arrived. */
	private Socket loginTo(ServerSocket fake) throws Exception {
		fake.setSoTimeout(5000);
		host.launch();
		type(R.id.serverList, "127.0.0.1");
		type(R.id.editPort, "" + fake.getLocalPort());
		click(R.id.btnLogin);
		// accept blocks for at most the 5000 ms set on the server socket.
		Socket peer = fake.accept();
		peer.setSoTimeout(3000);
		// One read of up to 1024 bytes takes in the login frame, so whatever the test writes next
		// is the reply.
		peer.getInputStream().read(new byte[1024]);
		return peer;
	}

	@Test
	public void replyArrivingInTwoPiecesIsReadWhole() throws Exception {
		try (ServerSocket fake = new ServerSocket(0); Socket peer = loginTo(fake)) {
			byte[] reply = CommonUtil.createCommand("51", "{\"result\":\"0\"}");
			// The first 16 bytes go out, then after a 1.2 second pause the rest. The app must join
			// the two reads into one frame before the login can succeed.
			peer.getOutputStream().write(Arrays.copyOf(reply, 16));
			host.waitFor(1.2);
			peer.getOutputStream().write(Arrays.copyOfRange(reply, 16, reply.length));
			assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 5));
		}
	}

	@Test
	public void stoppedServiceClosesItsConnectionAndConnectsNoMore() throws Exception {
		try (ServerSocket fake = new ServerSocket(0); Socket peer = loginTo(fake)) {
			host.waitFor(0.5);
			host.close();
			// A read returning -1 shows that the app closed its end of the connection.
			assertEquals(-1, peer.getInputStream().read());
			// The test passes when accept ends in SocketTimeoutException after 6.5 seconds. Any
			// socket that is accepted fails it.
			fake.setSoTimeout(6500);
			try (Socket again = fake.accept()) {
				throw new AssertionError("connected again after the service stopped");
			} catch (SocketTimeoutException expected) {
			}
		}
	}
}
