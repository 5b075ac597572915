package com.android.electric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android plays and Robolectric leaves out: it starts the launcher activity,
 * brings up the activities and services the app starts (a singleTask one already started comes to
 * the front), tears down the ones it finishes or stops, names the activity in front as the running
 * task, and keeps the main looper and its clock going.
 */
public class AppHost {

	public final Application app = RuntimeEnvironment.getApplication();

	private final ShadowApplication mShadowApp = shadowOf(app);

	private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();

	private final Set<Activity> mStopped = new HashSet<>();

	private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();

	private int mStartId = 0;

	public AppHost() {
		// MediaPlayer.create needs to know the length of the sound the app plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.alarm_sound), new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Starts the manifest's MAIN/LAUNCHER activity with no extras, as the launcher does. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app, info.activityInfo.name);
		return start(intent);
	}

	/** Starts an activity as if another app (or the user) sent the explicit intent. */
	public Activity start(Intent intent) {
		startActivity(intent);
		pump();
		return top();
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		Activity previous = top();
		if (previous != null && mStopped.add(previous)) {
			controllerOf(previous).pause().stop();
		}
		Class<?> cls = classOf(intent);
		// a singleTask activity already started takes the intent and comes to the front; those above it finish
		if (launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (int i = 0; i < mActivities.size(); i++) {
				Activity started = mActivities.get(i).get();
				if (started.getClass() == cls && !started.isFinishing()) {
					for (ActivityController<? extends Activity> above : mActivities.subList(i + 1, mActivities.size())) {
						above.get().finish();
					}
					mActivities.get(i).newIntent(intent);
					return;
				}
			}
		}
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity((Class<? extends Activity>) cls, intent);
		mActivities.add(controller);
		controller.setup();
	}

	/** The activity in front: the last started that is not finishing. */
	public Activity top() {
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity activity = mActivities.get(i).get();
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = mServices.get(cls);
		return controller == null ? null : (T) controller.get();
	}

	/** Does what Android would do with what the app asked for since the last call, then runs the main looper. */
	public void pump() {
		boolean busy = true;
		for (int round = 0; busy && round < 20; round++) {
			busy = false;
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			if (!looper.isIdle()) {
				looper.idle();
				busy = true;
			}
			Intent intent;
			while ((intent = mShadowApp.getNextStartedService()) != null) {
				Class<?> cls = classOf(intent);
				ServiceController<? extends Service> controller = mServices.get(cls);
				if (controller == null) {
					controller = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
					mServices.put(cls, controller);
				}
				controller.withIntent(intent).startCommand(0, ++mStartId);
				busy = true;
			}
			while ((intent = mShadowApp.getNextStoppedService()) != null) {
				stopService(classOf(intent));
				busy = true;
			}
			for (Class<?> cls : new ArrayList<>(mServices.keySet())) {
				if (shadowOf(mServices.get(cls).get()).isStoppedBySelf()) {
					stopService(cls);
				}
			}
			while ((intent = mShadowApp.getNextStartedActivity()) != null) {
				startActivity(intent);
				busy = true;
			}
			busy |= destroyFinished();
			List<RunningTaskInfo> tasks = new ArrayList<>();
			if (top() != null) {
				RunningTaskInfo task = new RunningTaskInfo();
				task.topActivity = top().getComponentName();
				tasks.add(task);
			}
			shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		}
	}

	/** Lets the given time pass, in the app's clock and in real time, doing the host's part meanwhile. */
	public void waitFor(double seconds) {
		waitUntil(() -> false, seconds);
	}

	/** Waits up to the given seconds for the condition; true when it came. */
	public boolean waitUntil(BooleanSupplier condition, double seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		pump();
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pump();
		}
		return true;
	}

	/** Stops every service still running, as Android does when the app goes. */
	public void close() {
		for (Class<?> cls : new ArrayList<>(mServices.keySet())) {
			stopService(cls);
		}
	}

	private void stopService(Class<?> cls) {
		ServiceController<? extends Service> controller = mServices.remove(cls);
		if (controller != null) {
			controller.destroy();
		}
	}

	private boolean destroyFinished() {
		boolean destroyed = false;
		for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities)) {
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				if (!mStopped.remove(activity)) {
					controller.pause().stop();
				}
				controller.destroy();
				mActivities.remove(controller);
				destroyed = true;
			}
		}
		Activity now = top();
		if (now != null && mStopped.remove(now)) {
			controllerOf(now).restart().resume();
		}
		return destroyed;
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> controller : mActivities) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		throw new IllegalStateException("not started here: " + activity);
	}

	/**
	 * A quick finger swipe (160 ms) across the middle of the view, as touch events through the window of the
	 * activity in front ("left" moves the finger leftwards, "up" upwards); then lets it come to rest.
	 */
	public void fling(View view, String direction) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float dx = view.getWidth() * (direction.equals("left") ? -0.3f : direction.equals("right") ? 0.3f : 0);
		float dy = view.getHeight() * (direction.equals("up") ? -0.3f : direction.equals("down") ? 0.3f : 0);
		float x = at[0] + view.getWidth() / 2f - dx;
		float y = at[1] + view.getHeight() / 2f - dy;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			top().dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, action, x + dx * i / 2, y + dy * i / 2, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		pump();
	}

	private int launchMode(Intent intent) {
		try {
			return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
