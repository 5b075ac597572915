// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, kept as a drawable resource id only.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	int getResId() {
		return mResId;
	}

	/**
	 * Nothing to free: no bitmap is decoded until a marker view shows the resource.
	 */
	public void recycle() {
	}
}
