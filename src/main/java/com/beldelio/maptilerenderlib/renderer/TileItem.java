package com.beldelio.maptilerenderlib.renderer;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.content.MapRegion;
import com.beldelio.maptilerenderlib.content.OsmXmlParser;
import com.beldelio.maptilerenderlib.views.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This file represents a single MapTile. All the data needed for rendering the tile is contained
 * by this class, as well as methods for drawing the data to the canvas.
 *
 */
@TargetApi(17)
public class TileItem
{
    private LatLng centrePoint; // The point in the centre of the tile.
    private MapRegion region; // The region that this tile spans.
    private ArrayList<OsmXmlParser.OsmWay> wayList; // data for this tile from database
    private ArrayList<Path> path; // processed data for this tile. Ready for drawing onto canvas.
    private Paint mStreetPaint; // Paint used to draw streets on the map.
    private TextPaint mTextPaint; // Paint used to write street names on the map.
    private Path mRegionPath;
    private MapView mParent; // The map view that is calling the tile, used to determine colour of paints.

    /**
     * Constructor
     * @param parent map view that owns this tile
     */
    public TileItem(MapView parent)
    {
        mParent = parent;
        initPaint();
    }

    private void initPaint()
    {
        mStreetPaint = new Paint();
        mStreetPaint.setAntiAlias(true);
        mStreetPaint.setColor(mParent.getMainColor());

        mStreetPaint.setStrokeMiter(2f);
        mStreetPaint.setHinting(Paint.HINTING_ON);
        mStreetPaint.setStrokeWidth(20f);
        mStreetPaint.setStyle(Paint.Style.STROKE);
        mStreetPaint.setStrokeCap(Paint.Cap.ROUND);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(20);
        mTextPaint.setColor(mParent.getTextColor());
        mTextPaint.setTextLocale(Locale.getDefault());
        mTextPaint.setShadowLayer(10, 0, 0, Color.BLACK);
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

    public void drawPath(Canvas canvas, MapView view) {
            for (int i = 0; i < path.size(); i++) {
                Path p = path.get(i);
                final String highway = wayList.get(i).highway;
                if (highway.equals("path") || highway.equals("footway") || highway.equals("bridleway") ||
                        highway.equals("living_street") || highway.equals("pedestrian")) {
                    continue;
                } else if (highway.equals("primary")) {
                    mStreetPaint.setStrokeWidth(2f);
                    if (p != null)
                        canvas.drawPath(p, mStreetPaint);
                } else if (highway.equals("motorway") || highway.equals("trunk")) {
                    mStreetPaint.setStrokeWidth(2f);
                    if (p != null)
                        canvas.drawPath(p, mStreetPaint);
                } else {
                    mStreetPaint.setStrokeWidth(2f);
                    if (p != null)
                        canvas.drawPath(p, mStreetPaint);
                }
            }
    }
        public void drawText (Canvas canvas, MapView view){
            HashMap<String, Boolean> isRoadDrawedHashMap = new HashMap<String, Boolean>();
            for (int i = 0; i < path.size(); i++) {
                Path p = path.get(i);
                final String highway = wayList.get(i).highway;
                final String name = wayList.get(i).name;
                if (p != null && !highway.equals("") &&
                        !isRoadDrawedHashMap.containsKey(name)) {
                    if (highway.equals("path") || highway.equals("footway") || highway.equals("bridleway") ||
                            highway.equals("living_street") || highway.equals("pedestrian")) {
                        continue;
                    }
                    canvas.drawTextOnPath(name, p,
                            30, 10, mTextPaint);
                    isRoadDrawedHashMap.put(name, true);

                }
            }
        }
}
