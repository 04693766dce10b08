package com.beldelio.holomap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.beldelio.holomap.content.DbHelper;
import com.beldelio.maptilerenderlib.content.MapTileRenderLibDbHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** What the host does for the app in tests and the start: GPS fixes, and the main looper's turns. */
public class Host {
    public static final double LAT = 25.0400;
    public static final double LNG = 121.5590;

    /** A GPS fix at that point, delivered to the app's location listeners. */
    public static void simulateFix(Context context, double lat, double lng, float accuracy) {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(lat, lng, accuracy));
    }

    public static Location fix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /**
     * A fresh start for each test: the app's databases and the support library's broadcast
     * manager are process-wide singletons, which outlive Robolectric's application per test.
     */
    public static String freshApp() throws Exception {
        DbHelper.closeDb();
        MapTileRenderLibDbHelper.closeDb();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return StubServer.startForApp();
    }

    /** Searches a word on the map, expects that many places, and picks the first: its route preview shows. */
    public static void previewRouteToFirstFound(final MapActivity activity, String word, final int found) throws Exception {
        EditText search = (EditText) activity.findViewById(R.id.search);
        search.setText(word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) activity.findViewById(R.id.resultlist);
        assertTrue(waitFor(() -> results.getAdapter().getCount() == found));
        shadowOf(results).performItemClick(0);
        assertTrue(waitFor(() -> activity.findViewById(R.id.route_info).getVisibility() == View.VISIBLE));
    }

    /** Presses yes on the dialog shown last. */
    public static void yes() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Runs the main looper for a while, as the host would while background work lands. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
