/*
 * Holds app-wide state as public fields on the Application object. These cover surface flags and a
 * mode, the map pose and style, a base point with a radius, and the layer list plus typed
 * references to single layers. The last time and position recorded are kept here too. Nothing is
 * set here, so every field starts null, zero or false until other code assigns it.
 */
package com.beldelio.maptilerenderlib;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.renderer.MapLayer;
import com.beldelio.maptilerenderlib.renderer.MapPose;
import com.beldelio.maptilerenderlib.renderer.MapStyle;
import com.beldelio.maptilerenderlib.renderer.MarkerLayer;
import com.beldelio.maptilerenderlib.renderer.MyLocationLayer;
import com.beldelio.maptilerenderlib.renderer.RouteLayer;
import com.beldelio.maptilerenderlib.renderer.StreetMapLayer;

import java.util.ArrayList;

public class MapTileApplication extends Application {
	// surface control
	public boolean isHud;
	public int mode;
	public boolean locationFocusShowing;

	// map view
	public MapPose pose;
	public MapStyle style;
	public LatLng mBasePoint;
	public double radius;

	// map layer
	public ArrayList<MapLayer> mMapLayers;
	public MyLocationLayer mMyLocationLayer;
	public RouteLayer mRouteLayer;
	public StreetMapLayer mStreetMapLayer;
	public MarkerLayer mMarkerLayer;

	public long mLastTime;
	public LatLng mCurLatlng;
}
