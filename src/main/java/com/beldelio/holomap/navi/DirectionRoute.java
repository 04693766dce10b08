/*
 * Holds a navigation plan parsed from the routing service's JSON. setJson reads the first route:
 * its shape goes into mOverviewPolyline, and each leg gets its length and one step per maneuver,
 * holding the instruction and the maneuver's shape. Each maneuver's position goes into
 * mTurnPoints, a single flat list across all legs. setJson leaves the other fields untouched.
 */
package com.beldelio.holomap.navi;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The navigation plan read from the routing service's answer, and where the driver is on it. */
public class DirectionRoute {
    public LatLng mFrom;
    public String mOriJsonString;
    public ArrayList<LatLng> mWayPointList = new ArrayList<LatLng>();
    public ArrayList<DirectionLeg> mLegList = new ArrayList<DirectionLeg>();
    public int mCurrentLeg = 0;
    public int mCurrentStep = 0;
    public int mCurrentRPoint = 0;
    public LatLng mCurrentPerpenPoint;
    public ArrayList<LatLng> mOverviewPolyline = new ArrayList<LatLng>();
    public ArrayList<LatLng> mTurnPoints = new ArrayList<LatLng>();

    public void setJson(String json) throws JSONException {
        JSONObject route = new JSONObject(json).getJSONObject("response").getJSONArray("route").getJSONObject(0);
        mOverviewPolyline = toLatLngList(route.getJSONArray("shape"));
        // These lists are replaced, not appended to, so calling setJson again holds only the new
        // answer.
        mLegList = new ArrayList<DirectionLeg>();
        mTurnPoints = new ArrayList<LatLng>();
        JSONArray legs = route.getJSONArray("leg");
        for (int i = 0; i < legs.length(); i++) {
            JSONObject jLeg = legs.getJSONObject(i);
            DirectionLeg leg = new DirectionLeg();
            leg._totalDistance = jLeg.getDouble("length");
            JSONArray maneuvers = jLeg.getJSONArray("maneuver");
            for (int j = 0; j < maneuvers.length(); j++) {
                JSONObject maneuver = maneuvers.getJSONObject(j);
                JSONObject position = maneuver.getJSONObject("position");
                DirectionStep step = new DirectionStep();
                step.html_instructions = maneuver.getString("instruction");
                step.polyline_list = toLatLngList(maneuver.getJSONArray("shape"));
                leg._stepList.add(step);
                // One turn point per step, in leg-then-step order: with legs of 3 and 4 maneuvers,
                // the second leg's first turn is at index 3.
                mTurnPoints.add(new LatLng(position.getDouble("latitude"), position.getDouble("longitude")));
            }
            mLegList.add(leg);
        }
    }

    private static ArrayList<LatLng> toLatLngList(JSONArray shape) throws JSONException {
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        for (int i = 0; i < shape.length(); i++) {
            // Each entry is a "lat,lng" string, for example "52.5,13.4" gives LatLng(52.5, 13.4).
            // An entry with no comma or a non-number throws an unchecked exception, not a
            // JSONException.
            String[] ll = shape.getString(i).split(",");
            list.add(new LatLng(Double.valueOf(ll[0]), Double.valueOf(ll[1])));
        }
        return list;
    }
}
