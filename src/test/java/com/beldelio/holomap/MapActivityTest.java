/*
 * Robolectric tests of the map screen's start-up and lifecycle: the stored theme, the GPS fix
 * shown by the arrow and the camera, the offer of location settings when GPS is off, the display
 * toggles kept in preferences, and the state that survives a rotation. Each test begins from
 * Host.freshApp, takes MapActivity through setup, and drives it with simulated fixes and clicks.
 * Several tests then build a second activity to check what the first one stored, and icons are
 * compared by the resource id their drawable was made from, through iconOf.
 */
package com.beldelio.holomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.beldelio.holomap.content.DbHelper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Runs before every test, so no test sees themes, preferences or a last fix left over by
     * another.
     */
    @Before
    public void freshDatabases() throws Exception {
        Host.freshApp();
    }

    /**
     * Asks the Robolectric shadow of the ImageView's drawable for the resource it was inflated
     * from, so an icon can be checked against an R.drawable id; it throws ClassCastException if
     * the view is not an ImageView.
     */
    static int iconOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * setup takes the activity through create, start and resume; idling the host before the fix
     * lets start-up work finish first, and idling again lets the fix reach the map before the
     * caller asserts.
     */
    static MapActivity startWithFix(ActivityController<MapActivity> controller) throws Exception {
        MapActivity activity = controller.setup().get();
        Host.idle(200);
        Host.simulateFix(activity, Host.LAT, Host.LNG, 12f);
        Host.idle(200);
        return activity;
    }

    @Test
    public void startShowsTheStoredTheme() throws Exception {
        // A fresh app has the "neon" style, and its id must already be the theme id in the
        // preferences, so the default is stored as well as shown.
        MapActivity first = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals("neon", first.mMapView.getStyle().name);
        assertEquals(first.mMapView.getStyle().id, ((HolomapApplication) first.getApplication()).getPreferencesHandler().getTHEMEID());
        assertEquals(View.VISIBLE, first.findViewById(R.id.finger).getVisibility());

        // Looks up the row id of the "tron" style by name; storing that id is all a new activity
        // needs to open with the other theme.
        Cursor c = DbHelper.getDb(first).query(DbHelper.MapStyle.TABLE_NAME, new String[] { DbHelper.MapStyle._ID },
                DbHelper.MapStyle._NAME + "=?", new String[] { "tron" }, null, null, null);
        c.moveToFirst();
        ((HolomapApplication) first.getApplication()).getPreferencesHandler().setTHEMEID(c.getLong(0));
        MapActivity second = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals("tron", second.mMapView.getStyle().name);
    }

    @Test
    public void gpsFixMovesArrowAndCameraAndIsShownAgainAtTheNextStart() throws Exception {
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class);
        MapActivity activity = startWithFix(controller);
        LatLng here = new LatLng(Host.LAT, Host.LNG);
        // One fix moves both the arrow and the camera to the fixed position, and the GPS icon
        // changes to ic_gps_4.
        assertEquals(here, activity.mMapView.pose.getArrowLoacation());
        assertEquals(here, activity.mMapView.pose.getCameraLocation());
        assertEquals(R.drawable.ic_gps_4, iconOf(activity.findViewById(R.id.notify_gps)));

        // The first activity is fully destroyed before the second starts, so the arrow position
        // can only come from what was stored at the fix.
        controller.pause().stop().destroy();
        MapActivity again = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Compared within 1e-5 degrees, about a metre, so a stored value that is rounded still
        // passes.
        assertEquals(Host.LAT, again.mMapView.pose.getArrowLoacation().latitude, 1e-5);
        assertEquals(Host.LNG, again.mMapView.pose.getArrowLoacation().longitude, 1e-5);
    }

    @Test
    public void gpsSwitchedOffOffersTheLocationSettings() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled before setup, start-up must show a dialog; its positive
        // button has to launch the system location settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void displayTogglesChangeTheirIconsAndAreKept() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The toggles write to the "holomap.pref" file under the keys ISHUD, ISIMPERIAL and
        // MAXBRIGHT, read back here to prove each click is persisted.
        SharedPreferences pref = activity.getSharedPreferences("holomap.pref", Context.MODE_PRIVATE);

        activity.findViewById(R.id.hud).performClick();
        assertEquals(R.drawable.ic_hud_blue, iconOf(activity.findViewById(R.id.hud)));
        assertTrue(activity.mMapView.isHud());
        assertTrue(pref.getBoolean("ISHUD", false));

        activity.findViewById(R.id.mph).performClick();
        assertEquals(R.drawable.ic_mph, iconOf(activity.findViewById(R.id.mph)));
        assertTrue(pref.getBoolean("ISIMPERIAL", false));

        // Maximum brightness is on by default: the icon is blue and the window brightness is 1;
        // one click turns it off and stores false.
        assertEquals(R.drawable.ic_light_blue, iconOf(activity.findViewById(R.id.light)));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        activity.findViewById(R.id.light).performClick();
        assertEquals(R.drawable.ic_light, iconOf(activity.findViewById(R.id.light)));
        assertFalse(pref.getBoolean("MAXBRIGHT", true));

        // A new activity shows the hud and mph icons from the stored values, not the defaults.
        MapActivity again = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals(R.drawable.ic_hud_blue, iconOf(again.findViewById(R.id.hud)));
        assertEquals(R.drawable.ic_mph, iconOf(again.findViewById(R.id.mph)));
    }

    @Test
    public void turningTheDeviceKeepsSearchResultsAndRoute() throws Exception {
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class);
        final MapActivity activity = startWithFix(controller);
        // Searches "cafe" and previews a route to the first of its 2 results; "library" is then
        // only typed, never searched, so the rotated screen must keep both the typed text and the
        // older cafe results.
        Host.previewRouteToFirstFound(activity, "cafe", 2);
        ((EditText) activity.findViewById(R.id.search)).setText("library");

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change recreates the activity, which is why the new instance must differ
        // from the old one.
        MapActivity turned = controller.configurationChange(landscape).get();

        assertTrue(turned != activity);
        assertEquals("library", ((EditText) turned.findViewById(R.id.search)).getText().toString());
        assertEquals(2, ((ListView) turned.findViewById(R.id.resultlist)).getAdapter().getCount());
        assertEquals(View.VISIBLE, turned.findViewById(R.id.route_info).getVisibility());
        assertEquals("Harbor Road", ((TextView) turned.findViewById(R.id.route_from)).getText().toString());
    }
}
