/*
 * A latitude and longitude box with a containment test; a point can only fall inside when top is
 * at least bottom, so top is the northern edge.
 */
package com.beldelio.maptilerenderlib.content;

import com.google.android.gms.maps.model.LatLng;

/** The latitude/longitude box that one map tile spans. */
public class MapRegion {
	private double top;
	private double left;
	private double bottom;
	private double right;

	public MapRegion(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public double getTop() {
		return top;
	}

	public double getLeft() {
		return left;
	}

	public double getBottom() {
		return bottom;
	}

	public double getRight() {
		return right;
	}

	/**
	 * Points on the edges count as inside; a box with left greater than right, as when it crosses
	 * the 180° meridian, contains no point.
	 */
	public boolean contains(LatLng latLng) {
		return latLng.latitude <= top && latLng.latitude >= bottom
				&& latLng.longitude >= left && latLng.longitude <= right;
	}
}
