// Stand-in for the Baidu map SDK's Marker: what BaiduMap hands the marker-click listener.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final LatLng mPosition;
	private final Bundle mExtraInfo;

	Marker(LatLng position, Bundle extraInfo) {
		mPosition = position;
		mExtraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** The Bundle given to MarkerOptions.extraInfo, or null. */
	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
