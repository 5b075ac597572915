// Stand-in for the Baidu map SDK's LatLng: a geographic point.
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * "latitude,longitude", for example "30.581234,114.301234"; the stand-in's marker views show it.
	 */
	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
