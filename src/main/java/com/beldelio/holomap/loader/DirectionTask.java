/*
 * Requests a fastest car route through an ordered list of waypoints, off the main thread. The
 * constructors fill the waypoint list. doInBackground turns it into numbered query parameters,
 * fetches the JSON and keeps it only if it has a top-level "response". onPostExecute then hands
 * the outcome and the raw text to the listener on the main thread.
 */
package com.beldelio.holomap.loader;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.holomap.HolomapApplication;
import com.beldelio.holomap.R;
import com.beldelio.maptilerenderlib.content.Global;
import com.beldelio.utiltools.http.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/** Asks the routing service for a car route from a point through the waypoints. */
public class DirectionTask extends AsyncTask<Void, Void, String> {
    public static final String URL = "http://route.api.here.com/routing/7.2/calculateroute.json";

    public interface DirectionTaskListener {
        public void onDirectionTaskComplete(Boolean ok, String jsonResult);
    }

    private HolomapApplication mApp;
    private DirectionTaskListener mListener;
    /**
     * The first entry is the start point; the rest are destinations in driving order.
     */
    private ArrayList<LatLng> mWayPoints = new ArrayList<LatLng>();

    public DirectionTask(HolomapApplication app, DirectionTaskListener listener, LatLng from, LatLng to) {
        mApp = app;
        mListener = listener;
        mWayPoints.add(from);
        mWayPoints.add(to);
    }

    /** A new route from the current point through the destinations left from the current leg on. */
    public DirectionTask(HolomapApplication app, DirectionTaskListener listener, LatLng from, int currentLeg, ArrayList<LatLng> destinations) {
        mApp = app;
        mListener = listener;
        mWayPoints.add(from);
        // Drops the legs already driven: with four destinations and currentLeg 1, destinations 1
        // to 3 follow the start point, giving four waypoints. currentLeg must lie between 0 and
        // the list's size.
        mWayPoints.addAll(destinations.subList(currentLeg, destinations.size()));
    }

    @Override
    protected String doInBackground(Void... params) {
        Uri.Builder builder = Uri.parse(HttpRequest.redirect(URL)).buildUpon()
                .appendQueryParameter("app_id", mApp.getString(R.string.here_map_app_id))
                .appendQueryParameter("app_code", mApp.getString(R.string.here_map_app_code));
        for (int i = 0; i < mWayPoints.size(); i++) {
            // Points become waypoint0, waypoint1 and so on, in list order, each written as
            // "geo!lat,lng".
            builder.appendQueryParameter("waypoint" + i, "geo!" + mWayPoints.get(i).latitude + "," + mWayPoints.get(i).longitude);
        }
        builder.appendQueryParameter("mode", "fastest;car")
                .appendQueryParameter("routeAttributes", "shape")
                .appendQueryParameter("maneuverAttributes", "position,shape,length,travelTime");
        String result = HttpRequest.sendHttpGet(builder.build(), Global.getHttpClient());
        try {
            return new JSONObject(result).has("response") ? result : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // ok is true only when the answer was kept; on failure the listener gets false and null.
        mListener.onDirectionTaskComplete(result != null, result);
    }
}
