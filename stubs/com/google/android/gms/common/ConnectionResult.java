package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** Stand-in for Play services' ConnectionResult: the stand-in client never fails, so there is nothing to resolve. */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
