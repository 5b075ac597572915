// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	/** The new status, or null when only the zoom changes. */
	private final MapStatus mStatus;
	private final float mZoom;

	MapStatusUpdate(MapStatus status, float zoom) {
		mStatus = status;
		mZoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		if (mStatus != null) {
			return mStatus;
		}
		return new MapStatus(current.target, mZoom);
	}
}
