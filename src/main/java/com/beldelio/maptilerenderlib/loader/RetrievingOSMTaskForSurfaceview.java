/*
 * Loads one tile's OpenStreetMap ways off the UI thread for a SurfaceMapView. A cached JSON row in
 * map_tile, keyed by the tile's centre, is used when present. Otherwise the tile's bounding box is
 * downloaded with doubling retries, parsed and written back. The ways, each carrying an isbuilding
 * flag, are projected through the view's pose into screen-space Paths and set on the
 * SurfaceTileItem given to the constructor, which is also the result. No way is filtered out, so
 * every way, building or road, gets a path. The listener is called before the work and, on the UI
 * thread, with the item or null after it.
 */
package com.beldelio.maptilerenderlib.loader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.maptilerenderlib.content.Global;
import com.beldelio.maptilerenderlib.content.MapTileRenderLibDbHelper;
import com.beldelio.maptilerenderlib.content.OsmXmlParser;
import com.beldelio.maptilerenderlib.content.OsmXmlParser.OsmWay;
import com.beldelio.maptilerenderlib.renderer.SurfaceTileItem;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;
import com.beldelio.utiltools.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievingOSMTaskForSurfaceview extends AsyncTask<Void, Void, SurfaceTileItem>
{
    public final String TAG = "RetrievingOSMTask";

    public static final String URL = "http://api.openstreetmap.org/api/0.6/map";

    private Context mContext;

    /**
     * Filled in place with ways and paths on either path and returned as the result; its centre
     * keys the cache and its region gives the bbox.
     */
    private SurfaceTileItem mTileItem;

    private LatLng mBasePoint;

    /**
     * Its pose does the latitude/longitude to screen projection in genPath.
     */
    private SurfaceMapView mMapView;

    /**
     * Must be set before execute(), because both UI-thread callbacks call it directly.
     */
    private OnRetrievingOSMTaskListenerForSurfaceview mListener;

    /**
     * Set in onPreExecute and doInBackground and cleared only in onPostExecute, which AsyncTask
     * skips for a cancelled task.
     */
    public boolean isRunning = false;
    /**
     * Checked once after each HTTP try to stop retrying; it does not interrupt a running request.
     */
    public boolean isCanceled = false;


    public RetrievingOSMTaskForSurfaceview(Context context,
            SurfaceTileItem tileItem,
            LatLng basePoint,
            SurfaceMapView mapView)
    {
        mContext = context;
        mTileItem = tileItem;
        mBasePoint = basePoint;
        mMapView = mapView;
    }

    public void setOnRetrievingOSMTaskListener(OnRetrievingOSMTaskListenerForSurfaceview listener)
    {
        mListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        isRunning = true;

        mListener.onPreExecute();

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(SurfaceTileItem result)
    {
        mListener.onPostExecute(result);

        super.onPostExecute(result);

        // Cleared only after the listener has handled the result.
        isRunning = false;
    }

    @Override
    protected SurfaceTileItem doInBackground(Void... params)
    {
        isRunning = true;
        try
        {
            // On a cache hit, the database row fully rebuilds the item and the network is never
            // touched.
            SurfaceTileItem tmpItem = getMapTileFromDb(mTileItem.getCentrePoint().latitude, mTileItem.getCentrePoint().longitude);
            if (tmpItem == null)
            {
                // The bbox is left,bottom,right,top from the region, for example
                // ?bbox=2.29,48.85,2.30,48.86.
                String url = HttpRequest.redirect(URL) + "?bbox=" + mTileItem.getRegion().getLeft()
                        + "," + mTileItem.getRegion().getBottom() + ","
                        + mTileItem.getRegion().getRight() + "," + mTileItem.getRegion().getTop();

                String result = null;
                // Doubles after every failed try, so three failures wait 1000, 2000 and 4000 ms,
                // including a wait after the last try.
                int delay = 1000;
                HttpClient client = Global.getHttpClient();
                for (int i = 0; i < Global.HTTP_MAX_TRY; i++)
                {
                    Log.i(TAG, "[SEND]" + url);
                    // Requests from all tasks sharing the global client are serialised on it.
                    synchronized (client)
                    {
                        long preTime = System.currentTimeMillis();
                        result = HttpRequest.sendHttpGet(Uri.parse(url), client);
                        Log.i(TAG, "Cost time: " + (System.currentTimeMillis() - preTime));
                    }
                    // Cancellation is only noticed here, between tries; a null result then leads
                    // to return null.
                    if (isCanceled || result != null) break;
                    Thread.sleep(delay);
                    delay *= 2;
                }
                // Null here means every try failed or the task was cancelled, so nothing is
                // stored.
                if (result == null) return null;
                OsmXmlParser parser = new OsmXmlParser();
                ArrayList<OsmWay> wayList = parser.parse(new ByteArrayInputStream(result.getBytes("UTF-8")));
                mTileItem.setWayList(wayList);
                mTileItem.setPath(genPath(wayList));
                // Writes the ways, including isbuilding, as JSON under the tile centre for later
                // cache hits. An exception here still leaves the item filled, but the task returns
                // null.
                MapTileRenderLibDbHelper.insertMapTile(mContext,
                        mTileItem.getCentrePoint().latitude,
                        mTileItem.getCentrePoint().longitude,
                        wayListToJson(wayList));
                return mTileItem;
            }
            else
            {
                Log.i(TAG, "get from db");
                return tmpItem;
            }
        }
        catch (Exception e)
        {
            // Database, network, parse and JSON errors all end here and make the result null.
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Looks up a row by latitude and longitude text at six decimals in Locale.US; for example,
     * 2.3522 becomes "2.352200". Only the first row is read. A hit fills and returns mTileItem; a
     * miss returns null.
     */
    private SurfaceTileItem getMapTileFromDb(double lat, double lng) throws JSONException
    {
        SurfaceTileItem tileItem = null;
        
        String table = "map_tile";
        String[] columns = {"latitude", "longitude", "vector"};
        String selection = "latitude=? AND longitude=?";
        String[] selectionArgs = {String.format(Locale.US, "%1$.6f", lat), String.format(Locale.US, "%1$.6f", lng)};
        
        Cursor c = MapTileRenderLibDbHelper.getDb(mContext).query(table, columns, selection, selectionArgs, null, null, null);
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            // Index 2 is the vector column holding the way JSON.
            ArrayList<OsmWay> wayList = getWayListFromJson(c.getString(2));
            mTileItem.setWayList(wayList);
            mTileItem.setPath(genPath(wayList));
            tileItem = mTileItem;
        }
        c.close();
        
        return tileItem;
    }
    
    /**
     * Each element needs name, highway, nodeList and isbuilding. nodeList is a JSON string that is
     * parsed again.
     */
    private ArrayList<OsmWay> getWayListFromJson(String jsonString) throws JSONException
    {
        ArrayList<OsmWay> list = new ArrayList<OsmWay>();
        
        JSONArray jArray = new JSONArray(jsonString);
        for (int i = 0; i < jArray.length(); i++)
        {
            JSONObject obj = jArray.getJSONObject(i);
            OsmWay osmWay = new OsmWay();
            osmWay.name = obj.getString("name");
            osmWay.highway = obj.getString("highway");
            osmWay.nodeList = getNodeListFromJson(obj.getString("nodeList"));
            // isbuilding is required: a row stored without it makes getBoolean throw, and the task
            // then returns null instead of the tile.
            osmWay.isBuilding = obj.getBoolean("isbuilding");
            list.add(osmWay);
        }
        
        return list;
    }
    
    /**
     * Reads an array of {lat, lng} objects, for example [{"lat":48.85,"lng":2.29}], preserving
     * node order.
     */
    private ArrayList<LatLng> getNodeListFromJson(String string) throws JSONException
    {
        ArrayList<LatLng> list = new ArrayList<LatLng>();

        JSONArray array = new JSONArray(string);
        for (int i=0; i<array.length(); i++)
        {       
            JSONObject obj = array.getJSONObject(i);
            
            LatLng latLng = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));
            
            list.add(latLng);
        }
    
        return list;
    }

    /**
     * Produces a JSON array of {name, highway, nodeList, isbuilding} objects, the shape
     * getWayListFromJson reads back. nodeList is nested as a string, not as an array.
     */
    private String wayListToJson(ArrayList<OsmWay> wayList) throws JSONException
    {
        JSONArray list = new JSONArray();
        
        for (OsmWay osmWay : wayList)
        {
            JSONObject osmway = new JSONObject();
            
            osmway.put("name", osmWay.name);
            osmway.put("highway", osmWay.highway);
            osmway.put("nodeList", nodeListToJson(osmWay.nodeList));
            osmway.put("isbuilding", osmWay.isBuilding);
            
            list.put(osmway);
        }
        
        return list.toString();
    }
    
    /**
     * Turns the nodes into [{"lat":..,"lng":..}] text, in list order.
     */
    private String nodeListToJson(ArrayList<LatLng> nodeList) throws JSONException
    {
        JSONArray array = new JSONArray();
        
        for (LatLng latLng : nodeList)
        {
            JSONObject obj = new JSONObject();
            
            obj.put("lat", latLng.latitude);
            obj.put("lng", latLng.longitude);
            
            array.put(obj);
        }
        
        return array.toString();
    }
    
    /**
     * Because no way is skipped, the paths line up with the ways index for index. Each path starts
     * with moveTo at the first node and adds a lineTo per later node; a way with no nodes still
     * adds an empty Path.
     */
    private ArrayList<Path> genPath(ArrayList<OsmWay> wayList)
    {
        ArrayList<Path> list = new ArrayList<Path>();

        for (OsmWay way : wayList)
        {
            {
                Path path = new Path();
                for (int i=0; i<way.nodeList.size(); i++)
                {
                    LatLng l = way.nodeList.get(i);
                    // Uses the view's pose at call time, so the paths must be rebuilt if the pose
                    // changes.
                    Point p = mMapView.pose.latlng2Screen(l);
                    if (i == 0)
                    {
                        path.moveTo(p.x, p.y);
                    }
                    else
                    {
                        path.lineTo(p.x, p.y);
                    }
                }
                list.add(path);
            }
        }

        return list;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    /**
     * Called on the UI thread; onPostExecute receives null on failure.
     */
    public interface OnRetrievingOSMTaskListenerForSurfaceview
    {
        public void onPreExecute();

        public void onPostExecute(SurfaceTileItem tileItem);
    }
}
