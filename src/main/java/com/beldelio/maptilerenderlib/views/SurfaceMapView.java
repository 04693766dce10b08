/*
 * Draws a layered street map on a SurfaceView from a background rendering thread, while a pool of
 * OSM retrieval threads takes tile requests. The shared MapPose holds target camera location,
 * heading and scale alongside animated copies; each frame the renderer eases the animated values
 * toward the targets, transforms the canvas and draws every layer in list order, then the speed
 * overlay. Touch input drags the camera or pinch-scales it, and lifting all pointers re-centres
 * the tile structure. Layer updates from AsyncTasks and drawing both synchronize on the surface
 * holder. surfaceCreated starts or recreates threads, surfaceDestroyed stops them, and state is
 * carried across view recreation through the application object.
 */
package com.beldelio.maptilerenderlib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.MapTileApplication;
import com.beldelio.maptilerenderlib.content.Global;
import com.beldelio.maptilerenderlib.loader.RetrievingOSMThread;
import com.beldelio.maptilerenderlib.renderer.MapLayer;
import com.beldelio.maptilerenderlib.renderer.MapPose;
import com.beldelio.maptilerenderlib.renderer.MapStyle;
import com.beldelio.maptilerenderlib.renderer.MarkerLayer;
import com.beldelio.maptilerenderlib.renderer.MyLocationLayer;
import com.beldelio.maptilerenderlib.renderer.RouteLayer;
import com.beldelio.maptilerenderlib.renderer.SpeedParts;
import com.beldelio.maptilerenderlib.renderer.StreetMapLayer;

import java.util.ArrayList;

@SuppressLint("NewApi") public class SurfaceMapView extends SurfaceView implements SurfaceHolder.Callback {
	public static final String TAG = "SurfaceMapView";
	public static int DISPLAY_MODE_NORMAL = 0;
	public static int DISPLAY_MODE_NAVIGATION = 1;
	/**
	 * Static, so the display mode is shared by every instance of this view.
	 */
	public static int mMode = DISPLAY_MODE_NORMAL;
	private LatLng mBasePoint;
	private LatLng mCurLatlng;
	public String mLocationProvider;
	private RenderingThread mRenderingThread;
	public ArrayList<MapLayer> mMapLayers;
	private StreetMapLayer mStreetMapLayer;
	private RouteLayer mRouteLayer;
	private MarkerLayer mMarkerLayer;
	private MyLocationLayer mMyLocationLayer;
	public MapPose pose;
	protected boolean mOnScale = false;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Screen positions where pointer index 0 and index 1 went down; both being set counts as a
	 * two-finger gesture and blocks dragging.
	 */
	PointF start1 = null;
	PointF start2 = null;
	/**
	 * Camera location captured at ACTION_DOWN; each move applies the total finger offset to this
	 * origin rather than accumulating per event, and null (set when scaling starts) stops
	 * dragging.
	 */
	LatLng lacationBeforDrag = null;
	/**
	 * When set, each frame is mirrored vertically about the view centre before drawing.
	 */
	private boolean isHud = false;
	private MapStyle style;
	/**
	 * Fixed-size fetch pool sized by StreetMapLayer.MAX_OSM_THREAD_COUNT; addOsmRequest picks
	 * among these threads.
	 */
	public RetrievingOSMThread[] mRetrievingOsmThread;
	/**
	 * Guards initLayers against rebuilding the layers and keeps setStyle from notifying layers
	 * that do not exist yet.
	 */
	public boolean mLayerInited = false;
	private SpeedParts mSpeedParts;
	private Context mContext;

	/**
	 * Render loop owning the surface holder; its holder is also the lock other methods take before
	 * changing route data.
	 */
	public class RenderingThread extends Thread {
		/**
		 * Volatile so setRun(false) from the UI thread is seen by the loop in run().
		 */
		private volatile boolean mRun = false;
		private int mCanvasHeight;
		private int mCanvasWidth;
		private SurfaceHolder mSurfaceHolder;
		/**
		 * Time of the last drawn frame in milliseconds; 0 marks the first frame.
		 */
		private long mLastTime = 0;
		private double radius = 0;
		private Paint mTextPaint = new Paint();
		Paint paint;

