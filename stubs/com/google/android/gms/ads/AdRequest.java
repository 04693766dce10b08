package com.google.android.gms.ads;

/** Stand-in for Play services' ad request: no ad service is asked. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
