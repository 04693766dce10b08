/*
 * Draws street tiles around the camera with a route path over them. Tiles live in a map keyed by
 * their centre coordinates. The first pose change builds the whole grid covering the visible area
 * plus one tile of margin. Later changes keep the tiles still in that grid, create the new ones
 * and drop the rest. Drawing paints every tile's paths, then the route, then every tile's text,
 * holding the map's lock just as the writers do. A second scheme fills a 3x3 slot array through a
 * local database task and, when that task returns no ways, queues a download request on one of the
 * shared threads.
 */
package com.beldelio.maptilerenderlib.renderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.R;
import com.beldelio.maptilerenderlib.content.Global;
import com.beldelio.maptilerenderlib.content.MapRegion;
import com.beldelio.maptilerenderlib.loader.RetrievingOSMFromDbTask;
import com.beldelio.maptilerenderlib.loader.RetrievingOSMTaskForSurfaceview;
import com.beldelio.maptilerenderlib.loader.RetrievingOSMThread;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StreetMapLayer extends MapLayer {

    private static final String TAG = "StreetMapLayer";
    public boolean visible = false;

    /**
     * Number of slots in the 3x3 arrangement that getCentrePointOfTile numbers.
     */
    private static final int MATRIX_LENGTH = 9;
    private RetrievingOSMTaskForSurfaceview[] mOsmTasks = new RetrievingOSMTaskForSurfaceview[MATRIX_LENGTH];
    private SurfaceTileItem[] mTileItemMatrix;
    /**
     * Tiles keyed by getCachedTileKey; the map itself is the lock for every read and write of its
     * contents.
     */
    private HashMap<String, SurfaceTileItem> mCachedTileMap;
    private MapPose mPose;
    private Object lockStructure = new Object();
    private boolean isInitialed;
    private SurfaceMapView mMapView;

    private Paint mRoutePaint;
    private Path mRoutePath;
    private Bitmap mArrowBmp;
    public static final int MAX_OSM_THREAD_COUNT =5;
    /**
     * Shared download threads supplied by the caller; doRetrieve indexes them up to
     * MAX_OSM_THREAD_COUNT - 1, so the array needs at least that many entries when a request is
     * queued.
     */
    private RetrievingOSMThread[] mRetrievingOsmThread = null;

    private long mLastTime;

    public StreetMapLayer(SurfaceMapView mapView, RetrievingOSMThread[] retrievingOsmThread) {

        super(mapView);
        mCachedTileMap = new HashMap<String, SurfaceTileItem>();
        mMapView = mapView;
        mRetrievingOsmThread = retrievingOsmThread;

        initPaint();

        mLastTime = System.currentTimeMillis();
    }

    private void initPaint() {
        mArrowBmp = BitmapFactory.decodeResource(mMapView.getResources(), R.drawable.ic_arrow);
        mRoutePaint = new Paint();
        mRoutePaint.setAntiAlias(true);
        mRoutePaint.setStrokeWidth(mMapView.getStyle().routeWidth);
        mRoutePaint.setColor(mMapView.getStyle().routeColor);
        mRoutePaint.setStrokeCap(Paint.Cap.ROUND);
        mRoutePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        // Seconds since the previous draw, first measured from construction; the step runs before
        // drawing, and the timestamp moves only after it.
        long now = System.currentTimeMillis();
        double c_time = (now - mLastTime) / 1000.0;
        updateProperties(c_time);

        doDraw(canvas, scale);

        mLastTime = now;
    }

    private void doDraw(Canvas canvas, float scale) {

        MapPose pose = mMapView.pose;
        // Nothing is drawn until the pose has both a screen camera location and a camera location.
        if (pose == null || pose.getCameraLocationShowOnScreen() == null)
            return;
        LatLng cam_pos = mMapView.pose.getCameraLocation();
        if (cam_pos == null)
            return;
        canvas.save();
        // Streets, then the route, then text, so every tile's labels land above all streets and
        // the route.
        drawStreet(canvas);

        if (mRoutePath != null)
            canvas.drawPath(mRoutePath, mRoutePaint);

        drawText(canvas);
        canvas.restore();
    }

    private void drawStreet(Canvas canvas) {
        if(mCachedTileMap != null) {
            // Held for the whole loop so a rebuild's clear, putAll or eviction cannot change the
            // map mid-iteration.
            synchronized (mCachedTileMap) {
                Set<String> keys = mCachedTileMap.keySet();
                for (String key : keys) {
                    SurfaceTileItem mTileItem = mCachedTileMap.get(key);
                    mTileItem.drawPath(canvas);
                }
            }
        }
    }

    private void drawText(Canvas canvas) {
        if(mCachedTileMap != null) {
            synchronized (mCachedTileMap) {
                Set<String> keys = mCachedTileMap.keySet();
                for (String key : keys) {
                    SurfaceTileItem mTileItem = mCachedTileMap.get(key);
                    mTileItem.drawText(canvas);
                }
            }
        }
    }

    private void updateProperties(double c_time) {
        if (mMapView.pose == null || mMapView.pose.getCameraLocation() == null)
            return;
    }

    public void notifiedSurfaceChanged() {
        // Rebuilds the whole grid from the current pose, but only if the first pose has already
        // built it.
        if(isInitialed) {
            initCachedTileMap();
            isInitialed = true;
        }
    }

    @Override
    public void notifiedPostChanged(MapPose pose) {
        // Stored, but the grid builders read mMapView.pose rather than this argument, so the
        // view's pose must already carry a camera location.
        mPose = pose;
        if(!isInitialed){
            // The first pose builds every tile; later poses only reconcile the grid.
            initCachedTileMap();
            isInitialed = true;
        }else {
            restCachedTileMap();
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    @Override
    public boolean getVisible() {
        return visible;
    }

    public void setRoutePath(Path path) {
        mRoutePath = path;
    }

    private void initCachedTileMap(){
        // Visible bounds: half the screen height and width, converted to degrees, on each side of
        // the camera.
        double top = mMapView.pose.getCameraLocation().latitude + mMapView.pose.screenDistance2LatLngDistance(mMapView.getHeight()/2);
        double bottom = mMapView.pose.getCameraLocation().latitude - mMapView.pose.screenDistance2LatLngDistance(mMapView.getHeight()/2);
        double left = mMapView.pose.getCameraLocation().longitude - mMapView.pose.screenDistance2LatLngDistance(mMapView.getWidth()/2);
        double right = mMapView.pose.getCameraLocation().longitude + mMapView.pose.screenDistance2LatLngDistance(mMapView.getWidth()/2);
        // Corners are snapped to tile centres so that grid points line up between calls and their
        // keys match.
        LatLng bottomLeft = Global.getLatlngRound(getTileStructureCenter(bottom,left));
        LatLng topRight = Global.getLatlngRound(getTileStructureCenter(top,right));
        Log.d(TAG, "top:" + topRight.latitude +
                        " , bottom:" + bottomLeft.latitude +
                        ", left:" + bottomLeft.longitude +
                        ", right:" + topRight.longitude
        );
        HashMap<String, SurfaceTileItem> tmpMap = new HashMap<String, SurfaceTileItem>();
        // Steps one tile width at a time, from one tile beyond the lower-left corner to one beyond
        // the upper-right, adding a ring of margin: corners one tile apart vertically and two
        // apart horizontally give 4 rows of 5 tiles.
        for(double latitude = bottomLeft.latitude - Global.TILE_LATLNG_WIDTH; latitude <= topRight.latitude + Global.TILE_LATLNG_WIDTH ; latitude +=Global.TILE_LATLNG_WIDTH){
            for(double longitude= bottomLeft.longitude - Global.TILE_LATLNG_WIDTH ; longitude <= topRight.longitude + Global.TILE_LATLNG_WIDTH; longitude +=Global.TILE_LATLNG_WIDTH){
                final SurfaceTileItem mTileItem = new SurfaceTileItem(mMapView);
                LatLng centrePoint = new LatLng(latitude,longitude);
                mTileItem.setCentrePoint(centrePoint);
                MapRegion tileRegion = getRegion(centrePoint);
                mTileItem.setRegion(tileRegion);
                // Tiles are created, loaded and keyed into a temporary map without holding the
                // lock.
                mTileItem.loadData();
                String key = getCachedTileKey(latitude,longitude);
                tmpMap.put(key, mTileItem);
            }
        }
        // Cleared and refilled in one locked step, so a draw sees either the old grid or the new
        // one and never a partial map.
        synchronized (mCachedTileMap) {
            mCachedTileMap.clear();
            mCachedTileMap.putAll(tmpMap);
        }
    }
    private String getCachedTileKey(double latitude,double longitude){
        // Six decimals absorb the drift from repeatedly adding the tile width, so a centre reached
        // on different calls gives the same key; for example, 1.002 and 1.0020000000001 both
        // become 1.002000.
        String latKey = String.format("%1$.6f", latitude);
        String lngKey = String.format("%1$.6f", longitude);
        String key = latKey + "," + lngKey;
        return key;
    }
    private void restCachedTileMap(){
        double top = mMapView.pose.getCameraLocation().latitude + mMapView.pose.screenDistance2LatLngDistance(mMapView.getHeight()/2);
        double bottom = mMapView.pose.getCameraLocation().latitude - mMapView.pose.screenDistance2LatLngDistance(mMapView.getHeight()/2);
        double left = mMapView.pose.getCameraLocation().longitude - mMapView.pose.screenDistance2LatLngDistance(mMapView.getWidth()/2);
        double right = mMapView.pose.getCameraLocation().longitude + mMapView.pose.screenDistance2LatLngDistance(mMapView.getWidth()/2);
        LatLng bottomLeft = Global.getLatlngRound(getTileStructureCenter(bottom,left));
        LatLng topRight = Global.getLatlngRound(getTileStructureCenter(top,right));
        Log.d(TAG, "top:" + topRight.latitude +
                        " , bottom:" + bottomLeft.latitude +
                        ", left:" + bottomLeft.longitude +
                        ", right:" + topRight.longitude
        );
        // Every key of the new grid is collected so that tiles outside it can be evicted
        // afterwards.
        List<String> keyList = new ArrayList<String>();
        HashMap<String, SurfaceTileItem> tmpMap = new HashMap<String, SurfaceTileItem>();
        for(double latitude = bottomLeft.latitude - Global.TILE_LATLNG_WIDTH; latitude <= topRight.latitude + Global.TILE_LATLNG_WIDTH ; latitude +=Global.TILE_LATLNG_WIDTH){
            for(double longitude= bottomLeft.longitude - Global.TILE_LATLNG_WIDTH ; longitude <= topRight.longitude + Global.TILE_LATLNG_WIDTH; longitude +=Global.TILE_LATLNG_WIDTH){
                String key = getCachedTileKey(latitude,longitude);
                keyList.add(key);
                // Cached tiles are reused as they are; only cells newly entering the grid are
                // created and loaded.
                if(!mCachedTileMap.containsKey(key)) {
                    final SurfaceTileItem mTileItem = new SurfaceTileItem(mMapView);
                    LatLng centrePoint = new LatLng(latitude, longitude);
                    mTileItem.setCentrePoint(centrePoint);
                    MapRegion tileRegion = getRegion(centrePoint);
                    mTileItem.setRegion(tileRegion);
                    mTileItem.loadData();
                    tmpMap.put(getCachedTileKey(latitude, longitude), mTileItem);
                }

            }
        }
        synchronized (mCachedTileMap) {
            // New tiles are added before eviction, and both happen under the lock; any key not in
            // keyList belongs to a cell that left the grid and is removed through the iterator,
            // which avoids a ConcurrentModificationException.
            mCachedTileMap.putAll(tmpMap);
            Iterator<Map.Entry<String, SurfaceTileItem>> it = mCachedTileMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, SurfaceTileItem> item = it.next();
                if (!keyList.contains(item.getKey())) {
                    it.remove();
                }
            }
        }
    }

    public LatLng getTileStructureCenter(double latitude, double longitude){
        // Floors to a multiple of the tile width, then adds 0.002. The double modulo keeps the
        // remainder non-negative for negative coordinates: with a width of 0.004, -0.001 % 0.004
        // is -0.001; adding 0.004 and taking % again gives 0.003, so the floor is -0.004 and the
        // result is -0.002.
        double latitude_round = latitude - ((latitude % Global.TILE_LATLNG_WIDTH + Global.TILE_LATLNG_WIDTH) % Global.TILE_LATLNG_WIDTH) + 0.002;
        double longitude_round = longitude - ((longitude % Global.TILE_LATLNG_WIDTH + Global.TILE_LATLNG_WIDTH) % Global.TILE_LATLNG_WIDTH) + 0.002;
        return new LatLng(latitude_round, longitude_round);
    }
    /**
     * Same as above, for the current camera location, which the pose must have.
     */
    public LatLng getTileStructureCenter(){
        return getTileStructureCenter(mMapView.pose.getCameraLocation().latitude, mMapView.pose.getCameraLocation().longitude);
    }

    /**
     * Slots around the pose's tile centre: 0 is the centre and 1 is one tile north, then clockwise
     * 2 north-east, 3 east, 4 south-east, 5 south, 6 south-west, 7 west, 8 north-west; any other
     * index falls back to the centre.
     */
    public LatLng getCentrePointOfTile(int idx) {
        LatLng centrePoint;
        switch (idx) {
            case 1:
                centrePoint = new LatLng(mMapView.pose.getTileStructureCenter().latitude
                        + Global.TILE_LATLNG_WIDTH,
                        mMapView.pose.getTileStructureCenter().longitude);
                break;
            case 2:
                centrePoint = new LatLng(mMapView.pose.getTileStructureCenter().latitude
                        + Global.TILE_LATLNG_WIDTH,
                        mMapView.pose.getTileStructureCenter().longitude
                                + Global.TILE_LATLNG_WIDTH);
                break;
            case 3:
                centrePoint = new LatLng(mMapView.pose.getTileStructureCenter().latitude,
                        mMapView.pose.getTileStructureCenter().longitude
                                + Global.TILE_LATLNG_WIDTH);
                break;
            case 4:
                centrePoint = new LatLng(mMapView.pose.getTileStructureCenter().latitude
                        - Global.TILE_LATLNG_WIDTH,
                        mMapView.pose.getTileStructureCenter().longitude
                                + Global.TILE_LATLNG_WIDTH);
                break;
            case 5:
                centrePoint = new LatLng(mMapView.pose.getTileStructureCenter().latitude
                        - Global.TILE_LATLNG_WIDTH,
                        mMapView.pose.getTileStructureCenter().longitude);
                break;
            case 6:
                centrePoint = new LatLng(mMapView.pose.getTileStructureCenter().latitude
                        - Global.TILE_LATLNG_WIDTH,
                        mMapView.pose.getTileStructureCenter().longitude
                                - Global.TILE_LATLNG_WIDTH);
                break;
            case 7:
                centrePoint = new LatLng(mMapView.pose.getTileStructureCenter().latitude,
                        mMapView.pose.getTileStructureCenter().longitude
                                - Global.TILE_LATLNG_WIDTH);
                break;
            case 8:
                centrePoint = new LatLng(mMapView.pose.getTileStructureCenter().latitude
                        + Global.TILE_LATLNG_WIDTH,
                        mMapView.pose.getTileStructureCenter().longitude
                                - Global.TILE_LATLNG_WIDTH);
                break;
            case 0:
            default:
                centrePoint = mMapView.pose.getTileStructureCenter();
                break;
        }
        return Global.getLatlngRound(centrePoint);
    }

    /**
     * Returns the first slot whose region contains the camera, or -1 if none does; every slot must
     * already be filled.
     */
    private int pointWithinMatrixNum() {
        for (int i = 0; i < mTileItemMatrix.length; i++) {
            if (mTileItemMatrix[i].getRegion().contains(mMapView.pose.getCameraLocation())) {
                return i;
            }
        }
        return -1;
    }

    private void doRetrieve(final int index, boolean isInitial) {
        // Skipped until the pose has a tile centre to offset from.
        boolean readyToRetrieve = mMapView.pose.getTileStructureCenter() != null;
        if (!readyToRetrieve)
            return;
        LatLng centrePoint = getCentrePointOfTile(index);
        MapRegion tileRegion = getRegion(centrePoint);
        // The slot gets an item with its centre and region at once; the database task's result
        // replaces it when the task finishes.
        mTileItemMatrix[index] = new SurfaceTileItem(mMapView);
        mTileItemMatrix[index].setCentrePoint(centrePoint);
        mTileItemMatrix[index].setRegion(tileRegion);
        RetrievingOSMFromDbTask retreivingOSMFromDbTask = new RetrievingOSMFromDbTask(
                mMapView.getContext(), mTileItemMatrix[index],
                mMapView);
        retreivingOSMFromDbTask.setOnRetrievingOSMFromDbTaskListener(
            new RetrievingOSMFromDbTask.OnRetrievingOSMFromDbTaskListener() {
            @Override
            public void onPreExecute() {
            }
            @Override
            public void onPostExecute(SurfaceTileItem result) {
                mTileItemMatrix[index] = result;
                if (mTileItemMatrix[index].getWayList() == null) {
                    // Not in the local db: queue a download on one of the OSM threads
                    RetrievingOSMThread.OSMRequest request = new RetrievingOSMThread.OSMRequest(centrePoint.latitude,
                            centrePoint.longitude, tileRegion);
                    // Spreads slots over the threads by remainder: slots 0 to 4 go to threads 0 to
                    // 4 and slots 5 to 8 to threads 0 to 3, so slot 7 goes to thread 2.
                    int targetIdx = index%MAX_OSM_THREAD_COUNT;
                    for(int i=0;i<MAX_OSM_THREAD_COUNT;i++){
                        if (targetIdx == i){
                            mRetrievingOsmThread[i].addRequest(request);
                            break;
                        }
                    }
                    Log.d(TAG, "get from rest");
                } else {
                    Log.d(TAG, "get from db");
                }
            }
        });
        retreivingOSMFromDbTask.execute();
    }

    private MapRegion getRegion(LatLng centrePoint) {
        // A box reaching 0.002 degrees on each side of the centre, each edge rounded by
        // Global.getLatlngRound; the constructor takes top, left, bottom and right in that order.
        double top = Global.getLatlngRound(centrePoint.latitude + 0.002);
        double bottom = Global.getLatlngRound(centrePoint.latitude - 0.002);
        double left = Global.getLatlngRound(centrePoint.longitude - 0.002);
        double right = Global.getLatlngRound(centrePoint.longitude + 0.002);
        return new MapRegion(top, left, bottom, right);
    }


    @Override
    public boolean notifiedStyleChanged(MapStyle style) {
        initPaint();
        // Paints are rebuilt first, then each cached tile is notified under the lock; the method
        // always returns false.
        synchronized (mCachedTileMap) {
        Set<String> keys = mCachedTileMap.keySet();
        for (String key : keys) {
            SurfaceTileItem mTileItem = mCachedTileMap.get(key);
            mTileItem.notifyStyleChanged();
        }
        }
        return false;
    }

    @Override
    public void setMapView(SurfaceMapView surfaceMapView) {
        mMapView = surfaceMapView;
        // Every cached tile is pointed at the new view too, under the lock.
        synchronized (mCachedTileMap) {
            Set<String> keys = mCachedTileMap.keySet();
            for (String key : keys) {
                SurfaceTileItem mTileItem = mCachedTileMap.get(key);
                mTileItem.setMapView(surfaceMapView);
            }
        }
    }

}
