// Stand-in for the Baidu map SDK's MarkerOptions: a marker, shown by the stand-in as a tappable text line.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private Bundle mExtraInfo;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}

	/** Overlays are listed in the order added, so the z-index changes nothing. */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	/** Nothing can be dragged in the stand-in. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	/**
	 * A TextView reading "lat,lng" with the icon on its left; a tap calls the marker-click
	 * listener with this marker.
	 */
	@Override
	View createView(Context context, final BaiduMap map) {
		final Marker marker = new Marker(mPosition, mExtraInfo);
		TextView view = new TextView(context);
		view.setText(String.valueOf(mPosition));
		if (mIcon != null) {
			view.setCompoundDrawablesWithIntrinsicBounds(mIcon.getResId(), 0, 0, 0);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.onMarkerTapped(marker);
			}
		});
		return view;
	}
}
