/*
 * Draws each marker as a fixed dot plus a ring that keeps growing at its projected position. It
 * also types out a marker's title letter by letter once the marker enters the central half of the
 * view. Each draw call measures the seconds since the previous frame, builds the centre region
 * once the view has a width, grows the ring, and then draws every marker. A tap ends with
 * ACTION_UP in onTouchEvent and reports the first marker whose box contains the point. Changes to
 * the marker list lock the view thread's surface holder.
 */
package com.beldelio.maptilerenderlib.renderer;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MarkerLayer extends MapLayer {
	/**
	 * A marker moves from HIDE to ANI_SNIPPET when it enters the centre region. It moves to
	 * ANI_END once its whole title is shown, and back to HIDE when it leaves.
	 */
	private static int STATE_RDY_TO_SHOW_SNIPPET = 1;
	private static int STATE_ANI_SNIPPET = 2;
	private static int STATE_ANI_END = 3;
	private static int STATE_HIDE = 4;

	/**
	 * Grows 25 px per second and wraps from above 50 back to 5. At that rate one cycle lasts about
	 * 1.8 s.
	 */
	private float mAnimCircleRadius = 5f;
	private Paint mPaint;
	private TextPaint mAniTextPaint;
	private Path mMarkerPath;
	private Path mCenterPath;
	/**
	 * The middle half of the view. It stays null until the view has a width.
	 */
	private Region mCentreRegion;
	private long mLastTime;

	private SurfaceMapView mMapView;
	private ArrayList<Marker> mMarkerList;
	private OnMarkerClicked listener;

	public interface OnMarkerClicked {
		public void onClicked(Marker maker);
	}

	public void onTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);

		switch (action) {
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();
			// Only the first matching marker is handled. The loop breaks even when no listener is
			// set, so overlapping markers never all fire.
			for (Marker m : mMarkerList) {
				if (m.getRegionOnScreen().contains((int) x, (int) y)) {
					if (listener != null)
						listener.onClicked(m);
					break;
				}
			}
			break;
		}
	}

	public static class Marker {
		public LatLng coor;
		public String title;
		public String snippet;
		public Region region;

		public int aniState = STATE_HIDE;
		public double aniTimeCount = 0;
		public int aniTextCount = 0;

		SurfaceMapView mMapView;

		public Marker(SurfaceMapView surfaceMapView, LatLng latlng, String title, String snip) {
			mMapView = surfaceMapView;
			coor = latlng;
			this.title = title;
			snippet = snip;
		}

		/**
		 * Puts the on-screen camera location at the view centre, then stretches the distance from
		 * centre by the pose scale factor. For example, in a 1000x800 view with the camera at
		 * (100,50) and the marker at (140,10): the position is (540,360), and scale factor 2 makes
		 * it (580,320). Requires cameraLocationShowOnScreen to be set.
		 */
		public Point getCenterOnScreen() {
			MapPose pose = mMapView.pose;
			Point point = pose.latlng2Screen(coor);
			int vX = mMapView.pose.latlng2Screen(mMapView.pose.getCameraLocationShowOnScreen()).x;
			int vY = mMapView.pose.latlng2Screen(mMapView.pose.getCameraLocationShowOnScreen()).y;
			int x = mMapView.getWidth() / 2 - vX + point.x;
			int y = mMapView.getHeight() / 2 - vY + point.y;
			x = (int) (((x - mMapView.getWidth() / 2) * pose.getScalefactor()) + mMapView.getWidth() / 2);
			y = (int) (((y - mMapView.getHeight() / 2) * pose.getScalefactor()) + mMapView.getHeight() / 2);
			return new Point(x, y);
		}

		public Region getRegionOnScreen() {
			Point p = getCenterOnScreen();
			// A 40x40 px tap box around the marker's screen centre.
			return new Region(p.x - 20, p.y - 20, p.x + 20, p.y + 20);
		}

		public void setMapView(SurfaceMapView surfaceMapView) {
			mMapView = surfaceMapView;
		}
	}

	public MarkerLayer(SurfaceMapView surfaceMapView) {
		super(surfaceMapView);
		mMapView = surfaceMapView;
		mMarkerList = new ArrayList<MarkerLayer.Marker>();
		// Seeds the list with two sample markers before any addMarker call.
		Marker m = new Marker(mMapView, new LatLng(22.974800, 120.222000), "台南市立文化中心", "台南市東區");
		mMarkerList.add(m);
		Marker m1 = new Marker(mMapView, new LatLng(22.971300, 120.222000), "巴克禮紀念公園", "台南市東區");
		mMarkerList.add(m1);

		initPaint();
		mLastTime = System.currentTimeMillis();
	}

	public void clearMarker() {
		synchronized (mMapView.getThread().getSurfaceHolder()) {
			mMarkerList.clear();
		}
	}

	public void addMarker(Marker marker) {
		synchronized (mMapView.getThread().getSurfaceHolder()) {
			mMarkerList.add(marker);
		}
	}

	public void addMarker(ArrayList<Marker> alist) {
		synchronized (mMapView.getThread().getSurfaceHolder()) {
			mMarkerList.addAll(alist);
		}
	}

	public void setOnMarkerClickedListener(OnMarkerClicked onMarkerClicked) {
		listener = onMarkerClicked;
	}

	public void initPaint() {
		mMarkerPath = new Path();
		mMarkerPath.addCircle(0f, 0f, 5f, Path.Direction.CCW);
		mCenterPath = new Path();
		mCenterPath.addCircle(0f, 0f, 5f, Path.Direction.CCW);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mMapView.getStyle().mainColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10f);

		mAniTextPaint = new TextPaint();
		mAniTextPaint.setColor(mMapView.getStyle().mainColor);
		mAniTextPaint.setTextSize(22);
		mAniTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void initDectectRegion() {
		// Built only once. A later size change keeps the first region. For example, 1000x800 gives
		// (250,200)-(750,600).
		if (mMapView.getWidth() > 0 && mCentreRegion == null) {
			int screencenter_width = mMapView.getWidth();
			int screencenter_height = mMapView.getHeight();
			mCentreRegion = new Region(screencenter_width / 4, screencenter_height / 4, screencenter_width * 3 / 4, screencenter_height * 3 / 4);
		}
	}

	@Override
	public void draw(Canvas canvas, float scale_factor) {
		long now = System.currentTimeMillis();
		// Not capped, but a long pause only resets the ring, and the title gains at most one
		// letter per frame.
		double elapsed = (now - mLastTime) / 1000.0;
		initDectectRegion();
		updateProperties(elapsed);
		doDraw(canvas, scale_factor, elapsed);
		mLastTime = now;
	}

	private void doDraw(Canvas canvas, float scale_factor, double elapsed) {
		if (mMapView.pose == null)
			return;
		MapPose pose = mMapView.pose;
		// cameraLocationShowOnScreen is also needed by getCenterOnScreen, which aniSnippet calls.
		if (pose.getArrowLoacation() == null || pose.getCameraLocationShowOnScreen() == null)
			return;

		for (Marker m : mMarkerList) {
			Point p = pose.latlng2Screen(new LatLng(m.coor.latitude, m.coor.longitude));
			canvas.save();
			// The paths are centred at the origin, and the title is drawn at x=60. Translating
			// first makes both follow the marker.
			canvas.translate(p.x, p.y);
			canvas.drawPath(mCenterPath, mPaint);
			canvas.drawPath(mMarkerPath, mPaint);
			aniSnippet(canvas, m, elapsed);
			canvas.restore();
		}
	}

	private void aniSnippet(Canvas c, Marker m, double elapsed) {
		// No title animates until the centre region exists.
		if (mCentreRegion != null) {
			Point center_pos = m.getCenterOnScreen();
			boolean in = mCentreRegion.contains(center_pos.x, center_pos.y);
			if (m.aniState == STATE_HIDE && in) {
				m.aniState = STATE_ANI_SNIPPET;
				m.aniTimeCount = 0;
				m.aniTextCount = 0;
			}
			else if (m.aniState == STATE_ANI_SNIPPET) {
				m.aniTimeCount += elapsed;
				// The timer restarts from zero instead of keeping the remainder. At 60 fps each
				// letter takes seven frames, about 0.117 s.
				if (m.aniTimeCount > 0.1) {
					m.aniTimeCount = 0;
					m.aniTextCount++;
				}
				// The count runs one past the length before it is clamped, so the full title is
				// drawn in the frame that switches to ANI_END. An empty title ends at once.
				if (m.aniTextCount > m.title.length()) {
					m.aniTextCount = m.title.length();
					m.aniState = STATE_ANI_END;
				}
				c.drawText(m.title.substring(0, m.aniTextCount), 60, 0, mAniTextPaint);
			}
			else if (m.aniState == STATE_ANI_END) {
				// Leaving the region during ANI_SNIPPET does not stop the typing. Only ANI_END
				// checks it.
				if (in)
					c.drawText(m.title, 60, 0, mAniTextPaint);
				else
					m.aniState = STATE_HIDE;
			}
		}
	}

	private void updateProperties(double elapsed) {
		mAnimCircleRadius += 25 * elapsed;
		if (mAnimCircleRadius > 50)
			mAnimCircleRadius = 5;
		// The ring path is rebuilt each frame with the new radius. mCenterPath stays at 5 px.
		mMarkerPath.reset();
		mMarkerPath.addCircle(0f, 0f, mAnimCircleRadius, Path.Direction.CCW);
	}

	@Override
	public void setVisible(boolean b) {

	}

	@Override
	public boolean getVisible() {
		return false;
	}

	@Override
	public boolean notifiedStyleChanged(MapStyle style) {
		// Rebuilds the paints from the view's current style, not from the style argument.
		initPaint();
		return false;
	}

	@Override
	public void setMapView(SurfaceMapView surfaceMapView) {
		// Each Marker projects through its own view reference, so the new view must be passed on
		// to all of them.
		mMapView = surfaceMapView;
		for (Marker m : mMarkerList)
			m.setMapView(mMapView);
	}

	@Override
	public void notifiedPostChanged(MapPose pose) {

	}


}
