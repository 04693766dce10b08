/*
 * Runs a single background loop that prefetches tile data into the local map_tile table from a
 * queue of requests. addRequest enqueues a request unless one with the same six-decimal centre key
 * is already tracked in checkMap. run() takes requests in order, downloads each region's bounding
 * box with short retries, parses it and stores the ways as JSON under the request's centre.
 * Nothing is handed back to callers; the database is the only output. setRun(true) must be called
 * before start(), because the loop exits as soon as run is false.
 */
package com.beldelio.maptilerenderlib.loader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.beldelio.maptilerenderlib.content.Global;
import com.beldelio.maptilerenderlib.content.MapRegion;
import com.beldelio.maptilerenderlib.content.MapTileRenderLibDbHelper;
import com.beldelio.maptilerenderlib.content.OsmXmlParser;
import com.beldelio.maptilerenderlib.content.OsmXmlParser.OsmWay;
import com.beldelio.utiltools.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.client.HttpClient;

public class RetrievingOSMThread extends Thread
{
    public static final String URL = "http://api.openstreetmap.org/api/0.6/map";

    public String TAG = "RetrievingOSMThread";

    /**
     * Loop guard read once per pass; volatile so that setRun from another thread is seen. Clearing
     * it lets the current request and its retries finish before the loop exits.
     */
    private volatile boolean run;

    private Context mContext;

    /**
     * Keys of requests that are queued or in progress, used to reject duplicates. It is static, so
     * every instance shares it.
     */
    private static Map<String, OSMRequest> checkMap = new ConcurrentHashMap<String, OSMRequest>();

    /**
     * Per-instance FIFO; a download that fails every try is put back at its tail.
     */
    private Queue<OSMRequest> queue = new ConcurrentLinkedQueue<OSMRequest>();

    public RetrievingOSMThread(Context c)
    {
        mContext = c;
    }

    public void setRun(boolean b)
    {
        run = b;
    }
    
    /**
     * Counts only waiting requests, not the one being processed.
     */
    public int getCount()
    {
        return queue.size();
    }

    @Override
    public void run()
    {
        Log.d("SurfaceMapView", "RetrievingOSMThread.run start");
        while (run)
        {
            OSMRequest request = queue.poll();
            if (request != null)
            {
                Log.i(TAG, "Request queue size:" + queue.size());
                // Drop requests while the queue is backed up
                if (queue.size() > 4)
                {
                    // Trace: with 7 queued, the first two polls leave 6 and 5 behind and are
                    // dropped, and the third leaves 4 and is fetched. Under a backlog, only the
                    // five newest survive. Removing the key lets the same tile be requested again.
                    checkMap.remove(getKey(request));
                    continue;
                }
                // The bbox is left,bottom,right,top from the request's region.
                String url = HttpRequest.redirect(URL) + "?bbox=" + request.getRegion().getLeft()
                        + "," + request.getRegion().getBottom() + ","
                        + request.getRegion().getRight() + "," + request.getRegion().getTop();

                String result = null;
                HttpClient client = Global.getHttpClient();
                try
                {
                    // Retries wait a flat 50 ms with no backoff, up to HTTP_MAX_TRY tries.
                    for (int i = 0; i < Global.HTTP_MAX_TRY; i++)
                    {
                        Log.i(TAG, "[SEND]" + url);
                        // Locks the global client so this download does not overlap others made
                        // through it.
                        synchronized (client)
                        {
                            long preTime = System.currentTimeMillis();
                            result = HttpRequest.sendHttpGet(Uri.parse(url), client);
                            Log.i(TAG, "Cost time: " + (System.currentTimeMillis() - preTime));
                        }
                        if (result != null) break;
                        sleep(50);
                    }
                    if (result == null)
                    {
                        // Requeued at the tail with its key still in checkMap, so duplicates stay
                        // blocked; continue also skips the idle sleep below.
                        queue.offer(request);
                        continue;
                    }
                    else
                    {
                        OsmXmlParser parser = new OsmXmlParser();
                        ArrayList<OsmWay> wayList = parser.parse(new ByteArrayInputStream(result.getBytes("UTF-8")));
                        // The row is keyed by the request's own centre lat/lng, not the region
                        // edges.
                        MapTileRenderLibDbHelper.insertMapTile(mContext,
                                request.getLat(),
                                request.getLng(),
                                Global.wayListToJson(wayList));
                        String key = getKey(request);
                        // The key is freed only after the row is stored, so a repeat request
                        // arriving meanwhile is ignored.
                        checkMap.remove(key);
                    }
                }
                catch (Exception e)
                {
                    // Any failure drops the request but frees its key, so the request can be added
                    // again.
                    String key = getKey(request);
                    checkMap.remove(key);
                    e.printStackTrace();
                }
            }
            else
            {
                // With the queue empty, checkMap is cleared; since it is static, this also forgets
                // keys held by other instances.
                checkMap.clear();
            }
            try
            {
                // The 50 ms pause between passes keeps an idle loop from spinning; an interrupt is
                // swallowed and the loop continues.
                sleep(50);
            }
            catch (Exception e)
            {
            }
        }
        Log.d("SurfaceMapView", "RetrievingOSMThread.run end");
    }

    private String getKey(OSMRequest request)
    {
        // Joins lat and lng at six decimals with a comma, formatted in the default locale; for
        // example, 48.8566 and 2.3522 give "48.856600,2.352200".
        return new StringBuilder(String.format("%1$.6f", request.lat)).append(",")
                .append(String.format("%1$.6f", request.lng))
                .toString();
    }

    /**
     * Enqueues the request only when its key is not already tracked, then records the key.
     */
    public void addRequest(OSMRequest request)
    {
        String key = getKey(request);
        if (!checkMap.containsKey(key))
        {
            queue.offer(request);
            checkMap.put(key, request);
        }
    }

    /**
     * Holds the centre point, which serves as both the dedup key and the database row key, plus
     * the region whose edges form the bbox. Changing lat or lng after addRequest changes the key,
     * so the later remove would miss the stored entry.
     */
    public static class OSMRequest
    {
        private double lat;
        private double lng;
        private MapRegion region;

        public OSMRequest(double lat, double lng, MapRegion r)
        {
            this.lat = lat;
            this.lng = lng;
            this.region = r;
        }

        public double getLat()
        {
            return lat;
        }

        public void setLat(double lat)
        {
            this.lat = lat;
        }

        public double getLng()
        {
            return lng;
        }

        public void setLng(double lng)
        {
            this.lng = lng;
        }

        public MapRegion getRegion()
        {
            return region;
        }

        public void setRegion(MapRegion region)
        {
            this.region = region;
        }

    }
}
