/*
 * Keeps one static SQLite connection, opened lazily and reopened once it is closed. It stores one
 * row of vector text per tile, keyed by the tile centre's latitude and longitude. Both lookups and
 * inserts format the centre as six-decimal text with Locale.US, so a tile matches only if its
 * centre rounds to the same six digits.
 */
package com.beldelio.maptilerenderlib.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class MapTileRenderLibDbHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_MAP_TILE = "map_tile";
	public static final String COL_VECTOR = "vector";
	public static final String COL_CEN_LAT = "latitude";
	public static final String COL_CEN_LNG = "longitude";
	public static final String COL_ID = "_ID";
	
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "map_tile_render.db";
	/**
	 * The centre columns are the lookup key but have no unique constraint; insertMapTile avoids
	 * duplicates by updating before it inserts.
	 */
	private static final String TABLE_MAPTILE_CREATE =
			"CREATE TABLE " + TABLE_MAP_TILE + " (" +
			COL_ID + " INTEGER PRIMARY KEY autoincrement," +
			COL_VECTOR + " TEXT NOT NULL, " +
			COL_CEN_LAT + " REAL NOT NULL, " +
			COL_CEN_LNG + " REAL NOT NULL );";
	
    /**
     * The helper and the connection are static and shared by every caller in the process.
     */
    private static MapTileRenderLibDbHelper helper;
    private static android.database.sqlite.SQLiteDatabase db;
    
    /**
     * If opening throws SQLException, the trace is printed and db keeps its previous value, so
     * getDb may return null or a closed database.
     */
    private static void initDB(Context context) {
        try {
            helper = new MapTileRenderLibDbHelper(context, null);
            db = helper.getWritableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public static android.database.sqlite.SQLiteDatabase getDb(Context context) {
    	if(db==null || !db.isOpen())
    		initDB(context);
        return db;
    }
    
    /**
     * Sets db to null in both branches, so the next getDb call builds a fresh helper and
     * connection.
     */
    public static void closeDb(){
	    if (db != null && db.isOpen()) {
		    db.close();
		    db = null;
	    } else if (db != null) {
		    db = null;
	    }
    }
    
    public MapTileRenderLibDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(TABLE_MAPTILE_CREATE);
    }    

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
		
	/**
	 * Works as an upsert. It first rewrites the vector of any row with the same formatted centre
	 * and succeeds if at least one row changed. Otherwise it inserts a new row, and the result is
	 * false only when insert returns -1.
	 */
	public static Boolean insertMapTile(Context context, double lat, double lng, String vector){
		String where = COL_CEN_LAT+"=? AND "+COL_CEN_LNG+"=?";					
		
		ContentValues values = new ContentValues();
		values.put(COL_VECTOR, vector);
		int u = MapTileRenderLibDbHelper.getDb(context).update(TABLE_MAP_TILE, 
						values, 
						where,
						new String[] {String.format(Locale.US, "%1$.6f", lat), String.format(Locale.US, "%1$.6f", lng)});
		if(u>0)
			return true;
		
		values = new ContentValues();
		values.put(COL_CEN_LAT, String.format(Locale.US, "%1$.6f", lat));
		values.put(COL_CEN_LNG, String.format(Locale.US, "%1$.6f", lng));
		values.put(COL_VECTOR, vector);
		long id = MapTileRenderLibDbHelper.getDb(context).insert(TABLE_MAP_TILE, null, values);
		if(id!=-1)
			return true;
		else
			return false;
	}
}