		public RenderingThread(SurfaceHolder surfaceHolder, Handler handler) {
			mSurfaceHolder = surfaceHolder;
			initPaint();
		}

		public SurfaceHolder getSurfaceHolder() {
			return mSurfaceHolder;
		}

		private void initPaint() {
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
		}

		public void setSurfaceSize(int width, int height) {
			// Same lock that doDraw holds, so size changes never land mid-frame.
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;
			}
		}

		public boolean isRun() {
			return mRun;
		}

		public void setRun(boolean run) {
			this.mRun = run;
		}

		@Override
		public void run() {
			Log.d(TAG, "RenderingThread.run()");
			while (mRun) {
				Canvas c = null;
				try {
					// lockCanvas can return null while the surface is unavailable; that iteration
					// then draws nothing and loops again.
					c = mSurfaceHolder.lockCanvas();
					if (mRun && c != null) {
						c.drawColor(style.background);
						if (isHud) {
							// Negative y scale about the centre flips the whole frame upside down,
							// including the background-cleared canvas.
							c.scale(1.0f, -1.0f, getWidth() / 2, getHeight() / 2);
						}
						synchronized (mSurfaceHolder) {
							doDraw(c);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "RenderingThread draw failed", e);
				} finally {
					// Unlocking in finally posts the frame even when drawing threw, so the surface
					// is never left locked.
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
			Log.d(TAG, "RenderingThread.run() end");
		}

		private void doDraw(Canvas c) {
			if (pose != null) {
				long curTime = System.currentTimeMillis();
				// The first frame sets the timestamp 100 ms ahead, so nothing is drawn until then;
				// e.g. curTime 1000 gives mLastTime 1100, and a frame at 1116 gets elapsed 0.016
				// s.
				if (mLastTime == 0) {
					mLastTime = curTime + 100;
				}
				if (mLastTime <= curTime) {
					double elapsed = (curTime - mLastTime) / 1000.0;
					// update state according to elapsed time
					updateProperties(elapsed);
					// Position of the eased camera location in screen coordinates, used as the
					// pivot for rotation and scale.
					Point cameraPoint = pose.latlng2Screen(pose.getCameraLocationShowOnScreen());
					int center_x = cameraPoint.x;
					int center_y = cameraPoint.y;
					c.save();
					// Navigation mode anchors the camera at 80% of the height, leaving more map
					// visible above it; normal mode anchors it at the centre.
					if (mMode == DISPLAY_MODE_NAVIGATION) {
						c.translate(getWidth() / 2.0f, getHeight() * 0.8f);
					} else {
						c.translate(getWidth() / 2.0f, getHeight() * 0.5f);
					}
					// Canvas operations apply to drawn points in reverse: each point is first
					// scaled and rotated about the camera point, then the camera point is moved
					// onto the anchor.
					c.translate(-center_x, -center_y);
					c.rotate(-pose.getAniCameraHeading(), center_x, center_y);
					c.scale(pose.getAniScaleFactor(), pose.getAniScaleFactor(), center_x, center_y);
					// List order is draw order, so later layers paint over earlier ones.
					for (MapLayer layer : mMapLayers) {
						layer.draw(c, pose.getScalefactor());
					}
					// Restored before the speed overlay so that overlay stays screen-aligned,
					// unrotated and unscaled.
					c.restore();
					mSpeedParts.draw(c);
					mLastTime = curTime;
				}
			}
		}

		private void updateProperties(double elapsed) {
			// On the first update the on-screen location starts at the target, so there is no
			// slide in from nowhere.
			if (pose.getCameraLocationShowOnScreen() == null) {
				pose.setCameraLocationShowOnScreen(pose.getCameraLocation());
			}
			// Moves each coordinate by min(1, 2*elapsed) of the remaining gap; at 16 ms it covers
			// 3.2% of the distance, and any gap of 0.5 s or more snaps to the target.
			LatLng tmp = new LatLng(pose.getCameraLocationShowOnScreen().latitude + (pose.getCameraLocation().latitude - pose.getCameraLocationShowOnScreen().latitude)
					* Math.min(1.0, elapsed * 2.0f), pose.getCameraLocationShowOnScreen().longitude
					+ (pose.getCameraLocation().longitude - pose.getCameraLocationShowOnScreen().longitude) * Math.min(1.0, elapsed * 2.0f));
			pose.setCameraLocationShowOnScreen(tmp);
			double delta = pose.getCameraHeading() - pose.getAniCameraHeading();
			// Takes the short way round: target 10, animated 350 gives delta -340, so the animated
			// value is treated as -10 and delta becomes +20.
			if (Math.abs(delta) > 180) {
				double tmpAniHeading = pose.getAniCameraHeading() + (delta > 0 ? 360.0f : -360.0f);
				delta = pose.getCameraHeading() - tmpAniHeading;
			}
			// Continuing the example with elapsed 0.1, step is 352; the two wraps keep the stored
			// heading within 0 to 360.
			double step = pose.getAniCameraHeading() + delta * elapsed;
			if (step > 360) {
				step -= 360;
			}
			if (step < 0) {
				step += 360;
			}
			pose.setAniCameraHeading((float) step);
			// Scale eases linearly, covering elapsed times the remaining difference per frame.
			pose.setAniScaleFactor((float) (pose.getAniScaleFactor() + ((pose.getScalefactor() - pose.getAniScaleFactor()) / 1.0f) * elapsed));
		}

		/**
		 * Only the frame timestamp and radius travel through the application object; the Bundle is
		 * not read.
		 */
		public void restoreState(Bundle bundle, MapTileApplication app) {
			mLastTime = app.mLastTime;
			radius = app.radius;
		}

		public void saveState(Bundle bundle, MapTileApplication app) {
			app.mLastTime = mLastTime;
			app.radius = radius;
		}
	}

	public void setOnMarkerClickedListener(MarkerLayer.OnMarkerClicked l) {
		if (mMarkerLayer != null) {
			mMarkerLayer.setOnMarkerClickedListener(l);
		}
	}

	/**
	 * Layers and the speed overlay hear about the change only once initialised; before that the
	 * style is just stored for later use.
	 */
	public void setStyle(MapStyle style) {
		this.style = style;
		if (mLayerInited) {
			for (MapLayer l : mMapLayers) {
				l.notifiedStyleChanged(style);
			}
			mSpeedParts.notifiedStyleChanged();
		}
	}

	public MapStyle getStyle() {
		return style;
	}

	public SurfaceMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "SurfaceMapView()");
		this.mContext = context;
		style = new MapStyle();
		// Fetch threads are created and started before initLayers because StreetMapLayer receives
		// this array.
		mRetrievingOsmThread = new RetrievingOSMThread[StreetMapLayer.MAX_OSM_THREAD_COUNT];
		for (int i = 0; i < mRetrievingOsmThread.length; i++) {
			mRetrievingOsmThread[i] = new RetrievingOSMThread(context);
			mRetrievingOsmThread[i].setRun(true);
			mRetrievingOsmThread[i].start();
		}
		initLayers();
		initParts();
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// The renderer is created here but only started in surfaceCreated, once a surface exists.
		mRenderingThread = new RenderingThread(holder, new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				mOnScale = false;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mOnScale = true;
				lacationBeforDrag = null;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Target scale compounds the detector's per-event factor and is unbounded, while
				// the animated scale is set at once and clamped to 0.5 to 2.0; e.g. 1.9 times 1.2
				// gives target 2.28 but animated 2.0.
				pose.setScalefactor(pose.getScalefactor() * detector.getScaleFactor());
				pose.setAniScaleFactor(Math.max(0.5f, Math.min(pose.getScalefactor(), 2.0f)));
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false until a camera location exists means no gesture is consumed before the
		// map is positioned.
		if (pose == null || pose.getCameraLocation() == null) {
			return false;
		}
		// Scale detector and marker layer see every event before the drag handling below.
		mScaleDetector.onTouchEvent(event);
		mMarkerLayer.onTouchEvent(event);

		final int index = MotionEventCompat.getActionIndex(event);
		final int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (index == 0) {
				start1 = new PointF(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
			}
			if (index == 1) {
				start2 = new PointF(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
			}
			if (start1 != null && start2 != null) {
				mOnScale = true;
			}
			// Snapshot of the camera location that later moves offset from.
			lacationBeforDrag = pose.getCameraLocation();
			break;
		case MotionEvent.ACTION_MOVE: // a pointer was moved
			// stop dragging while scaling
			if ((start1 != null && start2 != null) || mOnScale) {
				break;
			}
			PointF curr = new PointF(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
			// Screen offsets become lat/lng distances, then are rotated by the animated heading so
			// the drag follows the rotated map; at heading 90 a horizontal drag d gives dx_proj 0
			// and dy_proj d, moving latitude.
			double dy = pose.screenDistance2LatLngDistance(curr.y - start1.y);
			double dx = pose.screenDistance2LatLngDistance(curr.x - start1.x);
			double theta = Math.toRadians(pose.getAniCameraHeading());
			double dx_proj = Math.cos(theta) * dx - Math.sin(theta) * dy;
			double dy_proj = Math.sin(theta) * dx + Math.cos(theta) * dy;
			if (lacationBeforDrag != null) {
				// Screen y grows downward and x rightward, so adding y and subtracting x moves the
				// camera opposite to the finger and the map follows it.
				LatLng newLocation = new LatLng(lacationBeforDrag.latitude + dy_proj, lacationBeforDrag.longitude - dx_proj);
				pose.setCameraLocation(newLocation);
				// Setting the on-screen location too skips easing, so the map tracks the finger
				// without lag.
				pose.setCameraLocationShowOnScreen(newLocation);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (index == 0) {
				start1 = null;
			}
			if (index == 1) {
				start2 = null;
			}
			// Once no pointer is tracked, the tile structure centre is recomputed and rounded, and
			// the street layer is told to reload around the new position.
			if (start1 == null && start2 == null) {
				mOnScale = false;
				pose.setTileStructureCenter(Global.getLatlngRound(mStreetMapLayer.getTileStructureCenter()));
				mStreetMapLayer.notifiedPostChanged(pose);
			}
			break;
		default:
			break;
		}
		return true;
	}

	public void setDisplayMode(int mode) {
		mMode = mode;
	}

	/**
	 * Stores live object references, not copies, so the same layers and pose are reused by the
	 * next view instance.
	 */
	public void onSaveInstanceState(Bundle outState, MapTileApplication app) {
		Log.d(TAG, "onSaveInstanceState()");
		app.locationFocusShowing = locationFocusShowing();
		app.mBasePoint = mBasePoint;
		app.mCurLatlng = mCurLatlng;
		app.mode = mMode;
		app.pose = pose;
		app.style = style;
		app.mMapLayers = mMapLayers;
		app.mStreetMapLayer = mStreetMapLayer;
		app.mRouteLayer = mRouteLayer;
		app.mMarkerLayer = mMarkerLayer;
		app.mMyLocationLayer = mMyLocationLayer;
		app.isHud = isHud;
		app.mStreetMapLayer = mStreetMapLayer;
		mRenderingThread.saveState(outState, app);

	}

	public void onRestoreInstanceState(Bundle savedInstanceState, MapTileApplication app) {
		Log.d(TAG, "onRestoreInstanceState()");
		if (app.mMapLayers != null) {
			try {
				if (app.mMapLayers != null) {
					for (MapLayer l : app.mMapLayers) {
						// Restored layers still point at the old view, so each is rebound to this
						// one.
						l.setMapView(this);
					}
				}
				showMyLocationFocus(app.locationFocusShowing);
				mBasePoint = app.mBasePoint;
				mCurLatlng = app.mCurLatlng;
				mMode = app.mode;
				pose = app.pose;
				style = app.style;
				mStreetMapLayer = app.mStreetMapLayer;
				mRouteLayer = app.mRouteLayer;
				mMarkerLayer = app.mMarkerLayer;
				mMyLocationLayer = app.mMyLocationLayer;
				// Rebuilt in the same order as initLayers to keep the draw order.
				mMapLayers.clear();
				mMapLayers.add(mStreetMapLayer);
				mMapLayers.add(mRouteLayer);
				mMapLayers.add(mMarkerLayer);
				mMapLayers.add(mMyLocationLayer);
				isHud = app.isHud;
				mStreetMapLayer = app.mStreetMapLayer;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setTurnPoints(final ArrayList<LatLng> list) {
		// Projection runs off the UI thread; the resulting screen points are handed over under the
		// holder lock so no frame sees a half-applied update.
		new AsyncTask<Void, Void, ArrayList<Point>>() {
			ArrayList<Point> result = new ArrayList<Point>();

			@Override
			protected ArrayList<Point> doInBackground(Void... params) {
				for (LatLng l : list) {
					Point p = pose.latlng2Screen(l);
					result.add(p);
				}
				return result;
			}

			@Override
			protected void onPostExecute(ArrayList<Point> result) {
				synchronized (getThread().getSurfaceHolder()) {
					mRouteLayer.setTurnPoints(result);
				}
			}
		}.execute();
	}

	public void clearTurnPoints() {
		mRouteLayer.clearTurnPoints();
	}

	public void clearRoute() {
		synchronized (getThread().getSurfaceHolder()) {
			if (mRouteLayer != null) {
				mRouteLayer.clearPath();
			}
		}
	}

	public void setRoute(final ArrayList<LatLng> list) {
		new AsyncTask<Void, Void, Path>() {
			@Override
			protected Path doInBackground(Void... params) {
				Path path = new Path();
				// The first point starts the path and each later one extends it; an empty list
				// yields an empty path.
				for (int i = 0; i < list.size(); i++) {
					LatLng l = list.get(i);
					Point p = pose.latlng2Screen(l);
					if (i == 0) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				return path;
			}

			@Override
			protected void onPostExecute(Path result) {
				// Clearing and setting under one lock means a frame never sees the route missing
				// between the two calls.
				synchronized (getThread().getSurfaceHolder()) {
					mRouteLayer.clearPath();
					mRouteLayer.setPath(result);
				}
			}
		}.execute();
	}

	public boolean isHud() {
		return isHud;
	}

	public void setHud(boolean b) {
		this.isHud = b;
	}

	public void setLocationProvider(String provider) {
		mLocationProvider = provider;
	}

	public void showMyLocationFocus(Boolean show) {
		if (mMyLocationLayer != null) {
			if (show) {
				mMyLocationLayer.showFocusAniState();
			} else {
				mMyLocationLayer.hideFocusAniState();
			}
		}
	}

	public boolean locationFocusShowing() {
		boolean result = false;
		try {
			// Any state other than FOCUS_ANIM_STATE_END counts as showing; a missing layer throws
			// and yields false.
			int state = mMyLocationLayer.getFocusAniState();
			if (state != MyLocationLayer.FOCUS_ANIM_STATE_END) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Layer order set here is the draw order: street, route, markers, then my location on top.
	 */
	private void initLayers() {
		if (!mLayerInited) {
			mMapLayers = new ArrayList<MapLayer>();
			mStreetMapLayer = new StreetMapLayer(this, mRetrievingOsmThread);
			mMapLayers.add(mStreetMapLayer);
			mRouteLayer = new RouteLayer(this);
			mMapLayers.add(mRouteLayer);
			mMarkerLayer = new MarkerLayer(this);
			mMapLayers.add(mMarkerLayer);
			mMyLocationLayer = new MyLocationLayer(this);
			mMapLayers.add(mMyLocationLayer);
			mLayerInited = true;
		}
	}

	private void initParts() {
		mSpeedParts = new SpeedParts(this);

	}

	public void setMarkerList(ArrayList<MarkerLayer.Marker> list) {
		mMarkerLayer.addMarker(list);
	}

	public void clearMarkerList() {
		if (mMarkerLayer != null) {
			mMarkerLayer.clearMarker();
		}
	}

	/**
	 * Creates the pose on demand, since this may be called before any location arrives.
	 */
	public void setArrowHeading(Float angle) {
		if (pose != null) {
			pose.setArrawHeading(angle);
		} else {
			pose = new MapPose(this);
			pose.setArrawHeading(angle);
		}
	}

	/**
	 * Sets only the target heading; updateProperties eases the displayed heading toward it.
	 */
	public void setMapHeading(Float angle) {
		pose.setCameraHeading(angle);
	}

	public void setCameraLocation(double lat, double lng) {
		setCameraLocation(new LatLng(lat, lng));
	}

	/**
	 * Does nothing until the street layer exists; the first location becomes both base points, and
	 * later calls only move the camera and refresh tiles.
	 */
	public void setCameraLocation(LatLng latlng) {
		if (mStreetMapLayer != null) {
			if (mBasePoint == null) {
				mBasePoint = latlng;
			}
			mCurLatlng = latlng;
			if (pose == null) {
				pose = new MapPose(this);
			}
			if (pose.getBaseLocation() == null) {
				pose.setBaseLocation(latlng);
			}
			pose.setCameraLocation(latlng);
			pose.setTileStructureCenter(Global.getLatlngRound(mStreetMapLayer.getTileStructureCenter()));
			mStreetMapLayer.notifiedPostChanged(pose);
		}

	}

	public void setMyLocation(LatLng latlng) {
		if (pose == null) {
			pose = new MapPose(this);
		}
		pose.setArrowLoacation(latlng);
		// The first position fix also centres the camera on itself.
		if (pose.getCameraLocation() == null) {
			setCameraLocation(latlng);
		}
	}

	public void setSpeed(float spd) {
		if (mRouteLayer != null) {
			mRouteLayer.setSpeed(spd);
		} else {
			// With no route layer, the layers are built instead and this speed value is not
			// forwarded to one; the overlay still receives it.
			initLayers();
		}
		mSpeedParts.setSpeed(spd);
	}

	public void setAccuracy(float spd) {
		if (mMyLocationLayer != null) {
			mMyLocationLayer.setAccuracy(spd);
		} else {
			initLayers();
		}
	}

	public void setLockedPosition(double angle, LatLng locked_positon) {
		pose.setCameraHeading((float) angle);
		pose.setLockedLocation(locked_positon);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged()");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated()");
		mRenderingThread.setRun(true);
		// A Thread can be started only once, so a finished renderer is replaced by a new instance;
		// the fetch threads follow the same rule below.
		if (mRenderingThread.getState() == Thread.State.NEW) {
			mRenderingThread.start();
		} else if (mRenderingThread.getState() == Thread.State.TERMINATED) {
			mRenderingThread = new RenderingThread(getHolder(), new Handler());
			mRenderingThread.setRun(true);
			mRenderingThread.start();
		}

		for (int i = 0; i < mRetrievingOsmThread.length; i++) {
			mRetrievingOsmThread[i].setRun(true);
			if (mRetrievingOsmThread[i].getState() == Thread.State.NEW) {
				mRetrievingOsmThread[i].start();
			} else if (mRetrievingOsmThread[i].getState() == Thread.State.TERMINATED) {
				mRetrievingOsmThread[i] = new RetrievingOSMThread(mContext);
				mRetrievingOsmThread[i].setRun(true);
				mRetrievingOsmThread[i].start();
			}
		}
		if (pose == null) {
			pose = new MapPose(this);
		}
		// The resolution factor is recomputed from this view and passed to the speed overlay.
		pose.resetResolutionFactor(this);
		mSpeedParts.setResolutionFactor(pose.getResolutionFactor());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed()");
		boolean retry = true;
		mRenderingThread.setRun(false);
		// join is retried after interruption until the renderer has exited, so no drawing touches
		// a destroyed surface; fetch threads are only flagged to stop.
		while (retry) {
			try {
				mRenderingThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		for (int i = 0; i < mRetrievingOsmThread.length; i++) {
			mRetrievingOsmThread[i].setRun(false);
		}
	}

	public void addOsmRequest(RetrievingOSMThread.OSMRequest r) {
		int index = 0;
		// Picks the thread with the fewest queued requests, lowest index on ties; counts [3, 1, 1]
		// select index 1.
		for (int i = 1; i < mRetrievingOsmThread.length; i++) {
			if (mRetrievingOsmThread[i].getCount() < mRetrievingOsmThread[index].getCount()) {
				index = i;
			}
		}
		mRetrievingOsmThread[index].addRequest(r);
	}

	public RenderingThread getThread() {
		return mRenderingThread;
	}
}
