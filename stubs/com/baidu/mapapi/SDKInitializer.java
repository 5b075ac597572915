// Stand-in for the Baidu map SDK's SDKInitializer (no key check, no network): the app calls it once at start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * The real SDK checks the key and loads its native renderer here; the stand-in needs nothing.
	 */
	public static void initialize(Context context) {
	}
}
