/*
 * Tests map rendering with real drawing: NATIVE graphics mode makes bitmaps hold actual pixels,
 * and the DisplaySurface shadow keeps the last frame a SurfaceMapView drew. The first test feeds a
 * location fix to MapActivity and waits for a stored tile naming Harbor Road and for the theme's
 * street colour in a frame. It then checks projection, tile centres and heading animation. The
 * second test drives the library MapView directly through tile fetching, drawing, tile reuse on a
 * move and detaching.
 */
package com.beldelio.maptilerenderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.beldelio.holomap.DisplaySurface;
import com.beldelio.holomap.Host;
import com.beldelio.holomap.MapActivity;
import com.beldelio.holomap.R;
import com.beldelio.maptilerenderlib.content.MapTileRenderLibDbHelper;
import com.beldelio.maptilerenderlib.renderer.StreetMapLayer;
import com.beldelio.maptilerenderlib.renderer.TileItem;
import com.beldelio.maptilerenderlib.views.MapView;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DisplaySurface.class)
public class StreetMapTest {

    @Before
    public void freshDatabases() throws Exception {
        Host.freshApp();
    }

    /**
     * Counts tile rows whose stored vector text contains the street name; LIKE with % on both
     * sides matches anywhere in the text.
     */
    static int tilesHolding(Context context, String street) {
        Cursor c = MapTileRenderLibDbHelper.getDb(context).query(MapTileRenderLibDbHelper.TABLE_MAP_TILE,
                new String[] { MapTileRenderLibDbHelper.COL_VECTOR }, MapTileRenderLibDbHelper.COL_VECTOR + " LIKE ?",
                new String[] { "%" + street + "%" }, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Samples every second pixel in each direction for an exact ARGB match, so a one-pixel line on
     * odd coordinates can be missed; a null frame counts as no match.
     */
    static boolean hasColour(Bitmap bitmap, int colour) {
        if (bitmap == null) {
            return false;
        }
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void streetsAroundTheFixAreFetchedStoredAndDrawnInTheThemeColours() throws Exception {
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        final SurfaceMapView mapView = (SurfaceMapView) activity.findViewById(R.id.mapview);
        Host.idle(200);
        DisplaySurface.create(mapView);
        Host.simulateFix(activity, Host.LAT, Host.LNG, 8f);
        assertTrue(Host.waitFor(() -> tilesHolding(activity, "Harbor Road") > 0));
        final int street = mapView.getStyle().streetColor;
        assertTrue(Host.waitFor(() -> hasColour(DisplaySurface.lastFrame(mapView), street)));

        // a point drawn south-east of the camera turns back into the same place
        LatLng southEast = new LatLng(Host.LAT - 0.003, Host.LNG + 0.003);
        // Converting screen to LatLng must undo LatLng to screen within 1e-4 degrees.
        LatLng back = mapView.pose.screen2LatLng(mapView.pose.latlng2Screen(southEast));
        assertEquals(southEast.latitude, back.latitude, 1e-4);
        assertEquals(southEast.longitude, back.longitude, 1e-4);
        // south and west of zero, too, a tile's centre is that of the tile holding the point
        LatLng centre = new StreetMapLayer(mapView, null).getTileStructureCenter(-33.8651, -70.6011);
        assertEquals(-33.8651, centre.latitude, 0.002);
        assertEquals(-70.6011, centre.longitude, 0.002);

        // the map turns the short way round through north
        mapView.setMapHeading(350f);
        // From 350 to 10 the short turn is 20 degrees through 0, so 300 ms later the animated
        // heading must be above 345 or below 10, not on the long way through 180.
        assertTrue(Host.waitFor(() -> Math.abs(mapView.pose.getAniCameraHeading() - 350) < 3));
        mapView.setMapHeading(10f);
        Host.idle(300);
        float heading = mapView.pose.getAniCameraHeading();
        assertTrue("heading " + heading, heading > 345 || heading < 10);
    }

    @Test
    public void libraryMapViewFetchesItsNineTilesAndDrawsThem() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final MapView map = new MapView(host, Robolectric.buildAttributeSet().build(), 0);
        host.setContentView(map);
        Host.idle(100);
        map.setLatLng(new LatLng(Host.LAT, Host.LNG));
        // Nine rows are expected, the tiles named in the test around the point.
        assertTrue(Host.waitFor(() -> DatabaseUtils.queryNumEntries(MapTileRenderLibDbHelper.getDb(host), MapTileRenderLibDbHelper.TABLE_MAP_TILE) == 9));
        View window = host.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Host.idle(200);
        window.draw(new Canvas(frame));
        assertTrue(hasColour(frame, map.getMainColor()));

        // into the north-west tile: the old centre tile becomes the south-east one
        Field matrix = MapView.class.getDeclaredField("mTileItemMatrix");
        matrix.setAccessible(true);
        TileItem oldCentre = ((TileItem[]) matrix.get(map))[0];
        map.setLatLng(new LatLng(Host.LAT + 0.002, Host.LNG - 0.005));
        assertSame(oldCentre, ((TileItem[]) matrix.get(map))[4]);

        // taken off the window, the view stops its road angle animation
        host.setContentView(new View(host));
        assertFalse(map.mDoRoadAngleAnimate);
    }
}
