/*
 * Declares the interface each map overlay implements: visibility, drawing onto a canvas with a
 * scale factor, and handling style and pose changes. The constructor keeps no state.
 */
package com.beldelio.maptilerenderlib.renderer;

import android.graphics.Canvas;

import com.beldelio.maptilerenderlib.views.SurfaceMapView;

public abstract class MapLayer {
	public MapLayer(SurfaceMapView mapView) {

	}

	public abstract void setVisible(boolean b);

	public abstract boolean getVisible();

	public abstract void draw(Canvas canvas, float scale_factor);

	public abstract boolean notifiedStyleChanged(MapStyle style);

	public abstract void setMapView(SurfaceMapView surfaceMapView);

	public abstract void notifiedPostChanged(MapPose pose);
}
