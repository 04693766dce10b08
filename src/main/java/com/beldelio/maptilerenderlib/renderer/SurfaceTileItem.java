package com.beldelio.maptilerenderlib.renderer;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.content.MapRegion;
import com.beldelio.maptilerenderlib.content.OsmXmlParser;
import com.beldelio.maptilerenderlib.loader.RetrievingOSMFromDbTask;
import com.beldelio.maptilerenderlib.loader.RetrievingOSMThread;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This file represents a single MapTile. All the data needed for rendering the tile is contained
 * by this class, as well as methods for drawing the data to the canvas.
 *
 */
@SuppressLint("NewApi")
public class SurfaceTileItem
{
    private static final String TAG = "SurfaceTileItem";
    public LatLng centrePoint; // The point in the centre of the tile.
    private MapRegion region; // The region that this tile spans.
    private ArrayList<OsmXmlParser.OsmWay> wayList; // data for this tile from database
    public ArrayList<Path> path; // processed data for this tile. Ready for drawing onto canvas.
    private Paint mInfoPaint; // Paint used to draw debug circles representing the state of the tile. If for some reason a tile is not displaying information, this can be used to visually display the state of the tile.
    private Paint mStreetPaint; // Paint used to draw streets on the map.
    private Paint mBuildingPaint; // Paint used to draw buildings on the map.
    private TextPaint mTextPaint; // Paint used to write street names on the map.
    private MapStyle mStyle;
    private Path mLoadingPath;

    // Data request and loading status information
    private int isLoading = LOADINGSTATE_IDLE;
    private static final int LOADINGSTATE_IDLE = 0;
    private static final int LOADINGSTATE_FROMDB = 1;
    private static final int LOADINGSTATE_FROMWEB = 2;

    // Map View and configuration information
    private SurfaceMapView mMapView;

    public SurfaceTileItem(SurfaceMapView view)
    {
        mMapView = view;
        initPaint();
    }
    private void initPaint()
    {
        mInfoPaint = new Paint();
        mInfoPaint.setAntiAlias(true);
        mInfoPaint.setColor(Color.GREEN);
        mInfoPaint.setStyle(Paint.Style.STROKE);
        mInfoPaint.setStrokeWidth(2.0f);
        mInfoPaint.setStrokeCap(Paint.Cap.ROUND);

        mStreetPaint = new Paint();
        mStreetPaint.setAntiAlias(true);
        mStreetPaint.setColor(mMapView.getStyle().streetColor);
        mBuildingPaint = new Paint();
        mBuildingPaint.setAntiAlias(true);
        mBuildingPaint.setColor(mMapView.getStyle().areaColor);
        mBuildingPaint.setStyle(Paint.Style.FILL);

        mStreetPaint.setStrokeMiter(2f);
        mStreetPaint.setHinting(Paint.HINTING_ON);
        mStreetPaint.setStrokeWidth(20f);
        mStreetPaint.setStyle(Paint.Style.STROKE);
        mStreetPaint.setStrokeCap(Paint.Cap.ROUND);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(20);
        mTextPaint.setColor(mMapView.getStyle().textColor);
    }
    /**
     * Loads the tile data from the database, or requests it from the web if the database has none.
     */
    public void loadData()
    {
        /*1.If there is no data from the database then load it from the database and paste to this object*/
        if(wayList == null && isLoading != LOADINGSTATE_FROMDB)
        {
            RetrievingOSMFromDbTask task = new RetrievingOSMFromDbTask(mMapView.getContext(), this,mMapView);
            task.setOnRetrievingOSMFromDbTaskListener(new RetrievingOSMFromDbTask.OnRetrievingOSMFromDbTaskListener(){

                @Override
                public void onPreExecute() {
                  isLoading = LOADINGSTATE_FROMDB;
                }

                @Override
                public void onPostExecute(SurfaceTileItem result)
                {
                    /*1-2.If the DB load fail then request the data from the web */
                    if(result != null && result.getWayList() != null)
                    {
                        isLoading = LOADINGSTATE_IDLE;
                        wayList = result.wayList;
                        path = result.path;
                    }
                    else
                    {
                        /*1-3.Queue an OSM request on the map view*/
                        RetrievingOSMThread.OSMRequest OsmReq = new RetrievingOSMThread.OSMRequest(centrePoint.latitude, centrePoint.longitude, region);
                        mMapView.addOsmRequest(OsmReq);
                        isLoading = LOADINGSTATE_FROMWEB;
                    }
                }
            });
            task.execute();
        }
    }
    public MapRegion getRegion() {
        return region;
    }

