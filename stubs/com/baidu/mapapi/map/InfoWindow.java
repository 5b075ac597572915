// Stand-in for the Baidu map SDK's InfoWindow: a view shown over the map by BaiduMap.showInfoWindow.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final View mView;

	/**
	 * The stand-in shows the view in the middle of the map surface, so position and yOffset are
	 * not used.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
	}

	View getView() {
		return mView;
	}
}
