/*
 * Background task that fills a tile item from the database. It looks up the row stored for the
 * tile's centre, rebuilds the ways from the JSON vector text, and projects each way into a screen
 * Path using the map view's current pose. The item goes to the listener on the UI thread. A
 * listener must be set before execute, because both callbacks call it without a null check.
 */
package com.beldelio.maptilerenderlib.loader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.content.MapTileRenderLibDbHelper;
import com.beldelio.maptilerenderlib.content.OsmXmlParser.OsmWay;
import com.beldelio.maptilerenderlib.renderer.SurfaceTileItem;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievingOSMFromDbTask extends
		AsyncTask<Void, Void, SurfaceTileItem> {
	
	public interface OnRetrievingOSMFromDbTaskListener {
		public void onPreExecute();
		public void onPostExecute(SurfaceTileItem MapResult);
	}
	
	public final String TAG = "RetrievingOSMFromDbTask";
	private Context mContext;
	private SurfaceTileItem mTileItem;
	private SurfaceMapView mMapView;
	
	public boolean isCanceled = false;
	OnRetrievingOSMFromDbTaskListener mListener;
	
	/**
	 * Static lock, so tasks running in parallel issue their queries on the shared connection one
	 * at a time.
	 */
	public static final Object LOCKEDDB_OBJECT = new Object();

	public RetrievingOSMFromDbTask(Context context, SurfaceTileItem tileItem, SurfaceMapView mapView) {
		super();

		this.mContext = context;
		this.mTileItem = tileItem;
		this.mMapView = mapView;
	}
	
	public void setOnRetrievingOSMFromDbTaskListener(OnRetrievingOSMFromDbTaskListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mListener.onPreExecute();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(SurfaceTileItem result) {
		mListener.onPostExecute(result);
		super.onPostExecute(result);
	}

	/**
	 * Any exception, including JSON errors, is printed and turns the result into null, so the
	 * listener must handle null.
	 */
	@Override
	protected SurfaceTileItem doInBackground(Void... params) {
		// get the same StreetMap in db
		SurfaceTileItem c = null;
    	try {
			c = getMapTileFromDb(mTileItem.getCentrePoint().latitude, mTileItem.getCentrePoint().longitude);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return c;
	}
	
	/**
	 * Returns the same item it was given. It is filled only when a row matches the six-decimal
	 * centre, and left unchanged when none does.
	 */
	private SurfaceTileItem getMapTileFromDb(double cenLat, double cenLng) throws JSONException {
		String[] columns = new String[] {
				MapTileRenderLibDbHelper.COL_CEN_LAT, 
				MapTileRenderLibDbHelper.COL_CEN_LNG,
				MapTileRenderLibDbHelper.COL_VECTOR
		};

		String where = MapTileRenderLibDbHelper.COL_CEN_LAT+"=? AND "+MapTileRenderLibDbHelper.COL_CEN_LNG+"=?";
		Cursor c;
		synchronized (LOCKEDDB_OBJECT) {
			c = MapTileRenderLibDbHelper.getDb(mContext).query(MapTileRenderLibDbHelper.TABLE_MAP_TILE,
													columns,
													where,
													new String[] {String.format(Locale.US, "%1$.6f", cenLat), String.format(Locale.US, "%1$.6f", cenLng)},
													null,
													null,
													null);
		}

		if (c.getCount() > 0) {
			c.moveToFirst();
			
			// Index 2 is the vector column, matching its position in the columns array above.
			String jString = c.getString(2);
	    	ArrayList<OsmWay> wayList = getWayListFromJson(jString);

			mTileItem.setWayList(wayList);
			// Paths are built in the same order as the ways, so index i of each list refers to the
			// same way.
			mTileItem.setPath(genPath(wayList));
			
			c.close();
			return mTileItem;
		} else {
			c.close();
			return mTileItem;
		}
	}
	
    /**
     * Reads the format written by Global.wayListToJson. A missing key or a wrong type throws
     * JSONException.
     */
    private ArrayList<OsmWay> getWayListFromJson(String jsonString) throws JSONException{
    	ArrayList<OsmWay> wayList = new ArrayList<OsmWay>();
    	
		JSONArray jArray = new JSONArray(jsonString);
		for(int i=0;i<jArray.length();i++){
		    JSONObject obj = jArray.getJSONObject(i);
		    
		    OsmWay way = new OsmWay();
		    way.name = obj.getString("name");
		    way.highway = obj.getString("highway");
		    // nodeList was stored as a string holding a JSON array, so it is read as a string and
		    // parsed a second time.
		    way.nodeList = getNodeListFromJson(obj.getString("nodeList"));
		    way.isBuilding = obj.getBoolean("isbuilding");
		    
		    wayList.add(way);
		}

		return wayList;
    }
    
    private ArrayList<LatLng> getNodeListFromJson(String string) throws JSONException{
    	ArrayList<LatLng> list = new ArrayList<LatLng>();
    	
		JSONArray jArray = new JSONArray(string);
		for(int i=0;i<jArray.length();i++){
		    JSONObject obj = jArray.getJSONObject(i);
		    
		    LatLng latlng = new LatLng(obj.getDouble("lat"),obj.getDouble("lng"));		    
		    list.add(latlng);
		}

		return list;
    }
    
    private String wayListToJson(ArrayList<OsmWay> wayList) throws JSONException {
    	JSONArray list = new JSONArray();
    	JSONObject osmway;
    	for(OsmWay way : wayList) {
    		osmway = new JSONObject();
    		osmway.put("name", way.name);
    		osmway.put("highway", way.highway);
    		osmway.put("nodeList", nodeListToJson(way.nodeList));
    		osmway.put("isbuilding", way.isBuilding);
    		
    		list.put(osmway);
    	}
    	
    	return list.toString();
    }
    
    private String nodeListToJson(ArrayList<LatLng> nodeList) throws JSONException {
    	JSONArray array = new JSONArray();
    	JSONObject obj;
    	for(LatLng latlng : nodeList) {
    		obj = new JSONObject();
    		obj.put("lat", latlng.latitude);
    		obj.put("lng", latlng.longitude);
    		
    		array.put(obj);
    	}
    	return array.toString();
    }
    /**
     * Screen points depend on the pose at the moment this runs, so the paths match only that view.
     * For each way the first node starts a subpath with moveTo and the later nodes join it with
     * lineTo. A way with no nodes yields an empty Path, which still keeps the list aligned with
     * the ways.
     */
    private ArrayList<android.graphics.Path> genPath(ArrayList<OsmWay> wayList){
		ArrayList<android.graphics.Path> pathList = new ArrayList<android.graphics.Path>();
		android.graphics.Path path;
		LatLng l;
		Point p;

		for(OsmWay way : wayList){
			path = new android.graphics.Path();
			for(int i=0;i<way.nodeList.size();i++){
				l = way.nodeList.get(i);
				p = mMapView.pose.latlng2Screen(l);
				
				if(i==0)
					path.moveTo(p.x, p.y);
				else
					path.lineTo(p.x, p.y);				
			}
			pathList.add(path);
		}
		
    	return pathList;
	}
    
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
