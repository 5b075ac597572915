package com.android.electric;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every activity the app opens, so that exit can close them all at once.
 */
public class ActivityManager {

	private static ActivityManager mInstance = null;

	private List<Activity> mActivityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityManager();
		}
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	/**
	 * 关闭所有Activity; the caller stops NetworkService first.
	 */
	public void exitApplication() {
		for (Activity activity : mActivityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivityList.clear();
	}
}
