package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;

/**
 * Stand-in for Play services' LocationClient of its 2013 API: it hands on to Android's
 * LocationManager (GPS provider, at the request's interval); connect() reports onConnected.
 */
public class LocationClient implements GooglePlayServicesClient {
    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final HashMap<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnected = true;
        mCallbacks.onConnected(new Bundle());
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener platform = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        removeLocationUpdates(listener);
        mListeners.put(listener, platform);
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, platform, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platform = mListeners.remove(listener);
        if (platform != null) {
            locationManager().removeUpdates(platform);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }
}
