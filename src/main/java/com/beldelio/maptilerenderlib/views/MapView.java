/*
 * Shows a moving map around the current position as a 3×3 grid of tiles, each filled
 * asynchronously by a RetrievingOSMTask and drawn by its TileItem. setLatLng drives the flow: the
 * first fix becomes the base point that latlng2Screen measures pixel offsets from, the first call
 * builds and fetches the whole grid, and later calls find which tile now holds the position and
 * shift the grid so that tile becomes slot 0, refetching the newly exposed edge. onDraw rotates
 * the map by mRoadAngle around a fixed anchor, puts the current position on that anchor and draws
 * the arrow bitmap there. A background thread eases mRoadAngle toward the angle given to
 * onLockedPosition, posts redraws, and ends its loop once the view is detached.
 */
package com.beldelio.maptilerenderlib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.R;
import com.beldelio.maptilerenderlib.content.Global;
import com.beldelio.maptilerenderlib.content.MapRegion;
import com.beldelio.maptilerenderlib.loader.RetrievingOSMTask;
import com.beldelio.maptilerenderlib.renderer.TileItem;

/**
 * setLayerType and setRotationX, used below, date from API level 11 (Honeycomb).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapView extends ViewGroup {
    private final String TAG = "MapView";
    /**
     * Nine slots for the 3×3 tile grid; mOsmTasks and mTileItemMatrix share this indexing.
     */
    private static final int MATRIX_LENGTH = 9;
    public static final int ZOOMIN_MAP_SCALE = 0;
    public static final int NORMAL_MAP_SCALE = 1;
    public static final int ZOOMOUT_MAP_SCALE = 2;
    /**
     * Each rate is the span of degrees mapped onto the full view height; latlng2Screen switches on
     * the constant NORMAL_MAP_SCALE, so only NORMAL_MAP_SCALE_RATE takes effect.
     */
    public static final float ZOOMIN_MAP_SCALE_RATE = 0.003f;
    public static final float NORMAL_MAP_SCALE_RATE = 0.005f;
    public static final float ZOOMOUT_MAP_SCALE_RATE = 0.01f;


    public static int DISPLAY_MODE_NORMAL = 0;
    public static int DISPLAY_MODE_NAVIGATION = 1;
    /**
     * Static, so every MapView instance shares the display mode set through setMode.
     */
    public static int mMode = DISPLAY_MODE_NORMAL;

    /**
     * Fractions of the view height where the arrow anchor sits; getLocation picks one from mMode.
     */
    public static double LOCATION_NORMAL = 0.5;
    public static double LOCATION_NAVIGATION = 0.8;
    public static double mArrowLocation = LOCATION_NORMAL;

    private RetrievingOSMTask[] mOsmTasks = new RetrievingOSMTask[MATRIX_LENGTH];
    /**
     * mRoadAngle is the angle onDraw uses, and mCurRoadAngle is the target that RoadAngleAnimate
     * steps it toward; the volatile flag is what ends that thread's loop.
     */
    public double mRoadAngle, mCurRoadAngle;
    public volatile boolean mDoRoadAngleAnimate;
    private LatLng mCurLatlng = null;
    private LatLng mMapCentreLatLng = null;
    private Context mContext;
    /**
     * Set from the first location only and never moved, so every screen point is an offset from
     * this fix and it is passed to each RetrievingOSMTask.
     */
    private LatLng mBasePoint = null;
    private boolean isInitialed = false;
    private Float mArrowHeading = 0f, mMapHeading = 0f;
    private Paint mArrowPaint, mRoutePaint;
    private Bitmap mArrowBmp;
    private Path mRoutePath;
    private Float mPreArrowHeading, mPreMapHeading;
    private int mMainColor, mSecondColor, mTextColor;
    private int mRouteWidth;
    /**
     * Slot 0 is the centre tile, and slots 1 to 8 run clockwise from north: N, NE, E, SE, S, SW,
     * W, NW (see getCentrePoint).
     */
    private TileItem[] mTileItemMatrix;
    public static final int PATH_WIDTH_NORMAL = 20;
    public static final int PATH_WIDTH_HW = 30;
    public static final int PATH_WIDTH_PATH = 10;


    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDoRoadAngleAnimate = true;
        // A ViewGroup skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mContext = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MapView, defStyle, 0);
        try {
            mMainColor = a.getColor(R.styleable.MapView_frontColor_main, Color.WHITE);
            mSecondColor = a.getColor(R.styleable.MapView_frontColor_second, Color.RED);
            mTextColor = a.getColor(R.styleable.MapView_frontColor_text, Color.LTGRAY);
            mRouteWidth = a.getInt(R.styleable.MapView_route_width, PATH_WIDTH_NORMAL);
        } finally {
            a.recycle();
        }

        // Must follow the attribute reads, because the paints take mSecondColor and mRouteWidth.
        initPaint();
        mArrowBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_arrow);
        if (mRoadAngleAnimThread == null) {
            mRoadAngleAnimThread = new Thread(new RoadAngleAnimate());
            mRoadAngleAnimThread.start();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already started a thread, so only a reattach after onDetachedFromWindow
        // cleared the field starts a new one.
        if (mRoadAngleAnimThread == null) {
            mDoRoadAngleAnimate = true;
            mRoadAngleAnimThread = new Thread(new RoadAngleAnimate());
            mRoadAngleAnimThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // the road angle animation holds this view; it starts again when the view is attached again
        mDoRoadAngleAnimate = false;
        mRoadAngleAnimThread = null;
        super.onDetachedFromWindow();
    }

    public void setMode(int mode) {
        mMode = mode;
        if (mode == DISPLAY_MODE_NAVIGATION) {
            // Tilts the view back 30 degrees around its horizontal axis for the navigation
            // perspective.
            this.setRotationX(30);
        } else {
            this.setRotationX(0);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurLatlng == null) return;
        // Pixel offset of the current position from mBasePoint, in unrotated map space.
        int curPointX = latlng2Screen(mCurLatlng).x;
        int curPointY = latlng2Screen(mCurLatlng).y;
        // Rotate by the road angle and move the current position to the arrow location
        canvas.save();

        // Canvas calls pre-concatenate, so each map point is first shifted by minus the current
        // position, then moved to the anchor, then rotated around the anchor. The current position
        // therefore lands on the anchor, and the map turns about it by minus the road angle.
        canvas.rotate((float) -mRoadAngle, getWidth() / 2, (int) (getHeight() * getLocation()));
        canvas.translate(-curPointX, -curPointY);
        canvas.translate(getWidth() / 2, (int) (getHeight() * getLocation()));

        // Draw the map
        drawStreet(canvas);
        if (mRoutePath != null) {
            canvas.drawPath(mRoutePath, mRoutePaint);
        }
        drawText(canvas);
        // Restore the canvas' original orientation.
        canvas.restore();
        // The arrow is drawn after restore, so it ignores the map rotation and turns only by
        // mArrowHeading around the same anchor.
        canvas.save();
        canvas.rotate(mArrowHeading, getWidth() / 2, (int) (getHeight() * getLocation()));
        canvas.translate(getWidth() / 2, (int) (getHeight() * getLocation()));
        // Negative half-size offsets centre the bitmap on the anchor.
        canvas.drawBitmap(mArrowBmp, -mArrowBmp.getWidth() / 2, -mArrowBmp.getHeight() / 2, mArrowPaint);
        canvas.restore();


    }

    private double getLocation() {
        // Any mode other than normal uses the navigation anchor at 80% of the height.
        return mMode == DISPLAY_MODE_NORMAL ? LOCATION_NORMAL : LOCATION_NAVIGATION;
    }

    public int getMainColor() {
        return mMainColor;
    }

    public int getSecondColor() {
        return mSecondColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    private void initPaint() {
        mArrowPaint = new Paint();
        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setColor(mSecondColor);
        mArrowPaint.setStyle(Paint.Style.FILL);
        mRoutePaint = new Paint();
        mRoutePaint.setAntiAlias(true);
        // Route width in pixels from the route_width attribute, PATH_WIDTH_NORMAL by default.
        mRoutePaint.setStrokeWidth(mRouteWidth);
        mRoutePaint.setColor(Color.RED);
        mRoutePaint.setStrokeCap(Paint.Cap.ROUND);
        mRoutePaint.setStyle(Paint.Style.STROKE);
    }


    private Thread mRoadAngleAnimThread;

    public void setArrowHeading(Float angel) {
        mArrowHeading = angel;
    }

    public void setMapHeading(Float angel) {
        mMapHeading = angel;
    }

    public void setLatLng(LatLng latLng) {
        Log.d(TAG, "get latlng " + latLng.latitude + " , " + latLng.longitude);
        // Only the first fix is kept as base; later fixes leave the pixel origin fixed.
        if (mBasePoint == null)
            mBasePoint = latLng;
        mCurLatlng = latLng;
        // The grid centre is recomputed before initTileMatrix or resetTileMatrix runs, so
        // getCentrePoint in either path builds tiles around the new centre.
        mMapCentreLatLng = Global.getLatlngRound(getMapCenter());
        // The first call builds and fetches all nine tiles; later calls only shift the grid when
        // the position has left the centre tile.
        if (!isInitialed) {
            initTileMatrix();
            isInitialed = true;
        } else {
            resetTileMatrix();
        }

        invalidate();
    }

    private LatLng getMapCenter() {
        double lat = mCurLatlng.latitude;
        // (x % W + W) % W gives a non-negative remainder even for negative x, since Java's % keeps
        // the dividend's sign; subtracting it floors to a multiple of the tile width, then 0.002
        // is added. With W = 0.004, 25.0371 becomes 25.036 + 0.002 = 25.038, and -0.0011 becomes
        // -0.004 + 0.002 = -0.002.
        lat = lat - (lat % Global.TILE_LATLNG_WIDTH + Global.TILE_LATLNG_WIDTH) % Global.TILE_LATLNG_WIDTH + 0.002;
        double lng = mCurLatlng.longitude;
        lng = lng - (lng % Global.TILE_LATLNG_WIDTH + Global.TILE_LATLNG_WIDTH) % Global.TILE_LATLNG_WIDTH + 0.002;
        return new LatLng(lat, lng);
    }

    public void onLockedPosition(double angle, LatLng locked_positon) {
        // Only the angle is stored, as the new target that the animation thread eases mRoadAngle
        // toward over its next ticks.
        mCurRoadAngle = angle;
    }

    private void initTileMatrix() {
        mTileItemMatrix = new TileItem[MATRIX_LENGTH];
        for (int i = 0; i < mTileItemMatrix.length; i++) {
            TileItem item = new TileItem(MapView.this);
            LatLng centre_point = getCentrePoint(i);
            Log.d(TAG, "(" + centre_point.latitude + "," + centre_point.longitude + ")");
            item.setCentrePoint(centre_point);
            MapRegion region = getRegion(centre_point);
            item.setRegion(region);
            mTileItemMatrix[i] = item;
        }
        TileItem item = new TileItem(MapView.this);
        item.setCentrePoint(getCentrePoint(0));
        mTileItemMatrix[0] = item;
        // Gives every slot a fresh TileItem and a new fetch, cancelling any task already in that
        // slot.
        retrieveAll();
    }

    private MapRegion getRegion(LatLng centre_point) {
        // The region reaches 0.002 degrees each way from the centre, so it is 0.004 wide and tall
        // after rounding.
        double top = Global.getLatlngRound(centre_point.latitude + 0.002);
        double bottom = Global.getLatlngRound(centre_point.latitude - 0.002);
        double left = Global.getLatlngRound(centre_point.longitude - 0.002);
        double right = Global.getLatlngRound(centre_point.longitude + 0.002);
        MapRegion region = new MapRegion(top, left, bottom, right);
        return region;
    }

    private void resetTileMatrix() {

        int idx = pointWithinMatrixNum();

        Log.d(TAG, "in the :" + idx);
        // A point still in the centre tile needs no shift; -1 (found in no tile) falls through to
        // the default branch and refetches the whole grid.
        if (mMapCentreLatLng == null || mTileItemMatrix[0] == null || idx == 0)
            return;
        switch (idx) {
            case 0:
                pointIn0();
                break;
            case 1:
                pointIn1();
                break;
            case 2:
                pointIn2();
                break;
            case 3:
                pointIn3();
                break;
            case 4:
                pointIn4();
                break;
            case 5:
                pointIn5();
                break;
            case 6:
                pointIn6();
                break;
            case 7:
                pointIn7();
                break;
            case 8:
                pointIn8();
                break;
            default:
                retrieveAll();
                break;
        }

        for (TileItem item : mTileItemMatrix) {
            Log.d(TAG, "(" + item.getCentrePoint().latitude + "," + item.getCentrePoint().longitude + ")");
        }
    }

    private void pointIn0() {
        for (int i = 1; i < mTileItemMatrix.length; i++) {
            // Starts fetches, without cancelling running ones, only for outer tiles that have no
            // way list yet.
            if (mTileItemMatrix[i].getWayList() == null) {
                doRetrieve(i, false);
            }
        }

    }

    public LatLng getBasePoint() {
        return mBasePoint;
    }

    private void retrieveAll() {
        // Clears path and way list on the old item before doRetrieve replaces it.
        for (int i = 0; i < mTileItemMatrix.length; i++) {
            TileItem item = mTileItemMatrix[i];
            item.setPath(null);
            item.setWayList(null);
            doRetrieve(i, true);
        }
    }

    private void pointIn8() {
        // The position moved into the NW tile: the old centre becomes SE, old NW the centre, old N
        // becomes E and old W becomes S. Each source slot is read before it is overwritten, so the
        // order of these lines matters.
        mTileItemMatrix[4] = mTileItemMatrix[0];
        mTileItemMatrix[0] = mTileItemMatrix[8];
        mTileItemMatrix[3] = mTileItemMatrix[1];
        mTileItemMatrix[5] = mTileItemMatrix[7];

        // The N row and W column are new, so those five slots are refetched, cancelling their old
        // tasks.
        doRetrieve(8, true);
        doRetrieve(1, true);
        doRetrieve(7, true);
        doRetrieve(2, true);
        doRetrieve(6, true);
        // Moved slots are only refetched if empty, and only when the task held at that index is
        // not running.
        if (mTileItemMatrix[0] == null)
            doRetrieve(0, false);
        if (mTileItemMatrix[3] == null)
            doRetrieve(3, false);
        if (mTileItemMatrix[4] == null)
            doRetrieve(4, false);
        if (mTileItemMatrix[5] == null)
            doRetrieve(5, false);


    }

    private void pointIn7() {
        // Moving into the W tile: the N, centre and S column shifts east and the W column becomes
        // the centre column. Slots 1, 0 and 5 are copied out before being overwritten.
        mTileItemMatrix[2] = mTileItemMatrix[1];
        mTileItemMatrix[3] = mTileItemMatrix[0];
        mTileItemMatrix[4] = mTileItemMatrix[5];
        mTileItemMatrix[1] = mTileItemMatrix[8];
        mTileItemMatrix[0] = mTileItemMatrix[7];
        mTileItemMatrix[5] = mTileItemMatrix[6];

        // The new W column (NW, W, SW) is fetched fresh.
        doRetrieve(7, true);
        doRetrieve(8, true);
        doRetrieve(6, true);
        if (mTileItemMatrix[2] == null)
            doRetrieve(2, false);
        if (mTileItemMatrix[3] == null)
            doRetrieve(3, false);
        if (mTileItemMatrix[4] == null)
            doRetrieve(4, false);
        if (mTileItemMatrix[1] == null)
            doRetrieve(1, false);
        if (mTileItemMatrix[0] == null)
            doRetrieve(0, false);
        if (mTileItemMatrix[5] == null)
            doRetrieve(5, false);
    }

    private void pointIn6() {
        mTileItemMatrix[2] = mTileItemMatrix[0];
        mTileItemMatrix[0] = mTileItemMatrix[6];
        mTileItemMatrix[1] = mTileItemMatrix[7];
        mTileItemMatrix[3] = mTileItemMatrix[5];

        doRetrieve(6, true);
        doRetrieve(5, true);
        doRetrieve(7, true);
        doRetrieve(4, true);
        doRetrieve(8, true);
        if (mTileItemMatrix[0] == null)
            doRetrieve(0, false);
        if (mTileItemMatrix[1] == null)
            doRetrieve(1, false);
        if (mTileItemMatrix[2] == null)
            doRetrieve(2, false);
        if (mTileItemMatrix[3] == null)
            doRetrieve(3, false);
    }

    private void pointIn5() {
        // Moving into the S tile: the W, centre and E column each shift one row north, and old S,
        // SW and SE become the middle row.
        mTileItemMatrix[8] = mTileItemMatrix[7];
        mTileItemMatrix[1] = mTileItemMatrix[0];
        mTileItemMatrix[2] = mTileItemMatrix[3];
        mTileItemMatrix[7] = mTileItemMatrix[6];
        mTileItemMatrix[0] = mTileItemMatrix[5];
        mTileItemMatrix[3] = mTileItemMatrix[4];

        // The new S row (S, SW, SE) is fetched fresh.
        doRetrieve(5, true);
        doRetrieve(6, true);
        doRetrieve(4, true);
        if (mTileItemMatrix[8] == null)
            doRetrieve(8, false);
        if (mTileItemMatrix[1] == null)
            doRetrieve(1, false);
        if (mTileItemMatrix[2] == null)
            doRetrieve(2, false);
        if (mTileItemMatrix[7] == null)
            doRetrieve(7, false);
        if (mTileItemMatrix[0] == null)
            doRetrieve(0, false);
        if (mTileItemMatrix[3] == null)
            doRetrieve(3, false);
    }


    private void pointIn4() {
        // Moving into the SE tile: the old centre becomes NW, old SE the centre, old E becomes N
        // and old S becomes W.
        mTileItemMatrix[8] = mTileItemMatrix[0];
        mTileItemMatrix[0] = mTileItemMatrix[4];
        mTileItemMatrix[1] = mTileItemMatrix[3];
        mTileItemMatrix[7] = mTileItemMatrix[5];

        // The new E column and S row (SE, E, S, NE, SW) are fetched fresh.
        doRetrieve(4, true);
        doRetrieve(3, true);
        doRetrieve(5, true);
        doRetrieve(2, true);
        doRetrieve(6, true);
        if (mTileItemMatrix[0] == null)
            doRetrieve(0, false);
        if (mTileItemMatrix[1] == null)
            doRetrieve(1, false);
        if (mTileItemMatrix[7] == null)
            doRetrieve(7, false);
        if (mTileItemMatrix[8] == null)
            doRetrieve(8, false);
    }

    private void pointIn3() {
        // Moving into the E tile: the N, centre and S column shifts west and the E column becomes
        // the centre column.
        mTileItemMatrix[8] = mTileItemMatrix[1];
        mTileItemMatrix[7] = mTileItemMatrix[0];
        mTileItemMatrix[6] = mTileItemMatrix[5];
        mTileItemMatrix[1] = mTileItemMatrix[2];
        mTileItemMatrix[0] = mTileItemMatrix[3];
        mTileItemMatrix[5] = mTileItemMatrix[4];

        // The new E column (E, NE, SE) is fetched fresh.
        doRetrieve(3, true);
        doRetrieve(2, true);
        doRetrieve(4, true);
        if (mTileItemMatrix[8] == null)
            doRetrieve(8, false);
        if (mTileItemMatrix[7] == null)
            doRetrieve(7, false);
        if (mTileItemMatrix[6] == null)
            doRetrieve(6, false);
        if (mTileItemMatrix[1] == null)
            doRetrieve(1, false);
        if (mTileItemMatrix[0] == null)
            doRetrieve(0, false);
        if (mTileItemMatrix[5] == null)
            doRetrieve(5, false);

    }

    private void pointIn2() {
        // Moving into the NE tile: the old centre becomes SW, old NE the centre, old N becomes W
        // and old E becomes S.
        mTileItemMatrix[6] = mTileItemMatrix[0];
        mTileItemMatrix[0] = mTileItemMatrix[2];
        mTileItemMatrix[7] = mTileItemMatrix[1];
        mTileItemMatrix[5] = mTileItemMatrix[3];

        // The new N row and E column (NE, N, E, NW, SE) are fetched fresh.
        doRetrieve(2, true);
        doRetrieve(1, true);
        doRetrieve(3, true);
        doRetrieve(8, true);
        doRetrieve(4, true);
        if (mTileItemMatrix[0] == null)
            doRetrieve(0, false);
        if (mTileItemMatrix[7] == null)
            doRetrieve(7, false);
        if (mTileItemMatrix[5] == null)
            doRetrieve(5, false);
        if (mTileItemMatrix[6] == null)
            doRetrieve(6, false);

    }

    private void pointIn1() {
        // Moving into the N tile: the E, centre and W column each shift one row south, and old N,
        // NE and NW become the middle row.
        mTileItemMatrix[4] = mTileItemMatrix[3];
        mTileItemMatrix[5] = mTileItemMatrix[0];
        mTileItemMatrix[6] = mTileItemMatrix[7];
        mTileItemMatrix[3] = mTileItemMatrix[2];
        mTileItemMatrix[0] = mTileItemMatrix[1];
        mTileItemMatrix[7] = mTileItemMatrix[8];

        // The new N row (N, NE, NW) is fetched fresh.
        doRetrieve(1, true);
        doRetrieve(2, true);
        doRetrieve(8, true);
        if (mTileItemMatrix[4] == null)
            doRetrieve(4, false);
        if (mTileItemMatrix[5] == null)
            doRetrieve(5, false);
        if (mTileItemMatrix[6] == null)
            doRetrieve(6, false);
        if (mTileItemMatrix[3] == null)
            doRetrieve(3, false);
        if (mTileItemMatrix[0] == null)
            doRetrieve(0, false);
        if (mTileItemMatrix[7] == null)
            doRetrieve(7, false);

    }

    private void doRetrieve(final int i, boolean t) {
        boolean should_do = false;
        // With t true any task in the slot is cancelled and a fetch always starts. With t false
        // the slot must already hold a task, since its isRunning flag is read, and a fetch starts
        // only when that task is idle.
        if (t) {
            if (mOsmTasks[i] != null)
                mOsmTasks[i].cancel(true);
            should_do = true;
        } else {
            if (!mOsmTasks[i].isRunning) {
                should_do = true;
            }
        }
        if (should_do) {
            // The slot gets an empty item for the new centre right away, so drawing skips it until
            // the task delivers a path.
            LatLng centre_point = getCentrePoint(i);
            TileItem item = new TileItem(MapView.this);
            mTileItemMatrix[i] = item;
            mTileItemMatrix[i].setCentrePoint(centre_point);
            MapRegion region = getRegion(centre_point);
            mTileItemMatrix[i].setRegion(region);
            mOsmTasks[i] = new RetrievingOSMTask(mContext, mTileItemMatrix[i], mBasePoint, MapView.this);
            mOsmTasks[i].setOnRetrievingOSMTaskListener(new RetrievingOSMTask.OnRetrievingOSMTaskListener() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(TileItem item) {
                    // The captured index i decides which slot the finished tile is written to, and
                    // the redraw shows it.
                    mTileItemMatrix[i] = item;
                    invalidate();
                }
            });
            mOsmTasks[i].execute();
        }
    }

    //根據編號選Tile的中心點
    private LatLng getCentrePoint(int i) {
        LatLng centre_point;
        // Neighbours sit one tile width away, clockwise from north: slot 2 is lat+W, lng+W (NE),
        // slot 6 is lat−W, lng−W (SW). Any other index falls back to the centre.
        switch (i) {
            case 0:
                centre_point = mMapCentreLatLng;
                break;
            case 1:
                centre_point = new LatLng(mMapCentreLatLng.latitude + Global.TILE_LATLNG_WIDTH, mMapCentreLatLng.longitude);
                break;
            case 2:
                centre_point = new LatLng(mMapCentreLatLng.latitude + Global.TILE_LATLNG_WIDTH, mMapCentreLatLng.longitude + Global.TILE_LATLNG_WIDTH);
                break;
            case 3:
                centre_point = new LatLng(mMapCentreLatLng.latitude, mMapCentreLatLng.longitude + Global.TILE_LATLNG_WIDTH);
                break;
            case 4:
                centre_point = new LatLng(mMapCentreLatLng.latitude - Global.TILE_LATLNG_WIDTH, mMapCentreLatLng.longitude + Global.TILE_LATLNG_WIDTH);
                break;
            case 5:
                centre_point = new LatLng(mMapCentreLatLng.latitude - Global.TILE_LATLNG_WIDTH, mMapCentreLatLng.longitude);
                break;
            case 6:
                centre_point = new LatLng(mMapCentreLatLng.latitude - Global.TILE_LATLNG_WIDTH, mMapCentreLatLng.longitude - Global.TILE_LATLNG_WIDTH);
                break;
            case 7:
                centre_point = new LatLng(mMapCentreLatLng.latitude, mMapCentreLatLng.longitude - Global.TILE_LATLNG_WIDTH);
                break;
            case 8:
                centre_point = new LatLng(mMapCentreLatLng.latitude + Global.TILE_LATLNG_WIDTH, mMapCentreLatLng.longitude - Global.TILE_LATLNG_WIDTH);
                break;
            default:
                centre_point = mMapCentreLatLng;
        }
        return Global.getLatlngRound(centre_point);
    }


    //用於判定選擇的點是屬於哪一圖修區域
    //兩圖修間會有重疊，回傳第一個包含該點的區域
    private int pointWithinMatrixNum() {

        // Slot 0 is tested first, so a point in an overlap with the centre tile counts as centre;
        // -1 means no tile region holds the point.
        for (int i = 0; i < mTileItemMatrix.length; i++) {
            MapRegion matrix = mTileItemMatrix[i].getRegion();
            if (matrix.contains(mCurLatlng)) {
                return i;
            }
        }
        return -1;
    }

    private class RoadAngleAnimate implements Runnable {
        double targetAngle = 0, preAngle = 0;
        float delta, step;
        int count = 0;
        int max_count = 10;

        @Override
        public void run() {
            // Ticks every 100 ms until the flag is cleared; a change of target restarts a ten-step
            // turn.
            while (mDoRoadAngleAnimate) {
                try {
                    Thread.sleep(100);
                    // A new target resets the step; without a change, any remaining steps of the
                    // current turn continue.
                    if (preAngle != mCurRoadAngle) {
                        preAngle = mCurRoadAngle;
                        targetAngle = mCurRoadAngle;
                        delta = (float) (targetAngle - mRoadAngle);
                        // Adding 360 once maps a negative difference into the positive range, so
                        // the direction test below works on 0–360.
                        delta = delta < 0 ? delta + 360 : delta;
                        // Turns the shorter way: from 350 to 10, delta is −340 + 360 = 20, so the
                        // step is +2 and it ends at 370; from 10 to 350, delta is 340, so the step
                        // is −(20/10) = −2 and it ends at −10. mRoadAngle is not wrapped, which
                        // rotation tolerates.
                        if (delta < 180) {
                            step = delta / max_count;
                        } else {
                            step = -((360 - delta) / max_count);
                        }
                        // Ten steps at 100 ms spread each turn over about one second.
                        count = 0;
                        stepup();
                    } else {
                        stepup();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void stepup() {
            // After max_count steps it does nothing until the next target change.
            if (count < max_count) {
                mRoadAngle += step;
                count++;
                // This runs on the background thread, so the redraw is posted to the UI thread.
                MapView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });

            }
        }
    }


    private void drawStreet(Canvas canvas) {

        if (mTileItemMatrix == null) return;

        for (int i = 0; i < mTileItemMatrix.length; i++) {
            TileItem item = mTileItemMatrix[i];
            // Tiles whose task has not yet delivered a path are skipped.
            if (item != null && item.getPath() != null) {
                item.drawPath(canvas, this);
            }
        }
    }

    private void drawText(Canvas canvas) {
        if (mTileItemMatrix == null) return;

        for (int i = 0; i < mTileItemMatrix.length; i++) {
            TileItem item = mTileItemMatrix[i];
            // Text pass runs after streets and the route in onDraw, so labels sit on top.
            if (item != null && item.getPath() != null) {
                item.drawText(canvas, this);
            }
        }
    }


    /**
     * Converts degrees to map pixels relative to mBasePoint, scaled so 0.005 degrees spans the
     * view height.
     */
    public Point latlng2Screen(LatLng latlng) {

        double x, y;
        y = latlng.latitude;
        x = latlng.longitude;

        x = x - mBasePoint.longitude;
        y = y - mBasePoint.latitude;

        switch (NORMAL_MAP_SCALE) {
            case ZOOMIN_MAP_SCALE:
                x *= getHeight() / ZOOMIN_MAP_SCALE_RATE;
                y *= -1 * (getHeight() / ZOOMIN_MAP_SCALE_RATE);
                break;
            case NORMAL_MAP_SCALE:
                x *= getHeight() / NORMAL_MAP_SCALE_RATE;
                // Latitude grows northward but screen y grows downward, hence the minus: with a
                // height of 1000, 0.001 degrees north gives y = −0.001 × 1000 / 0.005 = −200.
                y *= -1 * (getHeight() / NORMAL_MAP_SCALE_RATE);
                break;
            case ZOOMOUT_MAP_SCALE:
                x *= getHeight() / ZOOMOUT_MAP_SCALE_RATE;
                y *= -1 * (getHeight() / ZOOMOUT_MAP_SCALE_RATE);
                break;
        }

        Point point = new Point((int) x, (int) y);

        return point;
    }


    /**
     * Left empty, so no child views are positioned; all content comes from onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * The path is expected in the same pixel space as latlng2Screen; it is stored without
     * invalidate, so it shows on the next redraw.
     */
    public void onPlanInitialed(Path routePath) {
        mRoutePath = routePath;
    }
}
