// Stand-in for the Baidu map SDK's MapView (no tiles, no network): a layout view whose child 0 is the map
// surface that BaiduMap fills with overlay views, and child 1 a scale label (the app removes it).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final BaiduMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// child 0: the surface, holding the vertical overlay list (and the info window while shown)
		FrameLayout surface = new FrameLayout(context);
		LinearLayout overlayList = new LinearLayout(context);
		overlayList.setOrientation(LinearLayout.VERTICAL);
		surface.addView(overlayList, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// child 1: the scale label
		TextView scale = new TextView(context);
		scale.setText("scale");
		addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.START));
		mMap = new BaiduMap(surface, overlayList);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}
}
