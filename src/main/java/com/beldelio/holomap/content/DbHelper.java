/*
 * Keeps places, map styles and search words in one SQLite database, reached through a static
 * connection that every static helper shares. Each insert, update or delete calls getDb. getDb
 * opens a writable database through a new helper when the cached one is null or closed, so callers
 * need no setup call first. closeDb drops the cache, and the next call reopens it. When the file
 * is first created, onCreate builds the three tables and seeds four map styles. Each style is a
 * JSON object of six ARGB color ints keyed by role.
 */
package com.beldelio.holomap.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class DbHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "holomap.db";

	/**
	 * Cached writable connection used by all static methods; it is null until the first getDb or
	 * clearDB call and again after closeDb.
	 */
	private static SQLiteDatabase mDb = null;

	/**
	 * Helper behind mDb; initDB replaces it each time it runs.
	 */
	private static DbHelper mHelper = null;

	private Context mContext;

	public static class Place {
		public static String TABLE_NAME = "PLACES";
		public static String _ID = "_ID";
		public static String _NAME = "_NAME";
		public static String _LAT = "_LATITUDE";
		public static String _LNG = "_LONGITUDE";
		public static String _ADDR = "_ADDR";
		public static String _DESC = "_DESC";
		public static String _TIMESTAMP = "_TIMESTAMP";
	}

	public static class MapStyle{
		public static String TABLE_NAME = "MAPSTYLE";
		public static String _ID = "_ID";
		public static String _NAME = "_NAME";
		public static String _JSON = "_JSON";
		public static String _TIMESTAMP = "_TIMESTAMP";
	}

	public static class SearchHistory{
		public static String TABLE_NAME = "SEARCHHISTORY";
		public static String _ID = "_ID";
		public static String _WORD = "_WORD";
		public static String _TIMESTAMP = "_TIMESTAMP";
	}

	/**
	 * Only the name is required; coordinates are REAL, and the timestamp column holds epoch
	 * milliseconds taken from System.currentTimeMillis by the insert methods.
	 */
	private static final String SQL_CREATE_PLACES = "CREATE TABLE "
			+ Place.TABLE_NAME + " (" + Place._ID
			+ " INTEGER PRIMARY KEY autoincrement," + Place._NAME
			+ " TEXT NOT NULL, " + Place._ADDR + " TEXT, " + Place._DESC
			+ " TEXT, " + Place._LAT + " REAL, " + Place._LNG + " REAL, "
			+ Place._TIMESTAMP + " NUMERIC );";

	private static final String SQL_CREATE_MAPSTYLE = "CREATE TABLE "
			+ MapStyle.TABLE_NAME + " (" + MapStyle._ID
			+ " INTEGER PRIMARY KEY autoincrement, " + MapStyle._NAME + " TEXT NOT NULL, "
			+ MapStyle._JSON + " TEXT NOT NULL, " + MapStyle._TIMESTAMP + " NUMERIC );";

	private static final String SQL_CREATE_SEARCHHISTORY = "CREATE TABLE "
			+ SearchHistory.TABLE_NAME + " (" + SearchHistory._ID
			+ " INTEGER PRIMARY KEY autoincrement, " + SearchHistory._WORD + " TEXT NOT NULL, "
			+ Place._TIMESTAMP + " NUMERIC );";

	/**
	 * latLng must be non-null because its fields are read directly; the row id (or -1) returned by
	 * insert is discarded.
	 */
	public static void insertPlace(Context context, String name, String addr,
			String desc, LatLng latLng) {
		long timestampe = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(Place._NAME, name);
		values.put(Place._ADDR, addr);
		values.put(Place._DESC, desc);
		values.put(Place._LAT, latLng.latitude);
		values.put(Place._LNG, latLng.longitude);
		values.put(Place._TIMESTAMP, timestampe);

		SQLiteDatabase db = getDb(context);

		db.insert(Place.TABLE_NAME, null, values);
	}

	/**
	 * Changes name and JSON but leaves the timestamp as it was; returns the number of rows
	 * changed, which is 1 when the id exists and 0 otherwise, e.g. for id -1.
	 */
	public static int updateMapStyle(Context context, long id, String name, String json){
		ContentValues values = new ContentValues();
		values.put(MapStyle._NAME, name);
		values.put(MapStyle._JSON, json);

		SQLiteDatabase db = getDb(context);

		// Builds "_ID=?" so the id is bound as an argument instead of being concatenated into the
		// SQL.
		String where = new StringBuilder(MapStyle._ID).append("=?").toString();
		String[] whereValue = new String[]{String.valueOf(id)};

		return db.update(MapStyle.TABLE_NAME, values, where, whereValue);
	}

	public static void insertMapStyle(Context context, String name, String json) {
		long timestampe = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MapStyle._NAME, name);
		values.put(MapStyle._JSON, json);
		values.put(MapStyle._TIMESTAMP, timestampe);

		SQLiteDatabase db = getDb(context);

		db.insert(MapStyle.TABLE_NAME, null, values);
	}

	/**
	 * An id that matches no row deletes nothing.
	 */
	public static void deleteMapStyle(Context context, long id){
		SQLiteDatabase db = getDb(context);

		String where = new StringBuilder(MapStyle._ID).append("=?").toString();
		String[] whereValue = new String[]{String.valueOf(id)};
		db.delete(MapStyle.TABLE_NAME, where, whereValue);
	}

	public static void insertSearchHistory(Context context, String query) {
		long timestampe = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(SearchHistory._WORD, query);
		values.put(SearchHistory._TIMESTAMP, timestampe);

		SQLiteDatabase db = getDb(context);

		db.insert(SearchHistory.TABLE_NAME, null, values);
	}


	/**
	 * initDB passes a null cursor factory; with version 1, onCreate runs only when the database
	 * file does not yet exist.
	 */
	public DbHelper(Context context, CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Reopens after clearDB or closeDb. If opening throws SQLException, initDB only prints the
	 * trace, so this can return null or a closed connection.
	 */
	public static SQLiteDatabase getDb(Context context) {
		// get db from cache if there is any.
		if (mDb == null || !mDb.isOpen()) {
			initDB(context);
		}
		return mDb;
	}

	/**
	 * The empty where clause matches every row, but only the PLACES table is emptied; styles and
	 * history stay. The connection is then closed without nulling mDb, so the next getDb reopens
	 * it.
	 */
	public static void clearDB(Context context) throws NullPointerException {
		if (mDb == null || !mDb.isOpen()) {
			initDB(context);
		}

		mDb.delete(Place.TABLE_NAME, "", new String[] {});

		mDb.close();
	}

	private static void initDB(Context context) {
		try {
			mHelper = new DbHelper(context, null);
			mDb = mHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both branches clear the cache, so the next getDb builds a new helper.
	 */
	public static void closeDb() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
			mDb = null;
		} else if (mDb != null) {
			mDb = null;
		}
	}

	/**
	 * Runs inside the first open, before mDb is assigned, so the seed rows go through the given db
	 * rather than getDb.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_PLACES);
		db.execSQL(SQL_CREATE_MAPSTYLE);
		db.execSQL(SQL_CREATE_SEARCHHISTORY);

		// If a put throws, seeding stops there and the exception is swallowed; the tables exist
		// with whichever styles were inserted before it.
		try {
			// insert defaults of map style.
			//neon

			JSONObject json = new JSONObject();
			// Colors are stored as packed ARGB ints and read back by these six key names.
			json.put("background", Color.BLACK);
			json.put("mainColor", Color.WHITE);
			json.put("areaColor", 0xFF494949);
			json.put("streetColor", 0xFFFF6600);
			json.put("routeColor", 0xFFFFFF38);
			json.put("textColor", 0xFFE5E5E5);

			ContentValues values = new ContentValues();
			values.put(MapStyle._JSON, json.toString());
			values.put(MapStyle._NAME, "neon");
			db.insert(DbHelper.MapStyle.TABLE_NAME, null, values);

			//blueprint
			json = new JSONObject();
			json.put("background", 0xFF00334D);
			json.put("mainColor", Color.WHITE);
			json.put("areaColor", 0xA0004466);
			json.put("streetColor", 0xFF82D5FF);
			json.put("routeColor", 0xFFFF531F);
			json.put("textColor", Color.WHITE);

			values = new ContentValues();
			values.put(MapStyle._JSON, json.toString());
			values.put(MapStyle._NAME, "blueprint");
			db.insert(DbHelper.MapStyle.TABLE_NAME, null, values);

			//midnight
			json = new JSONObject();
			json.put("background", Color.BLACK);
			json.put("mainColor", Color.WHITE);
			json.put("areaColor", 0xFF494949);
			json.put("streetColor", 0xFFBCD383);
			json.put("routeColor", 0xFFB6FF38);
			json.put("textColor", 0xFFA0A0A0);

			values = new ContentValues();
			values.put(MapStyle._JSON, json.toString());
			values.put(MapStyle._NAME, "midnight");
			db.insert(DbHelper.MapStyle.TABLE_NAME, null, values);

			//tron
			json = new JSONObject();
			json.put("background", Color.BLACK);
			json.put("mainColor", Color.WHITE);
			json.put("areaColor", 0xFF25576D);
			json.put("streetColor", 0xFFC5F1F5);
			json.put("routeColor", Color.WHITE);
			json.put("textColor", 0xFFE1E1E1);

			values = new ContentValues();
			values.put(MapStyle._JSON, json.toString());
			values.put(MapStyle._NAME, "tron");
			db.insert(DbHelper.MapStyle.TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
