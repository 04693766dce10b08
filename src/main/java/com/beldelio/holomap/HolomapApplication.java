/*
 * Holds state shared across the app's screens as public fields on the single Application object:
 * view visibility flags, navigation and upgrade flags, search results and markers, the chosen
 * place and destination, recent locations and route details. Activities read and write these
 * fields directly, and the class itself adds only a lazily created preferences wrapper.
 */
package com.beldelio.holomap;

import android.location.Location;
import android.view.View;

import com.beldelio.holomap.loader.Place;
import com.beldelio.maptilerenderlib.MapTileApplication;
import com.beldelio.maptilerenderlib.renderer.MarkerLayer;

import java.util.ArrayList;

public class HolomapApplication extends MapTileApplication {

	/** 地圖主畫面的可見狀態(visible, invisible, gone) */
	public int mMainFrameVisibility = View.GONE;
	/** True:專注在使用者位置 False:X */
	public boolean mFocusOnMyPosition = true;
	/** 路線詳細資訊的可見狀態 */
	public int mRouteInfoFrameVisibility = View.GONE;
	/** True:已開始導航 False:尚未開始導航 */
	public boolean mNavigationStart = false;
	/** 停止導航按鈕的可見狀態 */
	public boolean mStopNaviBtnVisibility = false;
    /** True:使用者升級 False:試用者 */
    public boolean mUpgraded = false;

	/** 用來放Maker的資料 */
	public ArrayList<MarkerLayer.Marker> mMarkerList;
	/** 使用者按搜尋後存在這裡，繪製Marker用 */
	public ArrayList<Place> mPlaceResultList;	
	/** 使用者選擇的地點 */
	public Place mChoosedPlace;
	/** 紀錄前一次位置的時間 */
	public long mPreTime;
	/** 前一次定位的座標 */
	public Location mPrelocation;
	/** 使用者當前位置 */
	public Location mCurrentLocation;
	/** 搜尋結果字串 */
	public String mSearchTextString;

	/** 目的地 */
	public Place mDestination;
	/** 導航路線資料(JSON) */
	public String mDirectionJson;
	/** 從哪裡出發 */
	public String routeFrom;
	/** 到哪裡去 */
	public String routeTo;
	/** 預估所需時間 */
	public String routeDuration;
	/** StepList */
	public ArrayList<String> mStepList;	
	
	/** Preference */
	private PreferencesHandler mPref;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Creates the PreferencesHandler on the first call and returns that same instance afterwards.
	 * It is built from the application context, so it is not tied to any activity's lifetime.
	 */
	public PreferencesHandler getPreferencesHandler() {
		if( mPref == null )
			mPref = new PreferencesHandler( getApplicationContext() );
		
		return mPref;
	}
}
