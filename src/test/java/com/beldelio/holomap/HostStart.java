package com.beldelio.holomap;


import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.beldelio.maptilerenderlib.content.MapTileRenderLibDbHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start, the way its host starts it (README: mvn test -Pstart): Robolectric launches
 * the manifest's launcher activity; this plays the host's part and no more: a display surface for
 * the map, a GPS fix near the map data, and one frame of the screen written to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DisplaySurface.class, qualifiers = "w400dp-h640dp")
public class HostStart {
    @Test
    public void start() throws Exception {
        String server = StubServer.startForApp();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        Host.idle(500);
        DisplaySurface.create(activity.mMapView);
        Host.simulateFix(activity, Host.LAT, Host.LNG, 8f);
        Host.idle(6000);

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        // the surface shows through its window: the map frame, then the views above it
        Bitmap map = DisplaySurface.lastFrame(activity.mMapView);
        ViewGroup container = (ViewGroup) activity.mMapView.getParent();
        for (int i = container.indexOfChild(activity.mMapView); map != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            int[] at = new int[2];
            child.getLocationInWindow(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            if (child == activity.mMapView) {
                canvas.drawBitmap(map, 0, 0, null);
            } else if (child.getVisibility() == View.VISIBLE) {
                child.draw(canvas);
            }
            canvas.restore();
        }
        File png = new File("target/holomap-start.png");
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        long tiles = android.database.DatabaseUtils.queryNumEntries(MapTileRenderLibDbHelper.getDb(activity),
                MapTileRenderLibDbHelper.TABLE_MAP_TILE);
        System.out.println("Holomap started (services on " + server + ")");
        System.out.println("  screen: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        System.out.println("  theme: " + activity.mMapView.getStyle().name + ", my location: "
                + activity.mMapView.pose.getArrowLoacation() + ", map tiles stored: " + tiles);
        System.out.println("  map frame drawn: " + (map != null) + ", finger button shown: "
                + (activity.findViewById(R.id.finger).getVisibility() == View.VISIBLE));
    }
}
