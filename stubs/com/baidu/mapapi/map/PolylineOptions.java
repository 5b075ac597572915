// Stand-in for the Baidu map SDK's PolylineOptions: a line, described by the stand-in in a TextView.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private int mColor = 0xFF000000;
	private List<LatLng> mPoints = new ArrayList<LatLng>();

	/** The description below does not draw the line, so the width is not used. */
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	/** "line through N points", in the line's colour. */
	@Override
	View createView(Context context, BaiduMap map) {
		TextView view = new TextView(context);
		view.setText("line through " + mPoints.size() + " points");
		view.setTextColor(mColor);
		return view;
	}
}
