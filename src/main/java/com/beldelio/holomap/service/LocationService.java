/*
 * A started service that listens to GPS updates, with a one-second minimum interval, and
 * rebroadcasts each fix, status change and provider change inside the app through
 * LocalBroadcastManager. ACTION_START registers the listener once, and ACTION_STOP turns
 * broadcasting off and stops the service, whose onDestroy removes the listener. Broadcasts go out
 * only while the static flag set by notifyBackToApp is on.
 */
package com.beldelio.holomap.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/** Listens to the GPS while navigating and hands each fix and provider change to the app as a local broadcast. */
public class LocationService extends Service {
    public static final String ACTION_START = "startListening";
    public static final String ACTION_STOP = "stopListening";
    private static final long MIN_TIME = 1000; // ms

    /**
     * Static, so it outlives a stop and restart of the service; in this class only ACTION_STOP
     * clears it.
     */
    private static boolean mNotifyApp = false;
    /**
     * Keeps a repeated ACTION_START from registering the listener twice.
     */
    private boolean mListening = false;

    /** Lets the service report back to the app from its next start on. */
    public static void notifyBackToApp() {
        mNotifyApp = true;
    }

    private LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Receivers must register for these exact action strings; the fix travels in the
            // "location" extra.
            Intent it = new Intent("EXTRA_ONLOCATIONCHANGE");
            it.putExtra("location", location);
            cast(it);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            cast(new Intent("EXTRA_ONSTATUSCHANGED").putExtra("status", status));
        }

        @Override
        public void onProviderEnabled(String provider) {
            cast(new Intent("EXTRA_ONPROVIDERENABLED"));
        }

        @Override
        public void onProviderDisabled(String provider) {
            cast(new Intent("EXTRA_ONPROVIDERDISABLEED"));
        }
    };

    private void cast(Intent it) {
        if (mNotifyApp) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A null intent or any other action changes nothing. Because the service is not sticky,
        // the system won't restart it after killing it.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            if (!mListening) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, mListener);
                mListening = true;
            }
        } else if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            mNotifyApp = false;
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
