package com.beldelio.holomap.navi;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** One maneuver of a leg: its instruction and the stretch of road up to the next turn. */
public class DirectionStep {
    public String html_instructions;
    public ArrayList<LatLng> polyline_list = new ArrayList<LatLng>();
    public boolean _isStepAlarmShowed = false;
}
