// Stand-in for the Baidu map SDK's BaiduMap (no tiles, no network, no drawing of a real map): keeps the
// map status and lists the overlays the app adds as views in the MapView's surface.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** The map surface: the overlay list, and the info window's view over it while shown. */
	private final FrameLayout mSurface;
	/** One view per overlay, in the order added. */
	private final LinearLayout mOverlayList;
	private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12f);
	private View mInfoWindowView = null;

	private OnMarkerClickListener mMarkerClickListener = null;
	private OnMapClickListener mMapClickListener = null;
	private OnMapStatusChangeListener mStatusChangeListener = null;

	BaiduMap(FrameLayout surface, LinearLayout overlayList) {
		mSurface = surface;
		mOverlayList = overlayList;
		// A tap on the surface outside a marker is a map click at the centre.
		mSurface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMapClickListener != null) {
					mMapClickListener.onMapClick(mStatus.target);
				}
			}
		});
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/** Nothing is animated: the new status is taken at once, as in setMapStatus. */
	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	private void changeStatus(MapStatusUpdate update) {
		mStatus = update.applyTo(mStatus);
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onMapStatusChangeStart(mStatus);
			mStatusChangeListener.onMapStatusChange(mStatus);
			mStatusChangeListener.onMapStatusChangeFinish(mStatus);
		}
	}

	public void addOverlay(OverlayOptions options) {
		mOverlayList.addView(options.createView(mSurface.getContext(), this));
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlayList.removeAllViews();
		hideInfoWindow();
	}

	/** Shows the window's view over the map, in place of one already shown. */
	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		View view = infoWindow.getView();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mSurface.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mInfoWindowView = view;
	}

	public void hideInfoWindow() {
		if (mInfoWindowView != null) {
			mSurface.removeView(mInfoWindowView);
			mInfoWindowView = null;
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusChangeListener = listener;
	}

	/** Called by a marker's view when it is tapped. */
	void onMarkerTapped(Marker marker) {
		if (mMarkerClickListener != null) {
			mMarkerClickListener.onMarkerClick(marker);
		}
	}
}
