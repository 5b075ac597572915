// Stand-in for the Baidu map SDK's OverlayOptions: the base of what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public abstract class OverlayOptions {

	/** The view that stands for this overlay in the map surface. */
	abstract View createView(Context context, BaiduMap map);
}
