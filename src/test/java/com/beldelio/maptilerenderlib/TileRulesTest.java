/*
 * Checks three tile-library rules without a map on screen: which OSM ways OsmXmlParser keeps, that
 * inserting a tile at an existing centre replaces its row, and that RetrievingOSMThread queues
 * each tile centre once.
 */
package com.beldelio.maptilerenderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.beldelio.maptilerenderlib.content.MapRegion;
import com.beldelio.maptilerenderlib.content.MapTileRenderLibDbHelper;
import com.beldelio.maptilerenderlib.content.OsmXmlParser;
import com.beldelio.maptilerenderlib.loader.RetrievingOSMThread;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileRulesTest {

    @Test
    public void parserDropsAreasAndKeepsStreetsAndBuildings() throws Exception {
        // Node 1 carries a tag and node 2 is bare; every way below refers to both.
        StringBuilder osm = new StringBuilder("<osm version=\"0.6\"><node id=\"1\" lat=\"25.0\" lon=\"121.0\"><tag k=\"name\" v=\"x\"/></node>"
                + "<node id=\"2\" lat=\"25.001\" lon=\"121.001\"/>");
        String[] dropped = { "landuse", "natural", "waterway", "area", "leisure" };
        // Five ways tagged with area-like keys, each expected to be dropped.
        for (String k : dropped) {
            osm.append("<way id=\"9\"><nd ref=\"1\"/><nd ref=\"2\"/><tag k=\"").append(k).append("\" v=\"yes\"/></way>");
        }
        osm.append("<way id=\"10\"><nd ref=\"1\"/><nd ref=\"2\"/><tag k=\"highway\" v=\"primary\"/><tag k=\"name\" v=\"Harbor Road\"/></way>");
        osm.append("<way id=\"11\"><nd ref=\"2\"/><nd ref=\"1\"/><tag k=\"building\" v=\"yes\"/></way>");
        // A way tagged amenity is kept and also counted as a building.
        osm.append("<way id=\"12\"><nd ref=\"2\"/><nd ref=\"1\"/><tag k=\"amenity\" v=\"school\"/></way></osm>");

        ArrayList<OsmXmlParser.OsmWay> ways = new OsmXmlParser().parse(new ByteArrayInputStream(osm.toString().getBytes("UTF-8")));

        // Of eight ways only highway 10, building 11 and amenity 12 remain, in input order.
        assertEquals(3, ways.size());
        assertEquals("primary", ways.get(0).highway);
        assertEquals("Harbor Road", ways.get(0).name);
        assertFalse(ways.get(0).isBuilding);
        // Node refs resolve to coordinates: way 10's second ref is node 2, at latitude 25.001.
        assertEquals(25.001, ways.get(0).nodeList.get(1).latitude, 0);
        assertTrue(ways.get(1).isBuilding);
        assertTrue(ways.get(2).isBuilding);
    }

    @Test
    public void storingATileAgainUpdatesItsRow() {
        MapTileRenderLibDbHelper.closeDb();
        MapTileRenderLibDbHelper.insertMapTile(RuntimeEnvironment.getApplication(), 25.042, 121.558, "[1]");
        MapTileRenderLibDbHelper.insertMapTile(RuntimeEnvironment.getApplication(), 25.042, 121.558, "[2]");
        Cursor c = MapTileRenderLibDbHelper.getDb(RuntimeEnvironment.getApplication()).query(MapTileRenderLibDbHelper.TABLE_MAP_TILE,
                new String[] { MapTileRenderLibDbHelper.COL_VECTOR }, null, null, null, null, null);
        // Two inserts at the same centre leave one row holding the later vector.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("[2]", c.getString(0));
        c.close();

        // a centre as the tile grid adds it up, with more than six decimals
        MapTileRenderLibDbHelper.insertMapTile(RuntimeEnvironment.getApplication(), 25.046000000000006, 121.558, "[3]");
        MapTileRenderLibDbHelper.insertMapTile(RuntimeEnvironment.getApplication(), 25.046000000000006, 121.558, "[4]");
        assertEquals(2, DatabaseUtils.queryNumEntries(MapTileRenderLibDbHelper.getDb(RuntimeEnvironment.getApplication()), MapTileRenderLibDbHelper.TABLE_MAP_TILE));
    }

    @Test
    public void aTileIsQueuedOnce() {
        RetrievingOSMThread thread = new RetrievingOSMThread(RuntimeEnvironment.getApplication());
        MapRegion region = new MapRegion(25.012, 121.010, 25.008, 121.014);
        // The same centre twice counts once, and 25.014 is a new centre, so the queue holds 2.
        thread.addRequest(new RetrievingOSMThread.OSMRequest(25.01, 121.012, region));
        thread.addRequest(new RetrievingOSMThread.OSMRequest(25.01, 121.012, region));
        thread.addRequest(new RetrievingOSMThread.OSMRequest(25.014, 121.012, region));
        assertEquals(2, thread.getCount());
    }
}
