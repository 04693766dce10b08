/*
 * Robolectric end-to-end tests of turn-by-turn navigation: starting it from a route preview,
 * guided driving to the arrival, replanning after misses, ending it from the back key, the stop
 * button or the notification, and spoken or played prompts. Before each test the map is set up
 * with a fix, a route to the one "pharmacy" result is previewed, and a local broadcast receiver
 * records every navigation event and message. go taps the Go button and then builds and starts the
 * NavigationService and LocationService from the intents the app sent, and drive advances the
 * clock and feeds fixes. Services built this way are kept in a list so they are destroyed after
 * each test, before the map.
 */
package com.beldelio.holomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.beldelio.holomap.service.LocationService;
import com.beldelio.holomap.service.NavigationService;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;


@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private MapActivity activity;
    private ActivityController<MapActivity> map;
    /**
     * Every service go builds, so the after-test method can destroy them all.
     */
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    /**
     * Event codes in arrival order, with -1 for a broadcast without one; tests check their order
     * with indexOf.
     */
    private final List<Integer> events = new ArrayList<Integer>();
    private final List<String> messages = new ArrayList<String>();

    @Before
    public void routeToThePharmacy() throws Exception {
        Host.freshApp();
        map = Robolectric.buildActivity(MapActivity.class).setup();
        activity = map.get();
        drive(Host.LAT, Host.LNG);
        Host.previewRouteToFirstFound(activity, "pharmacy", 1);
        // Registered after the preview, so only events from the navigation that go starts are
        // recorded.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getIntExtra(NavigationService.EVENT, -1));
                if (intent.hasExtra("message")) {
                    messages.add(intent.getStringExtra("message"));
                }
            }
        }, new IntentFilter(NavigationService.INTENT_NAVI_EVENT));
    }

    /** A fix a second later, as the GPS gives them. */
    @After
    public void endServicesAndMap() {
        // Services are destroyed before the activity is paused, stopped and destroyed.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        map.pause().stop().destroy();
    }

    private void drive(double lat, double lng) throws Exception {
        // Advances the main looper by 1.1 s before each fix, so consecutive fixes are more than a
        // second apart.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Host.simulateFix(activity, lat, lng, 8f);
        Host.idle(50);
    }

    /** The next service the app started of that class (the billing service is bound, too). */
    private Intent nextStarted(Class<?> service) {
        Intent it;
        // Takes started-service intents off the queue, dropping those with no component or of
        // another class; a dropped intent is consumed, and null comes back once the queue is
        // empty.
        do {
            it = shadowOf(activity.getApplication()).getNextStartedService();
        } while (it != null && (it.getComponent() == null || !it.getComponent().getClassName().equals(service.getName())));
        return it;
    }

    private Intent nextStopped() {
        return shadowOf(activity.getApplication()).getNextStoppedService();
    }

    /** Go, as the user taps it; the host then runs the services that the app starts. */
    private ServiceController<NavigationService> go() {
        activity.findViewById(R.id.route_go).performClick();
        Intent navi = nextStarted(NavigationService.class);
        // startCommand(0, 1) delivers the app's own intent with start id 1.
        ServiceController<NavigationService> service = Robolectric.buildService(NavigationService.class, navi).create().startCommand(0, 1);
        services.add(service);
        // Starting navigation must also start the LocationService with ACTION_START.
        Intent listen = nextStarted(LocationService.class);
        assertEquals(LocationService.ACTION_START, listen.getAction());
        services.add(Robolectric.buildService(LocationService.class, listen).create().startCommand(0, 1));
        // Runs what the services posted to the main looper before the test asserts.
        shadowOf(activity.getMainLooper()).idle();
        return service;
    }

    @Test
    public void aDriveAlongTheRouteIsGuidedToTheArrival() throws Exception {
        ServiceController<NavigationService> service = go();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // The foreground notification's first action is the stop action.
        assertEquals(activity.getString(R.string.action_stop), notification.actions[0].title.toString());
        assertEquals(SurfaceMapView.DISPLAY_MODE_NAVIGATION, SurfaceMapView.mMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_navi).getVisibility());
        // Waits until the cache directory holds 4 entries after navigation starts.
        assertTrue(Host.waitFor(() -> activity.getCacheDir().list().length == 4));

        // At this latitude 0.0004 degrees is about 40 m of longitude or 44 m of latitude; the
        // fixes run east, then south, then east again to just past 121.5636.
        for (double lng = 121.5594; lng <= 121.5620; lng += 0.0004) {
            drive(25.0400, lng);
        }
        for (double lat = 25.0396; lat >= 25.0380; lat -= 0.0004) {
            drive(lat, 121.5620);
        }
        for (double lng = 121.5624; lng <= 121.5636; lng += 0.0004) {
            drive(25.0380, lng);
        }
        drive(25.0380, 121.5638);

        // indexOf gives the first of each event, so the check is that the plan comes first and
        // each kind first appears after the one before.
        int plan = events.indexOf(NavigationService.EVENT_PLAN_INITIALED);
        int turn = events.indexOf(NavigationService.EVENT_TURN_NOTIFY_EVENT);
        int step = events.indexOf(NavigationService.EVENT_STEP_CHANGED);
        int arrival = events.indexOf(NavigationService.EVENT_ARRIVAL);
        assertTrue(events.toString() + messages, plan == 0 && plan < turn && turn < step && step < arrival);
        // The first message is the first instruction and the last is the arrival text; after
        // arrival the stop button is hidden, the map is back in normal mode and the service
        // stopped itself.
        assertEquals("Head east on Harbor Road.", messages.get(0));
        assertEquals(activity.getString(R.string.navi_arrived), messages.get(messages.size() - 1));
        assertEquals(View.GONE, activity.findViewById(R.id.stop_navi).getVisibility());
        assertEquals(SurfaceMapView.DISPLAY_MODE_NORMAL, SurfaceMapView.mMode);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void offTheRouteAfterThreeToleratedMissesANewRouteIsPlanned() throws Exception {
        go();
        drive(25.0400, 121.5594);
        // 25.0440 is about 440 m north of the route; three fixes there are tolerated and the
        // fourth leads to a new plan, hence the replan message and a second plan event.
        for (int i = 0; i < 4; i++) {
            drive(25.0440, 121.5640);
        }
        assertTrue(Host.waitFor(() -> messages.contains(activity.getString(R.string.navi_replan))));
        assertEquals(2, java.util.Collections.frequency(events, NavigationService.EVENT_PLAN_INITIALED));
    }

    @Test
    public void theBackKeyOrTheStopButtonAsksAndEndsTheNavigation() throws Exception {
        go();
        activity.onBackPressed();
        Host.idle(0);
        // The back key asks before ending; the negative answer stops no service and leaves the map
        // in navigation mode.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.action_end_navi), shadowOf(asked).getMessage().toString());
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertEquals(null, nextStopped());
        assertEquals(SurfaceMapView.DISPLAY_MODE_NAVIGATION, SurfaceMapView.mMode);

        // The stop button asks the same way; after Host.yes the NavigationService is the one
        // stopped, the map is back in normal mode and the button hidden.
        activity.findViewById(R.id.stop_navi).performClick();
        Host.idle(0);
        Host.yes();
        assertEquals(NavigationService.class.getName(), nextStopped().getComponent().getClassName());
        assertEquals(SurfaceMapView.DISPLAY_MODE_NORMAL, SurfaceMapView.mMode);
        assertEquals(View.GONE, activity.findViewById(R.id.stop_navi).getVisibility());
    }

    @Test
    public void promptsAreSpokenByTheEngineWhenItHasTheLanguage() throws Exception {
        // The language must be made available before go builds the engine, or the prompt would not
        // be spoken.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        go();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the init listener with SUCCESS itself; the last spoken text is checked
        // after a fix and one more second.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        drive(25.0400, 121.5594);
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Head east on Harbor Road.", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void aPromptThatFailsToPlayLeavesTheNextOnesTheirTurn() throws Exception {
        final AtomicInteger sources = new AtomicInteger();
        // the bip (first) plays; the first prompt fails, as a lost stream does; the next ones play
        ShadowMediaPlayer.setMediaInfoProvider(source -> sources.incrementAndGet() == 2 ? null : new ShadowMediaPlayer.MediaInfo(100, 0));
        go();
        for (double lng = 121.5594; lng <= 121.5620; lng += 0.0004) {
            drive(25.0400, lng);
        }
        assertTrue(events.contains(NavigationService.EVENT_TURN_NOTIFY_EVENT));
        // At least a third source must be asked for, so playback went on after the failed prompt.
        assertTrue(Host.waitFor(() -> sources.get() >= 3));
    }

    @Test
    public void theNotificationStopsTheServiceAndItsTapReturnsToTheMap() throws Exception {
        ServiceController<NavigationService> service = go();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The stop action's pending intent is delivered to the running service with start id 2,
        // and the service stops itself.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The notification's tap intent starts a map that shows the stop button and the navigation
        // icon.
        Intent back = shadowOf(notification.contentIntent).getSavedIntents()[0];
        MapActivity reopened = Robolectric.buildActivity(MapActivity.class, back).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.stop_navi).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.notify_navi).getVisibility());
    }
}
