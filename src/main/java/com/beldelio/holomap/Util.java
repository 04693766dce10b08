/*
 * Supplies the map style from the database's style table. The first stored row is parsed into a
 * MapStyle. When the table is empty, a default style named blueprint is built as JSON, inserted
 * and returned. jsonToMapStyle combines the stored JSON, which holds six integer color fields,
 * with the row's name and id to make a MapStyle.
 */
package com.beldelio.holomap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldelio.holomap.content.DbHelper;
import com.beldelio.maptilerenderlib.renderer.MapStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static MapStyle findATheme(Context context) 
	{
		String[] select = {DbHelper.MapStyle._ID,
				DbHelper.MapStyle._JSON,
				DbHelper.MapStyle._NAME
				};
		String[] args = {};
		
   	    SQLiteDatabase db = DbHelper.getDb(context);
   	    Cursor c = db.query(DbHelper.MapStyle.TABLE_NAME, select, "", args, "", "", "");
   	      	    
   	    MapStyle result = null;
   	    // Only the first row is used when several styles are stored.
   	    if( c.getCount() > 0 ) {
   	    	try {
    	    	c.moveToNext();
    	    		
    	    		// If parsing below throws, result keeps this freshly created MapStyle rather
    	    		// than null.
    	    		result = new MapStyle();
    	    		String jsonString = c.getString(c.getColumnIndex(DbHelper.MapStyle._JSON));
    	    		result = jsonToMapStyle( jsonString, c.getString(c.getColumnIndex(DbHelper.MapStyle._NAME)), c.getLong(c.getColumnIndex(DbHelper.MapStyle._ID)) );
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
   	    }
   	    else
   	    {
   	    	// No stored theme yet: create and store the default "blueprint" theme
   	    	try
   	    	{
   	    		JSONObject json = new JSONObject();
   	    		// Hex literals with the top bit set are negative Java ints, and getInt in
   	    		// jsonToMapStyle reads them back unchanged.
   	    		json.put("background", 0xff00334D );
   	    		json.put("mainColor", 0xffffffff );
   	    		json.put("areaColor", 0xff004466 );
   	    		json.put("streetColor", 0xff82D5FF );
   	    		json.put("routeColor", 0xffff531F );
   	    		json.put("textColor", 0xffffffff );
   	    		
   	    		ContentValues values = new ContentValues();
   	    		values.put(DbHelper.MapStyle._JSON, json.toString());
   	    		values.put(DbHelper.MapStyle._NAME, "blueprint");
   	    		// insert returns the new row id, or -1 on failure, and that value becomes the
   	    		// style's id.
   	    		int objid = (int)DbHelper.getDb(context).insert(DbHelper.MapStyle.TABLE_NAME, null, values);
   	    		
   	    		result = jsonToMapStyle(json.toString(), "blueprint", objid);
   	    	}
   	    	catch(Exception e)
   	    	{
   	    		e.printStackTrace();
   	    	}
   	    }
   	    c.close();
   	    
   	    return result;
	}

	public static MapStyle jsonToMapStyle(String json, String title, long id) throws JSONException
	{
		// getInt throws JSONException for a missing key or a value that cannot be read as an int,
		// and the exception reaches the caller.
		JSONObject obj = new JSONObject(json);
		MapStyle result = new MapStyle();
		
		result.areaColor = obj.getInt("areaColor");
		result.background = obj.getInt("background");
		result.mainColor = obj.getInt("mainColor");
		result.routeColor = obj.getInt("routeColor");
		result.streetColor = obj.getInt("streetColor");		
		result.textColor = obj.getInt("textColor");
		
		result.id = id;
		result.name = title;
		
		return result;
	}
}
