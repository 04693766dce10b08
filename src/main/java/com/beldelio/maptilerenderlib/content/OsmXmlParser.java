/*
 * Reads OSM XML with a pull parser into a list of ways. Each node element's coordinates are cached
 * by id, and each way's nd refs are then resolved against that cache. Node positions therefore
 * come out only for nodes that appear before the way in the stream. The cache is an instance
 * field, so it keeps its contents across parse calls on the same object. Ways with a landuse,
 * natural, waterway, area or leisure tag are dropped.
 */
package com.beldelio.maptilerenderlib.content;

import android.util.Log;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OsmXmlParser {
	private final String TAG = "OsmXmlParser";
	// We don't use namespaces
	private static final String ns = null;

	public static class OsmWay {
		public String highway;
		public boolean isBuilding;
		public String name;
		public ArrayList<LatLng> nodeList = new ArrayList<LatLng>();
	}

	public static class OsmNode {
		public LatLng latLng;
		public long id;
	}

	/**
	 * Node cache that grows with every node element read and is never cleared.
	 */
	private HashMap<Long,LatLng> mOsmNodes = new HashMap<Long,LatLng>();
	
	/**
	 * The stream is closed in every case, including a parse failure. nextTag moves to the root
	 * element, which readOsm requires to be osm.
	 */
	public ArrayList<OsmWay> parse(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readOsm(parser);
		} finally {
			in.close();
		}
	}

	private ArrayList<OsmWay> readOsm(XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<OsmWay> wayList = new ArrayList<OsmWay>();

		parser.require(XmlPullParser.START_TAG, ns, "osm");
		// Node elements are not skipped after their attributes are read, so their child tag
		// elements reach this loop and are consumed by skip.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();
		    // Nodes are cached by id, ways are collected, everything else is skipped
		    if (name.equals("node")) {
		    	// A missing id, lat or lon attribute makes parseLong or parseDouble throw, which
		    	// aborts the whole parse.
		    	Long id = Long.parseLong(parser.getAttributeValue(ns, "id"));
		    	Double lat = Double.parseDouble(parser.getAttributeValue(ns, "lat"));
		    	Double lon = Double.parseDouble(parser.getAttributeValue(ns, "lon"));
		    	
		    	mOsmNodes.put(id, new LatLng(lat, lon));
		    } else if (name.equals("way")) {
		    	OsmWay way = readWay(parser);
		    	if(way!=null) 
		    		wayList.add(way);
		    } else {
		    	skip(parser);
		    }  
		}  
		return wayList;
	}
	
	
	private OsmWay readWay(XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<LatLng> list = new ArrayList<LatLng>();
		String highway = "";
		String wayname = "";
		boolean isBuilding = false;
		boolean isSkip = false;
		parser.require(XmlPullParser.START_TAG, ns, "way");
		// Stops at the way's own end tag, because every child element is fully consumed before the
		// next iteration.
		while (parser.next() != XmlPullParser.END_TAG) {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        continue;
		    }
		    String name = parser.getName();
		    if (name.equals("nd")) {
		    	Long id = readNd(parser);
		    	// A ref not yet seen as a node adds null, because HashMap.get returns null for an
		    	// unknown key.
		    	list.add(mOsmNodes.get(id));
		    } else if(name.equals("tag")) {
		    	String k = parser.getAttributeValue(ns, "k");

		    	if(k!=null && k.equals("highway")) {
		    		String v = parser.getAttributeValue(ns, "v");
		    		highway = v;
		    	}
		    	if(k.equals("landuse") || k.equals("natural") 
		    			|| k.equals("waterway") || k.equals("area")
		    			|| k.equals("leisure"))
		    		isSkip = true;
		    	// Ways tagged building or amenity are marked as buildings; the tag's value is
		    	// ignored.
		    	if(k!=null && (k.equals("building") || k.equals("amenity")))
		    		isBuilding = true;

		    	if(k!=null && k.equals("name")) {
		    		String v = parser.getAttributeValue(ns, "v");
		    		wayname = v;
		    	}
		    	// Moves to the tag element's end tag so that the next call to next() continues
		    	// with the following sibling.
		    	parser.nextTag();
		    } else {
		    	skip(parser);
		    }
		}
			
		OsmWay way = null;
		// Skipped ways return null, and readOsm leaves them out of the list.
		if(!isSkip) {
			way = new OsmWay();
			way.highway = highway;
			way.name = wayname;
			way.nodeList = list;	
			way.isBuilding = isBuilding;
			Log.i(TAG, "wayname:" + wayname + " highway:" + highway);
		}
		return way;
	}
	
	/**
	 * Expects an empty nd element: nextTag must land on its end tag, otherwise require throws.
	 */
	private Long readNd(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "nd");
		String ref = parser.getAttributeValue(null, "ref");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ns, "nd");
		return Long.parseLong(ref);
	}
		
	/**
	 * Consumes the current element and all of its children by counting depth. For <a><b/></a> the
	 * depth goes 1, 2, 1, 0 and stops after </a>.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
		    throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
		    switch (parser.next()) {
		    case XmlPullParser.END_TAG:
		        depth--;
		        break;
		    case XmlPullParser.START_TAG:
		        depth++;
		        break;
		    }
		}
	}
}
