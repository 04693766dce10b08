/*
 * Static helpers shared by the loaders. They build an HTTP client with fixed timeouts, round
 * coordinates to six decimal places, and turn parsed ways into the JSON text that is stored as a
 * tile's vector column.
 */
package com.beldelio.maptilerenderlib.content;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global {
	/**
	 * Milliseconds, applied to both the connection timeout and the socket read timeout.
	 */
	public static final int TIMEOUT = 5000;
	public static final int HTTP_MAX_TRY = 1;
	public static final double TILE_LATLNG_WIDTH = 0.004;
	
	public static DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		return httpClient;
	}
	
    /**
     * Rounds to the sixth decimal with round-half-even: 37.1234567 becomes 37123456.7, rint gives
     * 37123457, and the result is 37.123457.
     */
    public static double getLatlngRound(double f) {
        return Math.rint(f * 1e6) / 1e6;
    }

    public static LatLng getLatlngRound(LatLng o) {
        return new LatLng(Math.rint(o.latitude * 1e6) / 1e6, Math.rint(o.longitude * 1e6) / 1e6);
    }

    /**
     * Each way becomes an object with name, highway, nodeList and isbuilding. nodeList is put as a
     * JSON string, not as a nested array, so readers must fetch it with getString and parse it
     * again.
     */
    public static String wayListToJson(ArrayList<OsmXmlParser.OsmWay> wayList) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject osmway;
        for (OsmXmlParser.OsmWay way : wayList) {
            osmway = new JSONObject();
            osmway.put("name", way.name);
            osmway.put("highway", way.highway);
            osmway.put("nodeList", nodeListToJson(way.nodeList));
            osmway.put("isbuilding", way.isBuilding);
            list.put(osmway);
        }

        return list.toString();
    }

    /**
     * Gives text such as [{"lat":1.5,"lng":2.25}]; an empty list gives [].
     */
    public static String nodeListToJson(ArrayList<LatLng> nodeList) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject obj;
        for (LatLng latlng : nodeList) {
            obj = new JSONObject();
            obj.put("lat", latlng.latitude);
            obj.put("lng", latlng.longitude);
            array.put(obj);
        }
        return array.toString();
    }

}