    public void setRegion(MapRegion region) {
        this.region = region;
    }

    public LatLng getCentrePoint() {
        return centrePoint;
    }

    public void setCentrePoint(LatLng centrePoint) {
        this.centrePoint = centrePoint;
    }

    public ArrayList<OsmXmlParser.OsmWay> getWayList() {
        return wayList;
    }

    public void setWayList(ArrayList<OsmXmlParser.OsmWay> wayList) {
        this.wayList = wayList;
    }

    public ArrayList<Path> getPath() {
        return path;
    }

    public void setPath(ArrayList<Path> path) {
        this.path = path;
    }

    public void drawPath(Canvas canvas)
    {
        if(path == null)
        {
            if(isLoading == LOADINGSTATE_IDLE)
                mInfoPaint.setColor(Color.BLUE);
            else if(isLoading == LOADINGSTATE_FROMDB)
                mInfoPaint.setColor(Color.YELLOW);
            else if(isLoading == LOADINGSTATE_FROMWEB)
                mInfoPaint.setColor(Color.RED);

            if(isLoading == LOADINGSTATE_FROMWEB)
                loadData();

            canvas.drawCircle(mMapView.pose.latlng2Screen(centrePoint).x,mMapView.pose.latlng2Screen(centrePoint).y,30, mInfoPaint);
        } else {
            for (int i = 0; i < path.size(); i++) {
                Path p = path.get(i);
                OsmXmlParser.OsmWay osmWay = wayList.get(i);
                final String highway = osmWay.highway;
                if (highway.equals("path") || highway.equals("bridleway") || highway.equals("living_street") || highway.equals("service")) {
                    mStreetPaint.setStrokeWidth(2f);
                    if (p != null) {
                        if(osmWay.isBuilding)
                            canvas.drawPath(p,mBuildingPaint);
                        else
                            canvas.drawPath(p, mStreetPaint);
                    }
                } else if (highway.equals("motorway") || highway.equals("trunk") ||
                        highway.equals("primary") || highway.equals("tertiary") ||
                        highway.equals("secondary") || highway.equals("unclassified") ||
                        highway.equals("residential")) {
                    mStreetPaint.setStrokeWidth(4f);
                    if (p != null) {
                        if(osmWay.isBuilding)
                            canvas.drawPath(p,mBuildingPaint);
                        else
                            canvas.drawPath(p, mStreetPaint);
                    }
                } else {
                    mStreetPaint.setStrokeWidth(2f);
                    if(p != null && osmWay.isBuilding)
                        canvas.drawPath(p,mBuildingPaint);
                }
            }
        }
    }
    public void drawText(Canvas canvas) {
        if(path != null) {
            HashMap<String, Boolean> isRoadDrawedHashMap = new HashMap<String, Boolean>();
            for (int i = 0; i < path.size(); i++) {
                Path p = path.get(i);
                final String highway = wayList.get(i).highway;
                final String name = wayList.get(i).name;
                if (p != null && !highway.equals("") &&
                        !isRoadDrawedHashMap.containsKey(name)) {
                    if (highway.equals("primary")
                            || highway.equals("tertiary")
                            || highway.equals("motorway")
                            || highway.equals("trunk")
                            || highway.equals("secondary")
                            || (highway.equals("living_street") && mMapView.pose.getScalefactor() > 1.4)
                            || (highway.equals("service") && mMapView.pose.getScalefactor() > 1.3)
                            ) {
                        canvas.drawTextOnPath(name, p,
                                30, 10, mTextPaint);
                        isRoadDrawedHashMap.put(name, true);
                    }
                }
            }
        }
    }



    public void notifyStyleChanged()
    {
        initPaint();
    }

    public void setMapView(SurfaceMapView surfaceMapView)
    {
        mMapView = surfaceMapView;
    }
}
