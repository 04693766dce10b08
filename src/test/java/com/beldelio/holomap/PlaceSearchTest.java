package com.beldelio.holomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelio.holomap.content.DbHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
    /**
     * The server address kept from freshApp, restored in the after-test method.
     */
    private String server;
    private ActivityController<MapActivity> controller;
    private MapActivity activity;

    @Before
    public void startWithFix() throws Exception {
        server = Host.freshApp();
        controller = Robolectric.buildActivity(MapActivity.class);
        activity = controller.setup().get();
    }

    @After
    public void serverBack() {
        // Puts the server back, since tests that simulate a failed query change this property.
        System.setProperty("holomap.server", server);
    }

    private void giveFix() throws Exception {
        Host.simulateFix(activity, Host.LAT, Host.LNG, 8f);
        Host.idle(100);
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    private void search(String word) {
        EditText search = (EditText) activity.findViewById(R.id.search);
        search.setText(word);
        // Sends the keyboard's search action, as a user pressing search would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private boolean toastSays(int id) throws Exception {
        // Waits until the latest toast shows the string with this resource id.
        return Host.waitFor(() -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void searchCafes() throws Exception {
        giveFix();
        search("cafe");
        assertTrue(Host.waitFor(() -> list(R.id.resultlist).getAdapter().getCount() == 2));
    }

    private static void longPress(ListView list, int pos) {
        // Calls the long-click listener directly, with a row view built by the adapter and the
        // position used as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
    }

    @Test
    public void aWordFindsNearbyPlacesWithDistancesMarkersAndHistory() throws Exception {
        searchCafes();
        View first = list(R.id.resultlist).getAdapter().getView(0, null, list(R.id.resultlist));
        assertEquals("Lantern Cafe", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("12 Harbor Road", ((TextView) first.findViewById(R.id.addr)).getText().toString());
        // The first result, Lantern Cafe, is shown about 0.11 km from the fix.
        assertEquals("0.11 km", ((TextView) first.findViewById(R.id.distance)).getText().toString());
        // Once the instance state is saved, the application holds one marker for each of the 2
        // results.
        controller.saveInstanceState(new Bundle());
        assertEquals(2, ((HolomapApplication) activity.getApplication()).mMarkerList.size());

        assertEquals(1, list(R.id.history).getAdapter().getCount());
        assertEquals("cafe", list(R.id.history).getAdapter().getItem(0));
        // Six words are searched in all, yet the history keeps 5 of them.
        for (String word : new String[] { "a", "b", "c", "d", "e" }) {
            search(word);
            Host.idle(0);
        }
        assertEquals(5, list(R.id.history).getAdapter().getCount());
    }

    @Test
    public void aTapOnTheHistorySearchesAgainInMiles() throws Exception {
        activity.findViewById(R.id.mph).performClick();
        searchCafes();
        search("library");
        assertTrue(Host.waitFor(() -> list(R.id.resultlist).getAdapter().getCount() == 1));
        // History position 1 is the earlier "cafe" search, so the newest word is at the top; after
        // the mph toggle its distances end in " mile".
        shadowOf(list(R.id.history)).performItemClick(1);
        assertTrue(Host.waitFor(() -> list(R.id.resultlist).getAdapter().getCount() == 2));
        View first = list(R.id.resultlist).getAdapter().getView(0, null, list(R.id.resultlist));
        assertTrue(((TextView) first.findViewById(R.id.distance)).getText().toString().endsWith(" mile"));
    }

    @Test
    public void aSpokenWordSearchesTheSameWay() throws Exception {
        giveFix();
        activity.findViewById(R.id.mic).performClick();
        // The mic button starts speech recognition, and the recognised words come back as its
        // activity result.
        Intent speech = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> heard = new ArrayList<String>();
        heard.add("bakery");
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertTrue(Host.waitFor(() -> list(R.id.resultlist).getAdapter().getCount() == 1));

        // An empty list of recognised words ends in the no-match toast.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>()));
        assertTrue(toastSays(R.string.error_no_matched_text));

        // Play services' connection resolution comes back with no data, and is no speech
        activity.onActivityResult(9000, Activity.RESULT_OK, null);
    }

    @Test
    public void searchErrorPaths() throws Exception {
        // Searching before any fix fails with the position message.
        search("cafe");
        assertTrue(toastSays(R.string.position_fail));

        giveFix();
        search("");
        // After the position-less "cafe" and the empty word, the history holds one entry.
        assertEquals(1, list(R.id.history).getAdapter().getCount());

        search("nothing-like-it");
        assertTrue(toastSays(R.string.no_data));

        System.setProperty("holomap.server", "http://127.0.0.1:9");
        search("cafe");
        assertTrue(toastSays(R.string.query_fail));
    }

    @Test
    public void aResultIsSavedAsAPlace() throws Exception {
        searchCafes();
        // A long press on the second result, Harbor Cafe, asks to save it; the dialog still shows
        // its name after a rotation.
        longPress(list(R.id.resultlist), 1);
        Host.idle(0);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        Host.idle(0);
        assertEquals("Harbor Cafe", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString());
        Host.yes();
        assertEquals(String.format(activity.getString(R.string.place_saved), "Harbor Cafe"), ShadowToast.getTextOfLatestToast());
        // Confirming stores exactly one row in the Place table.
        assertEquals(1, DatabaseUtils.queryNumEntries(DbHelper.getDb(activity), DbHelper.Place.TABLE_NAME));
    }

    @Test
    public void aResultGetsARoutePreviewThatClosesAndHides() throws Exception {
        searchCafes();
        shadowOf(list(R.id.resultlist)).performItemClick(1);
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.route_info).getVisibility() == View.VISIBLE));
        assertEquals("Harbor Road", ((TextView) activity.findViewById(R.id.route_from)).getText().toString());
        assertEquals("Harbor Road", ((TextView) activity.findViewById(R.id.route_to)).getText().toString());
        // The preview shows the distance in km and the time in minutes, and lists 2 steps.
        assertEquals("0.4 km (0.8 min)", ((TextView) activity.findViewById(R.id.route_duration)).getText().toString());
        assertEquals(2, list(R.id.steplist).getAdapter().getCount());

        activity.findViewById(R.id.route_hide).performClick();
        // After 500 ms the hidden panel has slid right by a positive translation; close removes
        // it.
        Host.idle(500);
        assertTrue(activity.findViewById(R.id.route_info).getTranslationX() > 0);
        activity.findViewById(R.id.route_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.route_info).getVisibility());

        System.setProperty("holomap.server", "http://127.0.0.1:9");
        // With the server unreachable, tapping another result shows the query-failure toast.
        shadowOf(list(R.id.resultlist)).performItemClick(0);
        assertTrue(toastSays(R.string.query_fail));
    }

    @Test
    public void savedPlacesAreListedRoutedToAndDeleted() throws Exception {
        ActivityController<PlaceActivity> places = Robolectric.buildActivity(PlaceActivity.class).setup();
        // With no saved place the empty-list label is shown.
        assertEquals(View.VISIBLE, places.get().findViewById(R.id.no_place).getVisibility());

        DbHelper.insertPlace(activity, "Canal Pharmacy", "40 Canal Street", "40 Canal Street", new LatLng(25.03812, 121.56388));
        places = Robolectric.buildActivity(PlaceActivity.class).setup();
        final ListView listView = (ListView) places.get().findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(View.GONE, places.get().findViewById(R.id.no_place).getVisibility());

        shadowOf(listView).performItemClick(0);
        // Tapping a saved place sets the list screen's result intent with its name.
        Intent picked = shadowOf(places.get()).getResultIntent();
        assertEquals("Canal Pharmacy", picked.getStringExtra("name"));
        giveFix();
        activity.findViewById(R.id.pin).performClick();
        // The pin button starts the place list; returning the picked place previews a route whose
        // end road is Canal Street.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.route_info).getVisibility() == View.VISIBLE));
        assertEquals("Canal Street", ((TextView) activity.findViewById(R.id.route_to)).getText().toString());

        // Deleting the place after the confirmation shows the deleted toast, empties the list and
        // shows the empty label again.
        longPress(listView, 0);
        Host.idle(0);
        Host.yes();
        assertEquals(String.format(activity.getString(R.string.place_killed), "Canal Pharmacy"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, places.get().findViewById(R.id.no_place).getVisibility());
    }
}
