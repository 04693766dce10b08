/*
 * Runs a nearby-place search off the main thread for a keyword around a point, ranked by distance,
 * and turns the JSON results into Place objects. doInBackground records the outcome in mState.
 * onPostExecute passes the list and that state to the listener together, so the listener must
 * check the state to tell a failure from an empty result.
 */
package com.beldelio.holomap.loader;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.content.Global;
import com.beldelio.utiltools.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Asks the place-search service for the places that match a word, nearest to a point first. */
public class PlaceSearchTask extends AsyncTask<Void, Void, List<Place>> {
    public static final String URL = "http://maps.googleapis.com/maps/api/place/nearbysearch/json";

    /**
     * OK means at least one place; QUERY_FAIL means the request returned no body; NO_DATA means
     * the answer parsed but listed no places; UNKNOWN_FAIL means parsing threw.
     */
    public static final int STATE_OK = 1;
    public static final int STATE_QUERY_FAIL = 2;
    public static final int STATE_NO_DATA = 3;
    public static final int STATE_UNKNOWN_FAIL = 4;

    public interface OnPlaceSearchListener {
        public void onPostExecute(List result, int state);
    }

    private String mKey;
    private LatLng mLocation;
    private OnPlaceSearchListener mListener;
    /**
     * Written on the worker thread and read in onPostExecute, which runs only after doInBackground
     * has returned.
     */
    private int mState = STATE_OK;

    public PlaceSearchTask(String key, LatLng location, OnPlaceSearchListener listener) {
        mKey = key;
        mLocation = location;
        mListener = listener;
    }

    @Override
    protected List<Place> doInBackground(Void... params) {
        Uri uri = Uri.parse(HttpRequest.redirect(URL)).buildUpon()
                .appendQueryParameter("location", mLocation.latitude + "," + mLocation.longitude)
                .appendQueryParameter("rankby", "distance")
                .appendQueryParameter("keyword", mKey)
                .appendQueryParameter("sensor", "true")
                .build();
        String result = HttpRequest.sendHttpGet(uri, Global.getHttpClient());
        // An empty or null body counts as a failed request, and the listener gets null with
        // QUERY_FAIL.
        if (TextUtils.isEmpty(result)) {
            mState = STATE_QUERY_FAIL;
            return null;
        }
        try {
            ArrayList<Place> list = new ArrayList<Place>();
            JSONArray results = new JSONObject(result).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                JSONObject location = item.getJSONObject("geometry").getJSONObject("location");
                Place place = new Place();
                place.name = item.getString("name");
                // A missing vicinity becomes an empty string, but a missing name or coordinate
                // throws and fails the whole search, not just that place.
                place.vicinity = item.optString("vicinity");
                place.location = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                list.add(place);
            }
            mState = list.isEmpty() ? STATE_NO_DATA : STATE_OK;
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            mState = STATE_UNKNOWN_FAIL;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Place> result) {
        mListener.onPostExecute(result, mState);
    }
}
