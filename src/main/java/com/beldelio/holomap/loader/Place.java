package com.beldelio.holomap.loader;

import com.google.android.gms.maps.model.LatLng;

/** A place found by the place search, or one stored in PLACES. */
public class Place {
    public String name;
    public String vicinity;
    public LatLng location;
    public long db_id = -1;
}
