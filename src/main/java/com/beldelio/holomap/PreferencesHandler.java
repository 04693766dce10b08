/*
 * Wraps one private SharedPreferences file with typed getters and setters for unit, display and
 * theme settings and the last known location. Each getter supplies its own default. Each setter
 * writes through a single editor created once in the constructor and commits immediately.
 */
package com.beldelio.holomap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class PreferencesHandler 
{
	private static String FILE_NAME = "holomap.pref";
		
    private String ISIMPERIAL = "ISIMPERIAL";
    private String ISHUD = "ISHUD";
    private String THEMEID = "THEMEID";
    private String MAXBRIGHT = "MAXBRIGHT";
    private String LASTLOC_LAT = "LASTLOC_LAT";
    private String LASTLOC_LNG = "LASTLOC_LNG";
    
	private SharedPreferences mSharedPreferences;
	/**
	 * One editor is shared by all setters for the object's lifetime; each commit writes whatever
	 * has been put so far.
	 */
	private Editor mEditor;
    
    private Context mContext;
    
    public PreferencesHandler(Context context)
    {
    	mContext = context;
        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }
    
    public boolean getISIMPERIAL() {
        return mSharedPreferences.getBoolean(ISIMPERIAL, false);
    }
    public void setISIMPERIAL(boolean isImperial){
        mEditor.putBoolean(ISIMPERIAL, isImperial);
        mEditor.commit();
    }

    public boolean getISHUD() {
        return mSharedPreferences.getBoolean(ISHUD, false);
    }   
    public void setISHUD(boolean isHUD){
        mEditor.putBoolean(ISHUD, isHUD);
        mEditor.commit();
    }
    
    public long getTHEMEID() {
        // Returns -1 when no theme id has been stored.
        return mSharedPreferences.getLong(THEMEID, -1);
    }   
    public void setTHEMEID(long id){
        mEditor.putLong(THEMEID, id);
        mEditor.commit();
    }
    
    public boolean getMAXBRIGHT() {
        return mSharedPreferences.getBoolean(MAXBRIGHT, true);
    }   
    public void setMAXBRIGHT(boolean maxBright){
        mEditor.putBoolean(MAXBRIGHT, maxBright);
        mEditor.commit();
    }    

    public LatLng getLastLocation() {
    	// Coordinates are kept as floats with about seven significant digits, so a longitude of
    	// 121.5654321 comes back near 121.56543.
    	Double lat = new Double(mSharedPreferences.getFloat(LASTLOC_LAT, 0));
    	Double lng = new Double(mSharedPreferences.getFloat(LASTLOC_LNG, 0));
    	
    	// 0,0 is the default when nothing is stored and is read as no location, so a fix at
    	// exactly 0,0 also returns null.
    	if( lat == 0 && lng == 0 )
    		return null;
    	else
    		return new LatLng(lat, lng);
    }   
    
    public void setLastLocation(Location mCurrentLocation){
        mEditor.putFloat(LASTLOC_LAT, (float)mCurrentLocation.getLatitude());
        mEditor.commit();
        mEditor.putFloat(LASTLOC_LNG, (float)mCurrentLocation.getLongitude());
        mEditor.commit();
    }
}
