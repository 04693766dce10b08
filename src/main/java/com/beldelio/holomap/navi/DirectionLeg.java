package com.beldelio.holomap.navi;

import java.util.ArrayList;

/** The route between two waypoints: its length in metres and its steps. */
public class DirectionLeg {
    public double _totalDistance;
    public ArrayList<DirectionStep> _stepList = new ArrayList<DirectionStep>();
}
