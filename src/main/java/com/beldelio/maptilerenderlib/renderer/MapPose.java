/*
 * Holds the map state shared by the view and its layers: camera, arrow, base and locked locations,
 * headings, and scale values. It converts between geographic and screen coordinates. The
 * projection is a flat approximation measured from baseLocation: one degree of latitude spans view
 * height / scale_rate pixels, and longitude is shrunk by the cosine of latitude. Every conversion
 * therefore needs baseLocation set and a view height greater than zero. Callers read and write the
 * fields through plain accessors. Only setAniScaleFactor checks its input.
 */
package com.beldelio.maptilerenderlib.renderer;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;

public class MapPose {
	private SurfaceMapView mMapView;
	/**
	 * Each zoom level pairs an index with a rate. A smaller rate means more pixels per degree.
	 * With a 1280 px height, the zoom-in rate gives about 426667 px per degree and the normal rate
	 * gives 256000.
	 */
	public static final int ZOOMIN_MAP_SCALE = 0;
	public static final float ZOOMIN_MAP_SCALE_RATE = 0.003f;
	public static final int NORMAL_MAP_SCALE = 1;
	public static final float NORMAL_MAP_SCALE_RATE = 0.005f;
	public static final int ZOOMOUT_MAP_SCALE = 2;
	public static final float ZOOMOUT_MAP_SCALE_RATE = 0.01f;

	private float scalefactor = 1f; // for map to show scale motion
	/**
	 * setAniScaleFactor keeps this within 0.5 to 2.
	 */
	private float aniScaleFactor = 2f; // clamped to 0.5 ~ 2

	private float resolutionFactor = 1f;

	private float scale_rate = NORMAL_MAP_SCALE_RATE; // for map center latlng 2 screen point factor

	private LatLng tileStructureCenter; // show tile structure center
	private LatLng cameraLocation;
	private LatLng arrowLoacation;
	private LatLng lockedLocation;
	private LatLng cameraLocationShowOnScreen;
	private LatLng baseLocation;
	private float cameraHeading = 0f;
	private float anicameraHeading = 180f;
	private float arrawHeading = 0f;

	public MapPose(SurfaceMapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Divides the view's longer side by 1280. For example, a 1920x1080 view gives 1.5 and a
	 * 720x1280 view gives 1.0.
	 */
	public void resetResolutionFactor(SurfaceMapView surf) {
		int w = surf.getWidth();
		int h = surf.getHeight();
		if (w > h)
			resolutionFactor = w / 1280f;
		else
			resolutionFactor = h / 1280f;
	}

	public float getResolutionFactor() {
		return resolutionFactor;
	}

	public LatLng getCameraLocationShowOnScreen() {
		return cameraLocationShowOnScreen;
	}

	public void setCameraLocationShowOnScreen(LatLng cameraLocationShowOnScreen) {
		this.cameraLocationShowOnScreen = cameraLocationShowOnScreen;
	}

	public float getScalefactor() {
		return scalefactor;
	}

	public void setScalefactor(float scalefactor) {
		this.scalefactor = scalefactor;
	}

	public float getAniScaleFactor() {
		return aniScaleFactor;
	}

	public void setAniScaleFactor(float aniScaleFactor) {
		if (aniScaleFactor > 2f)
			aniScaleFactor = 2f;
		if (aniScaleFactor < 0.5f)
			aniScaleFactor = 0.5f;
		this.aniScaleFactor = aniScaleFactor;
	}

	public float getScale_rate() {
		return scale_rate;
	}

	public void setScale_rate(float scale_rate) {
		this.scale_rate = scale_rate;
	}

	public LatLng getTileStructureCenter() {
		return tileStructureCenter;
	}

	public void setTileStructureCenter(LatLng mapCentreLatLng) {
		this.tileStructureCenter = mapCentreLatLng;
	}

	public LatLng getLockedLocation() {
		return lockedLocation;
	}

	public void setLockedLocation(LatLng lockedLocation) {
		this.lockedLocation = lockedLocation;
	}

	public LatLng getCameraLocation() {
		return cameraLocation;
	}

	public void setCameraLocation(LatLng cameraLocation) {
		this.cameraLocation = cameraLocation;
	}

	public LatLng getBaseLocation() {
		return baseLocation;
	}

	public void setBaseLocation(LatLng baseLocation) {
		this.baseLocation = baseLocation;
	}

	public float getArrawHeading() {
		return arrawHeading;
	}

	public void setArrawHeading(float arrawHeading) {
		this.arrawHeading = arrawHeading;
	}

	public float getAniCameraHeading() {
		return anicameraHeading;
	}

	public void setAniCameraHeading(float cameraHeading) {
		this.anicameraHeading = cameraHeading;
	}

	public float getCameraHeading() {
		return cameraHeading;
	}

	public void setCameraHeading(float cameraHeading) {
		this.cameraHeading = cameraHeading;
	}

	public LatLng getArrowLoacation() {
		return arrowLoacation;
	}

	public void setArrowLoacation(LatLng arrowLoacation) {
		this.arrowLoacation = arrowLoacation;
	}

	/**
	 * Returns offsets from baseLocation, not absolute view pixels. y is negated so north points
	 * up. For example, with height 1280 and rate 0.005, being 0.001 degrees north of base gives y
	 * = -256.
	 */
	public Point latlng2Screen(LatLng latlng) {
		double lat = latlng.latitude;
		double lng = latlng.longitude;

		double deltaLng = lng - baseLocation.longitude;
		double deltaLat = lat - baseLocation.latitude;

		int x = (int) (mMapView.getHeight() / scale_rate * deltaLng * Math.cos(Math.toRadians(lat)));
		int y = (int) (mMapView.getHeight() / scale_rate * deltaLat * -1);

		return new Point(x, y);
	}

	/**
	 * This is the inverse of latlng2Screen. baseLocation.latitude + deltaLat is the point's own
	 * latitude, so it uses the same cosine as the forward projection, apart from int rounding.
	 */
	public LatLng screen2LatLng(Point p) {
		double deltaLat = p.y / (mMapView.getHeight() / scale_rate) * -1;
		double deltaLng = p.x / (mMapView.getHeight() / scale_rate * Math.cos(Math.toRadians(baseLocation.latitude + deltaLat)));

		return new LatLng((baseLocation.latitude + deltaLat), (baseLocation.longitude + deltaLng));
	}

	/**
	 * Converts a pixel length to degrees of latitude with the same scale. For example, 256 px at
	 * height 1280 and rate 0.005 gives 0.001.
	 */
	public double screenDistance2LatLngDistance(float dist) {
		double deltaLat = dist / (mMapView.getHeight() / scale_rate);
		return deltaLat;
	}
}
