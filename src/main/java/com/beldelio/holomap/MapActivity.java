/*
 * Hosts the map screen: it shows a SurfaceMapView, follows the device position from LocationClient
 * updates, and drives place search, route preview and turn-by-turn navigation. A query typed,
 * spoken or picked from history goes through doSearchPlace to a PlaceSearchTask, whose results
 * fill the list and the map markers. Picking a result, or a place returned by PlaceActivity, runs
 * a DirectionTask; showRouteInfoFrame then renders that JSON as a summary, step list and route
 * line. The go button hands the route to NavigationService, which reports back through local
 * broadcasts that mNavigationBroadcastReceiver handles while the activity is resumed. Screen state
 * survives recreation by being copied into HolomapApplication fields in onSaveInstanceState and
 * read back in onRestoreInstanceState.
 */
package com.beldelio.holomap;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.slidinglayer.SlidingLayer;
import com.beldelio.holomap.content.DbHelper;
import com.beldelio.holomap.dialog.EndNaviDialog;
import com.beldelio.holomap.dialog.YesNoDialog;
import com.beldelio.holomap.loader.DirectionTask;
import com.beldelio.holomap.loader.Place;
import com.beldelio.holomap.loader.PlaceSearchTask;
import com.beldelio.holomap.navi.NavigationManager;
import com.beldelio.holomap.service.NavigationService;
import com.beldelio.maptilerenderlib.content.MapTileRenderLibDbHelper;
import com.beldelio.maptilerenderlib.renderer.MapStyle;
import com.beldelio.maptilerenderlib.renderer.MarkerLayer;
import com.beldelio.maptilerenderlib.views.SurfaceMapView;
import com.beldelio.utiltools.env.TypefaceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the LocationClient callbacks itself: onConnected requests periodic updates and
 * onLocationChanged feeds each new position to the map, so the client built in onCreate passes
 * this activity for all three listener roles.
 */
public class MapActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
    GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
  private static final String TAG = "MainActivity";
  /**
   * Request code for the speech recognizer started by startVoiceRecognition; onActivityResult
   * reads the first match back from it.
   */
  private static final int VOICE_RECOGNITION_REQUEST_CODE = 1;
  /**
   * Passed to Google Play services for error dialogs and connection resolution; onActivityResult
   * shares a case with the voice code but only acts on voice results, so a resolution result
   * causes nothing further.
   */
  private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
  /**
   * Intent extra keys that checkToStartNavigationService fills: the origin as a JSON object
   * {lat,lng}, the destination as a JSON array holding one such object, and the raw direction
   * JSON.
   */
  public static final String EXTRA_PLACE_FROM = "curr";
  public static final String EXTRA_PLACE_DISTINATION = "dest";
  public static final String EXTRA_PLAN = "raw_plan";
  /**
   * Assigned in initViews; almost every method dereferences it, so initViews must run before
   * anything else touches the map.
   */
  SurfaceMapView mMapView;

  /**
   * Request code for PlaceActivity, whose result carries name, vicinity, lat, lng and db_id
   * extras.
   */
  private static final int REQUEST_PLACE = 2;
  /**
   * Replaced on every showFinger, because a cancelled Timer cannot schedule again.
   */
  private Timer mHideFingerTimer = new Timer();
  private SlidingLayer mRouteInfoFrame;
  private ListView mPlaceResultListView;
  private ListView mHistoryResultListView;
  private ListView mStepListView;

  private EditText mSearchText;
  /**
   * The adapters read this field directly, so any reassignment must be followed by
   * notifyDataSetChanged on mPlaceResultListAdapter.
   */
  protected ArrayList<Place> mPlaceResultList = new ArrayList<Place>();
  private HistoryListAdapter mHistoryAdapter;
  private SearchResultAdapter mPlaceResultListAdapter;
  private StepListAdapter mStepListAdapter;
  /**
   * Instruction strings from the direction JSON, which may contain HTML; StepListAdapter renders
   * them with Html.fromHtml.
   */
  private ArrayList<String> mStepList = new ArrayList<String>();
  private RelativeLayout mMainFrame;
  private ImageButton mStopNaviBtn;
  /**
   * True from the moment a plan is shown (EVENT_PLAN_INITIALED or a "command" launch intent) until
   * arrival or a user stop; it makes location updates recenter the camera, enables speed-based
   * zoom and keeps map drags from dropping follow mode.
   */
  private boolean mNavigationStart = false;
  /**
   * When true each location update recenters the camera; a drag on the map clears it outside
   * navigation.
   */
  protected boolean mFocusOnMyPosition;
  private ImageView mNotifyGps;
  /**
   * Set while a turn is being announced so setSpeedVsScale leaves the 2x zoom alone;
   * EVENT_STEP_CHANGED clears it.
   */
  protected boolean mTurning = false;
  /**
   * Receives NavigationService events through LocalBroadcastManager; it is registered in onResume
   * and unregistered in onPause, so events sent while paused are not seen here.
   */
  private BroadcastReceiver mNavigationBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing EVENT extra gives -1, which matches no case, so such broadcasts are ignored.
      int event = intent.getIntExtra(NavigationService.EVENT, -1);
      switch (event) {
      case NavigationService.EVENT_SHOW_MESSAGE:
        Log.i("NavigationEvent", "EVENT_SHOW_MESSAGE");
        String msg = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        showMessageFrame(title, msg);
        break;
      case NavigationService.EVENT_LEFT_DISTANCE:
        Log.i("NavigationEvent", "EVENT_LEFT_DISTANCE");
        break;
      case NavigationService.EVENT_LOCKED_POSITION:
        Log.i("NavigationEvent", "EVENT_LOCKED_POSITION");
        try {
          // Negative angles are shifted into the positive range, e.g. -90 becomes 270, while 45
          // stays 45.
          double dir = intent.getDoubleExtra("angle", 0);
          if (dir < 0) {
            dir = 360 + intent.getDoubleExtra("angle", 0);
          } else {
            dir = intent.getDoubleExtra("angle", 0);
          }
          Log.d(TAG, "road direction" + dir);

          // The heading is only applied after this JSON parses; a missing or malformed
          // locked_position throws, the catch below logs it and the camera heading is left
          // unchanged.
          JSONObject jo = new JSONObject((String) intent.getSerializableExtra("locked_position"));
          LatLng point = new LatLng(jo.getDouble("lat"), jo.getDouble("lng"));
          mMapView.pose.setCameraHeading((float)dir);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case NavigationService.EVENT_TURN_NOTIFY_EVENT:
        Log.i("NavigationEvent", "EVENT_TURN_NOTIFY_EVENT");
        String intro = intent.getStringExtra("intro");
        // Zooms in to 2x for the upcoming turn; mTurning keeps the speed-based zoom in
        // onLocationChanged from overriding it until the next step.
        mMapView.pose.setScalefactor(2f);
        mTurning = true;
        if (intro != null) {
          // The service sends the intro as HTML; Html.fromHtml reduces it to plain text for the
          // message banner.
          showMessageFrame("", Html.fromHtml(intro).toString());
        }
        break;
      case NavigationService.EVENT_PLAN_INITIALED:
        Log.i("NavigationEvent", "EVENT_PLAN_INITIALED");
        // The plan itself lives in the NavigationManager singleton; only its overview polyline is
        // drawn, then the map switches to navigation mode and hides the location focus ring.
        mMapView.setRoute(NavigationManager.get().getDirectionPlan().mOverviewPolyline);
        mMapView.setDisplayMode(SurfaceMapView.DISPLAY_MODE_NAVIGATION);
        mMapView.showMyLocationFocus(false);
        setTurnPath();
        mNavigationStart = true;
        findViewById(R.id.notify_navi).setVisibility(View.VISIBLE);
        showStopNaviBtn(true);
        showPleaseWait(false);
        break;
      case NavigationService.EVENT_ARRIVAL:
        Log.i("NavigationEvent", "EVENT_ARRIVAL");
        mNavigationStart = false;
        findViewById(R.id.notify_navi).setVisibility(View.GONE);
        mMapView.setDisplayMode(SurfaceMapView.DISPLAY_MODE_NORMAL);
        mMapView.pose.setScalefactor(1f);
        // The heading reset runs 500 ms later on this Timer's own background thread, not on the UI
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            mMapView.pose.setCameraHeading(0f);
          }
        }, 500);
        // After arrival the camera goes back to following the user, as it does after a manual
        // stop.
        setFocusOnMyPosition(true);
        showStopNaviBtn(false);
        break;
      case NavigationService.EVENT_STEP_CHANGED:
        Log.i("NavigationEvent", "EVENT_STEP_CHANGED");
        // A new step drops the turn zoom back to 1x and clears mTurning, then setTurnPath moves
        // the highlighted turn point to the next turn.
        mMapView.pose.setScalefactor(1f);
        mTurning = false;
        setTurnPath();
        break;
      }
    }
  };
  private TextView mMessage;
  /**
   * Recreated on each showMessageFrame so only the newest message's countdown can hide the banner.
   */
  private Timer mMessageTimer = new Timer();
  /**
   * The place last picked from search results or PlaceActivity; the go button builds the
   * destination marker from it.
   */
  protected Place mChoosedPlace;
  private LocationClient mLocationClient;
  private static final int MILLISECONDS_PER_SECOND = 1000;
  public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
  /**
   * 5 seconds times 1000 gives 5000 ms between requested updates.
   */
  private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
  private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
  /**
   * 1 second times 1000 gives 1000 ms as the fastest rate at which updates are accepted.
   */
  private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
  LocationRequest mLocationRequest;
  private SharedPreferences mPrefs;
  private SharedPreferences.Editor mEditor;
  /**
   * Read from "KEY_UPDATES_ON" in onResume and written back in onPause; nothing else in this class
   * changes it.
   */
  private boolean mUpdatesRequested;
  /**
   * The previous location and mPreTime its arrival time; onLocationChanged derives distance, speed
   * and bearing from them.
   */
  private Location mPrelocation;
  private RelativeLayout mMessageWrapper;
  private long mPreTime;
  private Thread mRenderThread;
  private HolomapApplication mApp;
  /**
   * mDirectionJson and mDestination are cleared before each route request and set together only
   * when the DirectionTask succeeds; the go button and state restore rely on both.
   */
  private String mDirectionJson;
  private Place mDestination;
  private int mOrientation;

  /**
   * HistoryListAdapter keeps this many newest search words and deletes older rows from the
   * database.
   */
  private static final int MAX_HISTORY = 5;
  /**
   * Markers currently on the map; kept in the application object across recreation so
   * onRestoreInstanceState can put them back.
   */
  private ArrayList<MarkerLayer.Marker> mMarkerList;

  /**
   * Set by checkIap when a "premium" purchase is owned; while false the ad view is shown and
   * loaded.
   */
  private boolean mUpgraded = false;
  /**
   * Non-null only while the billing service is bound; onDestroy unbinds only in that case.
   */
  IInAppBillingService mService;
  ServiceConnection mServiceConn = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Wraps the raw binder in the billing AIDL interface and checks purchases at once, since the
      // connection callback is the first point where the service can be queried.
      mService = IInAppBillingService.Stub.asInterface(service);
      try {
        checkIap();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  };
  private boolean haveSavedInstance=false;

  protected void makeUseOfNewLocation(Location location) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("SurfaceMapView", "MapActivity.onCreate()");
    // Bind the in-app billing service
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    // Binding is asynchronous: mService stays null until mServiceConn.onServiceConnected runs.
    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    // Keep the screen on
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Set volume control for music
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // The layout must be set before initViews, which looks up every view by id.
    setContentView(R.layout.activity_main);
    // Initial views
    mApp = ((HolomapApplication) this.getApplication());
    initViews();
    // Get reference for sharedPreferences values
    mPrefs = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    mEditor = mPrefs.edit();

    // Acquire render thread
    mRenderThread = mMapView.getThread();

    // Create the LocationRequest object
    mLocationRequest = LocationRequest.create();
    // High-accuracy updates are requested with the intervals above; the client itself only
    // connects in onStart.
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // Set the update interval to 5 seconds
    mLocationRequest.setInterval(UPDATE_INTERVAL);
    // Set the fastest update interval to 1 second
    mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    mLocationClient = new LocationClient(this, this, this);

    mUpdatesRequested = false;
    
    // A "command" extra rebuilds the navigation UI straight from the plan held by
    // NavigationManager, doing the same steps as the EVENT_PLAN_INITIALED case without waiting for
    // a broadcast.
    if (getIntent().hasExtra("command")) {
      mNavigationStart = true;
      findViewById(R.id.notify_navi).setVisibility(View.VISIBLE);
      mMapView.clearRoute();
      mMapView.setRoute(NavigationManager.get().getDirectionPlan().mOverviewPolyline);
      mMapView.setDisplayMode(SurfaceMapView.DISPLAY_MODE_NAVIGATION);
      mMapView.showMyLocationFocus(false);
      setTurnPath();
      showStopNaviBtn(true);
      showPleaseWait(false);
    }
    
    // Overwrites the value initViews set, so after onCreate the flag records only whether a saved
    // state was passed in.
    if (savedInstanceState == null) {
      haveSavedInstance = false;
    } else {
      haveSavedInstance = true;
    }
  }

  /**
   * Queries owned in-app items with billing API version 3 and a null continuation token, so only
   * the first page of purchases is read. RESPONSE_CODE 0 is the billing OK result; for any other
   * code neither the ad nor the more-apps click listener is set up.
   */
  private void checkIap() throws RemoteException {
    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
    int response = ownedItems.getInt("RESPONSE_CODE");
    if (response == 0) {
      ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
      ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
      String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
      // The item and data lists are parallel, so index i in ownedSkus names the purchase at index
      // i in purchaseDataList.
      for (int i = 0; i < purchaseDataList.size(); ++i) {
        String purchaseData = purchaseDataList.get(i);
        if (ownedSkus.get(i).equals("premium")) {
          mUpgraded = true;
        }
      }
      // Shows and loads the banner only for users who do not own "premium".
      if (!mUpgraded) {
        AdView adView = (AdView) findViewById(R.id.adview);
        findViewById(R.id.ad).setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
      }
      findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String uri = MapActivity.this.getString(R.string.more_apps_link);
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(uri));
          startActivity(i);
        }
      });
    }
  }

  /**
   * Runs on every onResume, so a theme picked in ThemeActivity takes effect on return. A stored id
   * of -1 means none is chosen yet: Util.findATheme supplies one and its id is persisted.
   * Otherwise the style row is loaded by id, falling back to findATheme when the row is gone.
   */
  private void initTheme() {
    long styleid = mApp.getPreferencesHandler().getTHEMEID();
    if (styleid == -1) {
      MapStyle mapStyle = Util.findATheme(this);
      mApp.getPreferencesHandler().setTHEMEID(mapStyle.id);
      mMapView.setStyle(mapStyle);
    } else {
      String[] columns = { DbHelper.MapStyle._ID, DbHelper.MapStyle._JSON, DbHelper.MapStyle._NAME };
      Cursor c = DbHelper.getDb(this).query(DbHelper.MapStyle.TABLE_NAME, columns,
          DbHelper.MapStyle._ID + "=?", new String[] { String.valueOf(styleid) }, "", "", "");
      // If the stored JSON fails to parse, the exception is only logged and the map keeps its
      // current style.
      if (c.getCount() > 0) {
        try {
          c.moveToNext();
          MapStyle mapStyle = new MapStyle();
          String json = c.getString(c.getColumnIndex(DbHelper.MapStyle._JSON));
          String name = c.getString(c.getColumnIndex(DbHelper.MapStyle._NAME));
          long id = c.getLong(c.getColumnIndex(DbHelper.MapStyle._ID));
          mapStyle = Util.jsonToMapStyle(json, name, id);
          mApp.getPreferencesHandler().setTHEMEID(mapStyle.id);
          mMapView.setStyle(mapStyle);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        MapStyle mapStyle = Util.findATheme(this);
        mApp.getPreferencesHandler().setTHEMEID(mapStyle.id);
        mMapView.setStyle(mapStyle);
      }
      // Closed after both branches, so the cursor is released whether or not a row matched.
      c.close();
    }
  }

  /**
   * State goes into fields of the application object rather than the Bundle, so it only survives
   * while the process lives; lists and places are shared by reference, not copied. mApp is filled
   * before the map view saves, since the map view also receives it.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    mApp.mCurrentLocation = mCurrentLocation;
    mApp.mPrelocation = mPrelocation;
    mApp.mMainFrameVisibility = mMainFrame.getVisibility();
    mApp.mFocusOnMyPosition = mFocusOnMyPosition;
    mApp.mSearchTextString = mSearchText.getText().toString();
    mApp.mPlaceResultList = mPlaceResultList;
    mApp.mNavigationStart = mNavigationStart;
    mApp.mPreTime = mPreTime;
    mApp.mUpgraded = mUpgraded;
    mApp.mRouteInfoFrameVisibility = mRouteInfoFrame.getVisibility();
    mApp.mStepList = mStepList;
    mApp.mMarkerList = mMarkerList;
    mApp.routeFrom = ((TextView) findViewById(R.id.route_from)).getText().toString();
    mApp.routeTo = ((TextView) findViewById(R.id.route_to)).getText().toString();
    mApp.routeDuration = ((TextView) findViewById(R.id.route_duration)).getText().toString();
    mApp.mDirectionJson = mDirectionJson;
    mApp.mDestination = mDestination;
    mApp.mChoosedPlace = mChoosedPlace;
    // Stored as a boolean; onRestoreInstanceState replays it through showStopNaviBtn so the
    // matching animation runs.
    mApp.mStopNaviBtnVisibility = (mStopNaviBtn.getVisibility() == View.VISIBLE);

    mMapView.onSaveInstanceState(outState, mApp);

    super.onSaveInstanceState(outState);
  }

  /**
   * Runs after onStart and before onResume, reversing onSaveInstanceState field by field; both
   * adapters are notified because their backing fields were reassigned.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    mCurrentLocation = mApp.mCurrentLocation;
    mPrelocation = mApp.mPrelocation;
    mMainFrame.setVisibility(mApp.mMainFrameVisibility);
    setFocusOnMyPosition(mApp.mFocusOnMyPosition);
    mSearchText.setText(mApp.mSearchTextString);
    mPlaceResultList = mApp.mPlaceResultList;
    mPlaceResultListAdapter.notifyDataSetChanged();
    mNavigationStart = mApp.mNavigationStart;
    mPreTime = mApp.mPreTime;
    mUpgraded = mApp.mUpgraded;
    mStepList = mApp.mStepList;
    mMarkerList = mApp.mMarkerList;
    mStepListAdapter.notifyDataSetChanged();
    mRouteInfoFrame.setVisibility(mApp.mRouteInfoFrameVisibility);
    ((TextView) findViewById(R.id.route_from)).setText(mApp.routeFrom);
    ((TextView) findViewById(R.id.route_to)).setText(mApp.routeTo);
    ((TextView) findViewById(R.id.route_duration)).setText(mApp.routeDuration);
    mDirectionJson = mApp.mDirectionJson;
    mDestination = mApp.mDestination;
    mChoosedPlace = mApp.mChoosedPlace;
    showStopNaviBtn(mApp.mStopNaviBtnVisibility);

    mMapView.onRestoreInstanceState(savedInstanceState, mApp);

    // The turn point and navigation icon are view state not held by the map view, so they are
    // rebuilt when navigation was running.
    if (mNavigationStart) {
      setTurnPath();
      findViewById(R.id.notify_navi).setVisibility(View.VISIBLE);
    }
    mMapView.clearMarkerList();
    // Markers are cleared first so those restored by the map view are not drawn twice.
    if (mMarkerList != null) mMapView.setMarkerList(mMarkerList);

    // The route frame is rebuilt by parsing the stored direction JSON again; when no route request
    // had succeeded mDestination is null and the frame stays empty.
    if (mRouteInfoFrame.getVisibility() == View.VISIBLE) {
      try {
        if (mDestination != null) {
          mMapView.setCameraLocation(mDestination.location);
          showRouteInfoFrame(mDirectionJson, mDestination.name);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Reapplies the HUD mirroring, which is a view transform and not restored by the framework.
    setMsgWrapperHud();
    if (haveSavedInstance) {
      haveSavedInstance = false;
    }
  }

  /**
   * Returns early until the map layers exist. Any exception, such as a missing plan, is swallowed,
   * leaving the previous turn points on the map.
   */
  private void setTurnPath() {
    if(mMapView.mMapLayers == null){
    	return;
    }
    try{
	    int currStep = NavigationManager.get().getDirectionPlan().mCurrentStep;
	    ArrayList<LatLng> turns = NavigationManager.get().getDirectionPlan().mTurnPoints;
	    ArrayList<LatLng> tps = new ArrayList<LatLng>();
	    // Only the next turn point after the current step
	    for (int i = currStep + 1, j = 0; i < turns.size() && j < 1; ++i, ++j) {
	      tps.add(turns.get(i));
	    }
	    mMapView.clearTurnPoints();
	    mMapView.setTurnPoints(tps);
    }catch(Exception e){
    	
    }
  }

  /**
   * Passing true shows the wait indicator with an endless rotation; false hides it and plays a
   * fade-out.
   */
  private void showPleaseWait(boolean bool) {
    TextView tv = (TextView) findViewById(R.id.wait);
    if (bool) {
      tv.setVisibility(View.VISIBLE);
      Animation a = AnimationUtils.loadAnimation(this, R.anim.inf_rotation);
      tv.startAnimation(a);
    } else {
      tv.setVisibility(View.GONE);
      Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_out);
      tv.startAnimation(a);
    }
  }

  protected void showMessageFrame(String title, String msg) {
    mMessage.setVisibility(View.VISIBLE);
    mMessage.setText(msg);
    Animation a = AnimationUtils.loadAnimation(this, R.anim.top_in);
    mMessage.startAnimation(a);
    // Cancelling and replacing the timer restarts the 10 second countdown, so a new message is
    // never hidden early by an older one.
    mMessageTimer.cancel();
    mMessageTimer = new Timer();
    mMessageTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // TimerTask runs on a background thread, so hiding is posted back to the view's UI thread.
        mMessage.post(new Runnable() {
          @Override
          public void run() {
            hideMessageFrame();
          }
        });
      }
    }, 10000); // ms
  }

  private void hideMessageFrame() {
    mMessage.setVisibility(View.GONE);
    mMessage.setText("");
    Animation a = AnimationUtils.loadAnimation(this, R.anim.top_out);
    mMessage.startAnimation(a);
  }

  private void initViews() {
    // Whenever system bars reappear, low-profile mode is re-applied one second later on the UI
    // thread; each change creates its own Timer.
    findViewById(R.id.container).setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override
      public void onSystemUiVisibilityChange(final int visibility) {
          Timer timer = new Timer();
          timer.schedule(new TimerTask() {
            @Override
            public void run() {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  findViewById(R.id.container).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
              });
            }
          }, 1000L);
      }
    });
    mMapView = (SurfaceMapView) findViewById(R.id.mapview);
    // Returns false so the map view still handles every gesture. A touch down brings back the menu
    // button, and a drag ends follow mode except during navigation.
    mMapView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          if (findViewById(R.id.finger).getVisibility() != View.VISIBLE) {
            showFinger();
          }
        } else if (action == MotionEvent.ACTION_MOVE) {
          if (!mNavigationStart) {
            setFocusOnMyPosition(false);
          }
        }
        return false;
      }
    });
    mMapView.setDisplayMode(SurfaceMapView.DISPLAY_MODE_NORMAL);
    // Tapping a marker offers to save it as a place; the marker snippet fills both address fields
    // of the saved row.
    mMapView.setOnMarkerClickedListener(new MarkerLayer.OnMarkerClicked() {
      @Override
      public void onClicked(final MarkerLayer.Marker marker) {
        YesNoDialog dialog = new YesNoDialog();
        dialog.setContent(marker.title, getString(R.string.save_place));
        dialog.setOnYesNoListener(new YesNoDialog.OnYesNoListener() {
          @Override
          public void onPositiveButton() {
            try {
              DbHelper.insertPlace(MapActivity.this, marker.title, marker.snippet, marker.snippet, marker.coor);
              Toast.makeText(MapActivity.this, String.format(getString(R.string.place_saved), marker.title), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onNegativeButton() {
          }
        });
        dialog.show(getSupportFragmentManager(), "");
      }
    });
    mMessageWrapper = (RelativeLayout) findViewById(R.id.msg_wrapper);
    mMessage = (TextView) findViewById(R.id.message);

    mMainFrame = (RelativeLayout) findViewById(R.id.main_frame);
    
    ((ImageButton) findViewById(R.id.finger)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showMainFrame();
        hideFinger();
      }
    });
    // Consuming every touch keeps taps on the open menu from reaching the map underneath.
    mMainFrame.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    // The camera follows the user from the start.
    setFocusOnMyPosition(true);

    // The button's background is an animation-list that only plays once started.
    AnimationDrawable cubeAnimation = (AnimationDrawable) ((ImageButton) findViewById(R.id.finger)).getBackground();
    cubeAnimation.start();
    ((ImageButton) findViewById(R.id.pin)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideMainFrame();
        Intent it = new Intent(MapActivity.this, PlaceActivity.class);
        startActivityForResult(it, REQUEST_PLACE);
      }
    });
    ((ImageButton) findViewById(R.id.focus)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mCurrentLocation != null) {
          setFocusOnMyPosition(true);
          mMapView.setCameraLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
          hideMainFrame();
        }
      }
    });
    ((ImageButton) findViewById(R.id.hud)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleHud();
        hideMainFrame();
      }
    });
    int res = R.drawable.ic_hud;
    // The HUD flag from preferences sets the button icon, the status icon and the map mode before
    // the first frame.
    if (mApp.getPreferencesHandler().getISHUD()) {
      res = R.drawable.ic_hud_blue;
      ((ImageView) findViewById(R.id.notify_hud)).setVisibility(View.VISIBLE);
      mMapView.setHud(true);
    }
    ((ImageButton) findViewById(R.id.hud)).setImageResource(res);
    ((ImageButton) findViewById(R.id.color)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideMainFrame();
        Intent it = new Intent(MapActivity.this, ThemeActivity.class);
        startActivity(it);
      }
    });
    ((ImageButton) findViewById(R.id.light)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flips the stored brightness preference; fromUser true makes showMaxBright persist the
        // new value.
        showMaxBright(!mApp.getPreferencesHandler().getMAXBRIGHT(), true);
        hideMainFrame();
      }
    });
    ((ImageButton) findViewById(R.id.iap)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideMainFrame();
        Intent it = new Intent(MapActivity.this, PurchaseActivity.class);
        startActivity(it);
      }
    });
    ((ImageButton) findViewById(R.id.mph)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleMph();
      }
    });
    ((ImageButton) findViewById(R.id.mph)).setImageResource((mApp.getPreferencesHandler().getISIMPERIAL() ? R.drawable.ic_mph : R.drawable.ic_kmh));
    ((ImageButton) findViewById(R.id.moreapp)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String uri = MapActivity.this.getString(R.string.more_apps_link);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        startActivity(i);
      }
    });

    ((ImageButton) findViewById(R.id.about)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent it = new Intent(MapActivity.this, FeedbackActivity.class);
        startActivity(it);
      }

    });

    ((ImageButton) findViewById(R.id.mic)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startVoiceRecognition();
      }
    });
    mSearchText = (EditText) findViewById(R.id.search);
    mSearchText.setTypeface(TypefaceStore.getRobotoThin(this));
    mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled; an empty query skips the search but the keyboard
        // is hidden either way.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String key = v.getText().toString();
          if (!TextUtils.isEmpty(key)) {
            doSearchPlace(key);
          }
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
        return false;
      }
    });
    mPlaceResultListView = (ListView) findViewById(R.id.resultlist);
    mPlaceResultListAdapter = new SearchResultAdapter();
    mPlaceResultListView.setAdapter(mPlaceResultListAdapter);
    // Choosing a result leaves navigation mode in the UI, clears the old route and moves the
    // camera to the place. A route is requested only when a current location is known;
    // mDirectionJson and mDestination are cleared first so a failed request cannot leave an older
    // route behind for the go button.
    mPlaceResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
        hideMainFrame();
        setFocusOnMyPosition(false);
        mNavigationStart = false;
        findViewById(R.id.notify_navi).setVisibility(View.GONE);
        mMapView.clearRoute();
        mChoosedPlace = mPlaceResultList.get(pos);
        mMapView.setCameraLocation(mPlaceResultList.get(pos).location);
        if (mCurrentLocation != null) {
          mDirectionJson = "";
          mDestination = null;
          showPleaseWait(true);
          DirectionTask task = new DirectionTask(mApp, new DirectionTask.DirectionTaskListener() {
            @Override
            public void onDirectionTaskComplete(Boolean ok, String jsonResult) {
              // On failure the spinner is hidden and a toast shown; on success the JSON and
              // destination are stored and the route frame is built from them.
              if (!ok || MapActivity.this == null) {
                Toast.makeText(MapActivity.this, R.string.query_fail, Toast.LENGTH_LONG).show();
                showPleaseWait(false);
                return;
              }
              mDirectionJson = jsonResult;
              mDestination = mPlaceResultList.get(pos);
              try {
                showRouteInfoFrame(jsonResult, mDestination.name);
              } catch (Exception e) {
                e.printStackTrace();
              }
              showPleaseWait(false);
            }
          }, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()),
              mPlaceResultList.get(pos).location);
          task.execute();
        } else {
          Toast.makeText(MapActivity.this, getString(R.string.position_fail), Toast.LENGTH_SHORT).show();
        }
      }
    });
    mPlaceResultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        final Place place = mPlaceResultList.get(pos);
        YesNoDialog dialog = new YesNoDialog();
        dialog.setContent(place.name, getString(R.string.save_place));
        dialog.setOnYesNoListener(new YesNoDialog.OnYesNoListener() {
          @Override
          public void onPositiveButton() {
            try {
              DbHelper.insertPlace(MapActivity.this, place.name, place.vicinity, place.vicinity, place.location);
              Toast.makeText(MapActivity.this, String.format(getString(R.string.place_saved), place.name), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onNegativeButton() {
          }
        });
        dialog.show(getSupportFragmentManager(), "");
        return true;
      }
    });
    mHistoryResultListView = (ListView) findViewById(R.id.history);
    mHistoryAdapter = new HistoryListAdapter();
    mHistoryResultListView.setAdapter(mHistoryAdapter);
    mHistoryResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        mSearchText.setText(mHistoryAdapter.getItem(pos));
        doSearchPlace(mSearchText.getText().toString());
      }
    });

    showFinger();
    // Starts hidden; showRouteInfoFrame makes it visible once a route has loaded.
    mRouteInfoFrame = (SlidingLayer) findViewById(R.id.route_info);
    mRouteInfoFrame.setVisibility(View.GONE);
    mStepListView = (ListView) findViewById(R.id.steplist);
    mStepListAdapter = new StepListAdapter();
    mStepListView.setAdapter(mStepListAdapter);
    ((ImageButton) findViewById(R.id.route_close)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mMapView.clearRoute();
        hideRouteInfoFrame();
      }
    });
    ((ImageButton) findViewById(R.id.route_hide)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mRouteInfoFrame.closeLayer(true);
      }
    });
    ((ImageButton) findViewById(R.id.route_go)).setOnClickListener(new View.OnClickListener() {
      // Hands the previewed route to the navigation service, then replaces all search markers with
      // a single destination marker and swaps the result list back to search history.
      @Override
      public void onClick(View v) {
        showPleaseWait(true);
        checkToStartNavigationService(mDestination.location, mDirectionJson);
        hideRouteInfoFrame();
        setFocusOnMyPosition(true);
        hideFinger();
        mMarkerList = new ArrayList<MarkerLayer.Marker>();
        MarkerLayer.Marker marker = new MarkerLayer.Marker(mMapView, mChoosedPlace.location, mChoosedPlace.name, mChoosedPlace.vicinity);
        mMarkerList.add(marker);
        mMapView.clearMarkerList();
        mMapView.setMarkerList(mMarkerList);
        mPlaceResultList.clear();
        mPlaceResultListAdapter.notifyDataSetChanged();
        hidePlaceResult();
      }
    });
    mStopNaviBtn = (ImageButton) findViewById(R.id.stop_navi);
    mStopNaviBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Asks for confirmation; on yes the service is stopped and the map returns to normal mode,
        // 1x zoom, north-up heading after 500 ms and follow mode.
        EndNaviDialog dialog = new EndNaviDialog();
        dialog.setEndNaviDialogListener(new EndNaviDialog.EndNaviDialogListener() {
          @Override
          public void onYesClicked() {
            stopService(new Intent(MapActivity.this, NavigationService.class));
            mNavigationStart = false;
            findViewById(R.id.notify_navi).setVisibility(View.GONE);
            mMapView.setDisplayMode(SurfaceMapView.DISPLAY_MODE_NORMAL);
            mMapView.clearRoute();
            mMapView.pose.setScalefactor(1f);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                mMapView.pose.setCameraHeading(0f);
              }
            }, 500);
            setFocusOnMyPosition(true);
            showStopNaviBtn(false);
          }
          @Override
          public void onNoClicked() {
          }
        });
        dialog.show(getSupportFragmentManager(), "");
      }
    });
    mNotifyGps = (ImageView) findViewById(R.id.notify_gps);
    
    haveSavedInstance = true;
  }

  /**
   * Search results and history share one spot on screen, so showing one list hides the other.
   */
  private void showPlaceResult() {
    mPlaceResultListView.setVisibility(View.VISIBLE);
    mHistoryResultListView.setVisibility(View.GONE);
  }

  private void hidePlaceResult() {
    mPlaceResultListView.setVisibility(View.GONE);
    mHistoryResultListView.setVisibility(View.VISIBLE);
  }

   /**
    * Only user actions persist the preference (fromUser); onResume re-applies the stored value
    * while onPause and onDestroy force normal brightness without changing it. Writing system
    * settings can throw, for example without write permission; the exception is swallowed and the
    * window brightness lines after it are skipped.
    */
   private void showMaxBright(boolean isMax, boolean fromUser) {
   if (fromUser) mApp.getPreferencesHandler().setMAXBRIGHT(isMax);
   try {
      if (isMax) {
        ((ImageButton) findViewById(R.id.light)).setImageResource(R.drawable.ic_light_blue);
        ((ImageView) findViewById(R.id.notify_light)).setVisibility(View.VISIBLE);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // A window brightness of 1 forces full brightness; -1 hands control back to the system
        // setting.
        lp.screenBrightness = 1f;
        this.getWindow().setAttributes(lp);
      } else {
        ((ImageButton) findViewById(R.id.light)).setImageResource(R.drawable.ic_light);
        ((ImageView) findViewById(R.id.notify_light)).setVisibility(View.GONE);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.screenBrightness = -1;
        this.getWindow().setAttributes(lp);
      }
    } catch (Exception e) {
    }
  }

  /**
   * True shows the stop button with a rotation animation; false hides it with a fade-out.
   */
  private void showStopNaviBtn(boolean bool) {
    if (bool) {
      mStopNaviBtn.setVisibility(View.VISIBLE);
      Animation a = AnimationUtils.loadAnimation(this, R.anim.rotation);
      mStopNaviBtn.startAnimation(a);
    } else {
      mStopNaviBtn.setVisibility(View.GONE);
      Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_out);
      mStopNaviBtn.startAnimation(a);
    }
  }

  private void hideRouteInfoFrame() {
    mRouteInfoFrame.setVisibility(View.GONE);
    Animation a = AnimationUtils.loadAnimation(this, R.anim.button_out);
    mRouteInfoFrame.startAnimation(a);
  }

  /**
   * Expects response.route[0] holding leg[0] (start and end mappedRoadName, length, travelTime,
   * maneuver[].instruction) and a shape array of "lat,lng" strings. Any missing key throws to the
   * caller, which logs it. Labels fall back to toName when the end road name is empty.
   */
  private void showRouteInfoFrame(String json, String toName) throws Exception {
    JSONObject j = new JSONObject(json);
    JSONArray routes = j.getJSONObject("response").getJSONArray("route");
    JSONObject route = routes.getJSONObject(0);
    JSONArray legs = route.getJSONArray("leg");
    JSONObject leg = legs.getJSONObject(0);
    String from = leg.getJSONObject("start").getString("mappedRoadName");
    String to = leg.getJSONObject("end").getString("mappedRoadName");
    int distance = leg.getInt("length");
    int time = leg.getInt("travelTime");

    ((TextView) findViewById(R.id.route_from)).setText(from);
    ((TextView) findViewById(R.id.route_to)).setText(to.length() == 0 ? toName : to);
    String finalText;
    if (mApp.getPreferencesHandler().getISIMPERIAL()) {
      // Compound assignment truncates back to int: a length of 12345 becomes 7670, shown as "7.7
      // mile"; a travelTime of 900 divided by 60 shows "15.0 min".
      distance *= 0.621371192;
      finalText = String.format("%1$.1f", distance / 1000f) + " mile (" + String.format("%1$.1f", time / 60f) + " min)";
    } else {
      finalText = String.format("%1$.1f", distance / 1000f) + " km (" + String.format("%1$.1f", time / 60f) + " min)";
    }
    ((TextView) findViewById(R.id.route_duration)).setText(finalText);

    // The list is replaced, not cleared; StepListAdapter reads the field on each call, so the
    // notify below picks up the new list.
    mStepList = new ArrayList<String>();
    JSONArray manuver = leg.getJSONArray("maneuver");
    for (int i = 0; i < manuver.length(); ++i) {
      JSONObject step = manuver.getJSONObject(i);
      String inst = step.getString("instruction");
      mStepList.add(inst);
    }
    if (mStepListAdapter == null) {
      mStepListAdapter = new StepListAdapter();
    }
    mStepListAdapter.notifyDataSetChanged();

    // Show route line
    ArrayList<LatLng> vectorList = new ArrayList<LatLng>();
    // Each shape entry is split on the comma into latitude and longitude; the line is drawn before
    // the frame becomes visible.
    JSONArray shape = j.getJSONObject("response").getJSONArray("route").getJSONObject(0).getJSONArray("shape");
    for (int i = 0; i < shape.length(); ++i) {
      String coor = shape.getString(i);
      String[] ll = coor.split(",");
      double lat = Double.valueOf(ll[0]);
      double lng = Double.valueOf(ll[1]);
      vectorList.add(new LatLng(lat, lng));
    }
    mMapView.setRoute(vectorList);

    mRouteInfoFrame.setVisibility(View.VISIBLE);
    Animation a = AnimationUtils.loadAnimation(this, R.anim.button_in);
    mRouteInfoFrame.startAnimation(a);
  }

  /**
   * Does nothing while no current location is known.
   */
  private void checkToStartNavigationService(LatLng dest, String directionJson) {
    // Check if the location has been acquired.
    if (mCurrentLocation == null) return;
    // Try to parse destination location to JSON
    try {
      JSONArray wayarray = new JSONArray();
      JSONObject wayobj = new JSONObject();
      wayobj.put("lat", dest.latitude);
      wayobj.put("lng", dest.longitude);
      wayarray.put(wayobj);

      // Prepare intent to navigation service.
      Intent startNaviIntent = new Intent(this, NavigationService.class);
      // Put destination location array
      startNaviIntent.putExtra(EXTRA_PLACE_DISTINATION, wayarray.toString());
      // put current location
      JSONObject j = new JSONObject();
      j.put("lat", mCurrentLocation.getLatitude());
      j.put("lng", mCurrentLocation.getLongitude());
      startNaviIntent.putExtra(EXTRA_PLACE_FROM, j.toString());

      // Put directions information.
      startNaviIntent.putExtra(EXTRA_PLAN, directionJson);
      // Navigation already started, stop the service first
      if (mNavigationStart) {
        stopService(startNaviIntent);
        mNavigationStart = false;
        mMapView.setDisplayMode(SurfaceMapView.DISPLAY_MODE_NORMAL);
        mMapView.clearRoute();
        mMapView.pose.setScalefactor(1f);
        mMapView.pose.setCameraHeading(0f);
        setFocusOnMyPosition(true);
        showStopNaviBtn(false);
        findViewById(R.id.notify_navi).setVisibility(View.VISIBLE);
      }
      // Start the whole task
      this.startService(startNaviIntent);
    } catch (Exception e) {
      Toast.makeText(this, getString(R.string.position_fail), Toast.LENGTH_SHORT).show();
    }
  }

  private void startVoiceRecognition() {
    Intent it = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    it.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
    it.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_recog));
    it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    // Only one recognition result is requested; onActivityResult uses the first entry.
    it.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
    startActivityForResult(it, VOICE_RECOGNITION_REQUEST_CODE);
  }

  /**
   * Keeps the follow flag and the focus button icon and indicator in step.
   */
  private void setFocusOnMyPosition(boolean b) {
    mFocusOnMyPosition = b;
    if (b) {
      findViewById(R.id.notify_focus).setVisibility(View.VISIBLE);
      ((ImageButton) findViewById(R.id.focus)).setImageResource(R.drawable.ic_focus_blue);
    } else {
      findViewById(R.id.notify_focus).setVisibility(View.GONE);
      ((ImageButton) findViewById(R.id.focus)).setImageResource(R.drawable.ic_focus);
    }
  }

  /**
   * Hides the keyboard and records the word in history even when no location is known, but the
   * search only runs with a current location, which it uses as the centre of the query. On success
   * the search box is cleared, and both the result list and the markers are replaced by the new
   * places.
   */
  protected void doSearchPlace(final String key) {
    hideIme();
    storeKey(key);
    if (mCurrentLocation != null) {
      findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
      showPlaceResult();
      PlaceSearchTask task = new PlaceSearchTask(key, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()),
          new PlaceSearchTask.OnPlaceSearchListener() {
            @Override
            public void onPostExecute(List result, int state) {
              if (MapActivity.this == null) {
                return;
              }
              findViewById(R.id.progressBar1).setVisibility(View.GONE);
              // Each failure state shows its own toast and leaves the previous results and markers
              // in place.
              if (state == PlaceSearchTask.STATE_QUERY_FAIL) {
                Toast.makeText(MapActivity.this, getString(R.string.query_fail), Toast.LENGTH_SHORT).show();
              } else if (state == PlaceSearchTask.STATE_NO_DATA) {
                Toast.makeText(MapActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
              } else if (state == PlaceSearchTask.STATE_UNKNOWN_FAIL) {
                Toast.makeText(MapActivity.this, getString(R.string.unknow_fail), Toast.LENGTH_SHORT).show();
              } else {
                mSearchText.setText("");
                mPlaceResultList = (ArrayList<Place>) result;
                mPlaceResultListAdapter.notifyDataSetChanged();
                mMapView.clearMarkerList();
                mMarkerList = new ArrayList<MarkerLayer.Marker>();
                for (Place place : mPlaceResultList) {
                  MarkerLayer.Marker m = new MarkerLayer.Marker(mMapView, place.location, place.name, place.vicinity);
                  mMarkerList.add(m);
                }
                mMapView.setMarkerList(mMarkerList);
              }
            }
          });
      task.execute();
    } else {
      Toast.makeText(this, getString(R.string.position_fail), Toast.LENGTH_LONG).show();
    }
  }

  private void hideIme() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
  }

  /**
   * Adds the word only if that exact word is not already stored, so repeats keep their first row;
   * the history adapter's notify reloads from the database and trims it to MAX_HISTORY.
   */
  private void storeKey(String k) {
    SQLiteDatabase db = DbHelper.getDb(this);
    String[] columns = { DbHelper.SearchHistory._WORD, DbHelper.SearchHistory._ID };
    Cursor cursor = db.query(DbHelper.SearchHistory.TABLE_NAME, columns, DbHelper.SearchHistory._WORD + "=?", new String[] { k }, "", "", "");
    if (cursor.getCount() == 0) {
      DbHelper.insertSearchHistory(this, k);
    }
    cursor.close();
    mHistoryAdapter.notifyDataSetChanged();
  }

  /**
   * Flips HUD mode on the map, updates the icons, mirrors the message banner to match and persists
   * the new state.
   */
  protected void toggleHud() {
    mMapView.setHud(!mMapView.isHud());
    int res = R.drawable.ic_hud;
    if (mMapView.isHud()) {
      res = R.drawable.ic_hud_blue;
      ((ImageView) findViewById(R.id.notify_hud)).setVisibility(View.VISIBLE);
    } else {
      ((ImageView) findViewById(R.id.notify_hud)).setVisibility(View.GONE);
    }
    ((ImageButton) findViewById(R.id.hud)).setImageResource(res);
    setMsgWrapperHud();
    mApp.getPreferencesHandler().setISHUD(mMapView.isHud());
  }

  /**
   * Flips the unit preference; distances and speeds read it on their next update, so only the
   * button icon needs changing here.
   */
  protected void toggleMph() {
    mApp.getPreferencesHandler().setISIMPERIAL(!mApp.getPreferencesHandler().getISIMPERIAL());
    int i = (mApp.getPreferencesHandler().getISIMPERIAL() ? R.drawable.ic_mph : R.drawable.ic_kmh);
    ((ImageButton) findViewById(R.id.mph)).setImageResource(i);
  }

  /**
   * In HUD mode the message wrapper is flipped vertically around its own centre; before layout the
   * height is 0, so the pivot sits at its top edge.
   */
  private void setMsgWrapperHud() {
    if (mMapView.isHud()) {
      mMessageWrapper.setScaleY(-1f);
      mMessageWrapper.setPivotY(mMessageWrapper.getHeight() / 2);
    } else {
      mMessageWrapper.setScaleY(1f);
    }
  }

  /**
   * Does nothing while the menu is open. Once the fade-in ends, any earlier hide timer is
   * cancelled and a new 60 second one is started, so each show restarts the countdown.
   */
  private void showFinger() {
    if (mMainFrame.getVisibility() != View.VISIBLE) {
      final ImageButton btn = (ImageButton) findViewById(R.id.finger);
      btn.setVisibility(View.VISIBLE);
      Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          mHideFingerTimer.cancel();
          mHideFingerTimer = new Timer();
          mHideFingerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              // The timer thread cannot touch views, so the hide is posted to the button.
              ImageButton btn = ((ImageButton) findViewById(R.id.finger));
              btn.post(new Runnable() {
                @Override
                public void run() {
                  hideFinger();
                }
              });
            }
          }, 60000); // ms
        }
      });
      btn.startAnimation(anim);
    }
  }

  private void hideFinger() {
    ImageButton btn = (ImageButton) findViewById(R.id.finger);
    // INVISIBLE keeps the button's layout space; the map touch listener shows it again on the next
    // touch down since it is no longer VISIBLE.
    btn.setVisibility(View.INVISIBLE);
    Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    btn.startAnimation(anim);
  }

  private void showMainFrame() {
    mMainFrame.setVisibility(View.VISIBLE);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_open);
    mMainFrame.startAnimation(animation);
  }

  private void hideMainFrame() {
    // Closing the menu always brings the floating menu button back.
    mMainFrame.setVisibility(View.GONE);
    showFinger();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    // Shared case: a Play services resolution result lands here too but is ignored by the
    // requestCode check.
    case VOICE_RECOGNITION_REQUEST_CODE:
    case CONNECTION_FAILURE_RESOLUTION_REQUEST:
      // Only the first recognized phrase is searched; an empty match list shows a toast instead.
      if (resultCode == RESULT_OK && requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches != null && matches.size() > 0) {
          mSearchText.setText(matches.get(0));
          doSearchPlace(mSearchText.getText().toString());
        } else {
          Toast.makeText(this, getString(R.string.error_no_matched_text), Toast.LENGTH_SHORT).show();
        }
      }
      break;
    case REQUEST_PLACE:
      if (resultCode == RESULT_OK) {
        String name = data.getStringExtra("name");
        String vicinity = data.getStringExtra("vicinity");
        // Missing coordinates default to 0 and a missing db_id to -1.
        double lat = data.getDoubleExtra("lat", 0);
        double lng = data.getDoubleExtra("lng", 0);
        long db_id = data.getLongExtra("db_id", -1);

        // Builds the place from the returned extras and then requests a route to it, the same way
        // a search-result tap does.
        mChoosedPlace = new Place();
        mChoosedPlace.db_id = db_id;
        mChoosedPlace.location = new LatLng(lat, lng);
        mChoosedPlace.name = name;
        mChoosedPlace.vicinity = vicinity;
        hideMainFrame();
        setFocusOnMyPosition(false);
        mNavigationStart = false;
        findViewById(R.id.notify_navi).setVisibility(View.GONE);
        mMapView.clearRoute();
        mMapView.setCameraLocation(mChoosedPlace.location);
        if (mCurrentLocation != null) {
          mDirectionJson = "";
          mDestination = null;
          showPleaseWait(true);
          DirectionTask task = new DirectionTask(mApp, new DirectionTask.DirectionTaskListener() {
            @Override
            public void onDirectionTaskComplete(Boolean ok, String jsonResult) {
              if (!ok || MapActivity.this == null) {
                Toast.makeText(MapActivity.this, R.string.query_fail, Toast.LENGTH_LONG).show();
                showPleaseWait(false);
                return;
              }
              mDirectionJson = jsonResult;
              mDestination = mChoosedPlace;
              try {
                showRouteInfoFrame(jsonResult, mDestination.name);
              } catch (Exception e) {
                e.printStackTrace();
              }
              showPleaseWait(false);
            }
          }, new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), mChoosedPlace.location);
          task.execute();
        } else {
          Toast.makeText(this, getString(R.string.position_fail), Toast.LENGTH_SHORT).show();
        }
      }
    // REQUEST_PLACE falls through to default, which only breaks.
    default:
      break;
    }
  }

  @Override
  protected void onStart() {
    Log.d("SurfaceMapView", "MapActivity.onStart()");
    super.onStart();
    // Connect the client.
    mLocationClient.connect();
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  protected void onStop() {
    Log.d("SurfaceMapView", "MapActivity.onStop()");
    // If the location client is connected
    if (mLocationClient.isConnected()) mLocationClient.removeLocationUpdates(this);
    mLocationClient.disconnect();
    EasyTracker.getInstance(this).activityStop(this);
    super.onStop();
  }

  @Override
  protected void onResume() {
    Log.d("SurfaceMapView", "MapActivity.onResume()");
    // Shows the GPS dialog on every resume while the GPS provider is off.
    checkGps();
    showMaxBright(mApp.getPreferencesHandler().getMAXBRIGHT(), false);
    initTheme();
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

    // The first run writes false so the key exists on later resumes.
    if (mPrefs.contains("KEY_UPDATES_ON")) mUpdatesRequested = mPrefs.getBoolean("KEY_UPDATES_ON", false);
    else {
      mEditor.putBoolean("KEY_UPDATES_ON", false);
      mEditor.commit();
    }

    // The location saved in onDestroy places the marker and camera before the first new update
    // arrives.
    LatLng latlng = mApp.getPreferencesHandler().getLastLocation();
    if (latlng != null) {
      mMapView.setMyLocation(latlng);
      mMapView.setCameraLocation(latlng);
    }

    LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationBroadcastReceiver, new IntentFilter(NavigationService.INTENT_NAVI_EVENT));
    super.onResume();
  }

  private void checkGps() {
    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    boolean statusOfGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    if (!statusOfGPS) {
      final YesNoDialog dialog = new YesNoDialog();
      dialog.setContent("GPS", getString(R.string.gps_disable));
      dialog.setOnYesNoListener(new YesNoDialog.OnYesNoListener() {
        @Override
        public void onPositiveButton() {
          dialog.getDialog().dismiss();
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivity(intent);
        }

        @Override
        public void onNegativeButton() {
        }
      });
      dialog.show(getSupportFragmentManager(), "");
    }
  }

  @Override
  protected void onPause() {
    Log.d("SurfaceMapView", "MapActivity.onPause()");
    // Restores normal brightness while paused without changing the stored preference, which
    // onResume re-applies.
    showMaxBright(false, false);
    // Save the values in SharedPreferences
    mEditor.putBoolean("KEY_UPDATES_ON", mUpdatesRequested);
    mEditor.commit();
    // Both database helpers are closed here, after the preference commit and alongside
    // unregistering the receiver.
    MapTileRenderLibDbHelper.closeDb();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    DbHelper.closeDb();
    super.onPause();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Only records the new orientation before passing the change on.
    mOrientation = newConfig.orientation;
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onDestroy() {
    Log.d("SurfaceMapView", "MapActivity.onPause()");
    showMaxBright(false, false);
    // Lets the next onResume start at the last known position.
    saveLastLocation();
    if (mService != null) {
      unbindService(mServiceConn);
    }
    super.onDestroy();
  }

  private void saveLastLocation() {
    if (mCurrentLocation != null) {
      mApp.getPreferencesHandler().setLastLocation(mCurrentLocation);
    }
  }

  /**
   * Returns true only when Google Play services is available; otherwise its error dialog, if one
   * is offered, is shown through ErrorDialogFragment.
   */
  private boolean servicesConnected() {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (resultCode == ConnectionResult.SUCCESS) {
      Log.d("Location Updates", "Google Play services is available.");
      return true;
    } else {
      Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
      if (errorDialog != null) {
        ErrorDialogFragment errorFragment = new ErrorDialogFragment();
        errorFragment.setDialog(errorDialog);
        errorFragment.show(getSupportFragmentManager(), "Location Updates");
      }
    }
    return false;
  }

  /**
   * Lets a dialog built by Google Play services be shown and managed by the fragment manager.
   */
  public static class ErrorDialogFragment extends DialogFragment {
    private Dialog mDialog = null;

    /**
     * Default constructor
     */
    public ErrorDialogFragment() {
      super();
    }

    /**
     * Set the dialog to display
     * 
     * @param dialog
     *          An error dialog
     */
    public void setDialog(Dialog dialog) {
      mDialog = dialog;
    }

    /**
     * This method must return a Dialog to the DialogFragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return mDialog;
    }
  }

  /**
   * Only failures with a resolution are acted on; the resolution activity reports back under
   * CONNECTION_FAILURE_RESOLUTION_REQUEST.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    if (connectionResult.hasResolution()) {
      try {
        connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
      } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Latest position from LocationClient, null until the first update; searches, route requests and
   * the result distances all depend on it.
   */
  Location mCurrentLocation;

  @Override
  public void onConnected(Bundle connectionHint) {
    // Checks Play services and shows its error dialog if needed, then requests updates with the 5
    // s / 1 s request built in onCreate.
    servicesConnected();
    mLocationClient.requestLocationUpdates(mLocationRequest, this);
  }

  @Override
  public void onDisconnected() {
    Toast.makeText(this, "Disconnected. Please re-connect.", Toast.LENGTH_SHORT).show();
  }

  /**
   * The GPS indicator updates on every location, but map work waits until the map view has a
   * width; that early return also leaves mPrelocation and mPreTime at their older values.
   */
  @Override
  public void onLocationChanged(Location l) {
    mCurrentLocation = l;
    setNotifyGPS(l);
    if (mMapView.getWidth() == 0) return; // Map view not laid out yet
    long now = System.currentTimeMillis();
    if (mPrelocation == null) mPrelocation = mCurrentLocation;
    float stepDistance = mPrelocation.distanceTo(l);
    if (mPreTime == 0) mPreTime = now;
    float speed = 0;
    // Metres over milliseconds converted to km/h: 50 m in 5000 ms is 0.05 km / 0.00139 h = 36
    // km/h. On the first update the previous location is the same one, the distance is 0 and the
    // speed stays 0.
    if (stepDistance != 0) speed = (stepDistance / 1000F) / ((now - mPreTime) / 3600000F);
    if (mMapView.mLayerInited) {
      mMapView.setLocationProvider(l.getProvider());
      mMapView.setMyLocation(new LatLng(l.getLatitude(), l.getLongitude()));
      // The arrow turns only when the step exceeds the accuracy radius or the speed is above 10
      // km/h; with 20 m accuracy a 30 m step (ratio 1.5) turns it, so small drift while standing
      // still does not.
      if (((stepDistance / l.getAccuracy() > 1f) || speed > 10.0f)) mMapView.setArrowHeading(mPrelocation.bearingTo(l));
      mMapView.setAccuracy(l.getAccuracy());
      if (mApp.getPreferencesHandler().getISIMPERIAL()) {
        // Converts km/h to mph for display: 36 km/h shows as about 22.4.
        mMapView.setSpeed(speed * 0.621371192F);
      } else {
        mMapView.setSpeed(speed);
      }
      // Gets the raw km/h value, so the zoom thresholds do not depend on the unit setting.
      setSpeedVsScale(speed);
      
      // Follow mode and navigation both recenter the camera; navigation hides the location focus
      // ring while normal mode brings it back.
      if (mFocusOnMyPosition) mMapView.setCameraLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
      if (mNavigationStart) {
        mMapView.setCameraLocation(l.getLatitude(), l.getLongitude());
        if (mMapView.locationFocusShowing()) {
          mMapView.showMyLocationFocus(false);
        }
      } else if (!mMapView.locationFocusShowing()) {
        mMapView.showMyLocationFocus(true);
      }
    }
    // Saved even when the layers were not ready, so the next speed is measured from this update.
    mPrelocation = l;
    mPreTime = now;
  }

  /**
   * Maps the accuracy radius in metres to six signal icons: above 30 gives ic_gps_0, 25 to 30
   * gives ic_gps_1, and so on down to 10 or less giving ic_gps_5; 18 m shows ic_gps_3.
   */
  private void setNotifyGPS(Location l) {
    if(l.getAccuracy() > 30.0f) {
      mNotifyGps.setImageResource(R.drawable.ic_gps_0);
    } else if(l.getAccuracy() > 25.0f) {
      mNotifyGps.setImageResource(R.drawable.ic_gps_1);
    } else if(l.getAccuracy() > 20.0f) {
      mNotifyGps.setImageResource(R.drawable.ic_gps_2);
    } else if(l.getAccuracy() > 15.0f) {
      mNotifyGps.setImageResource(R.drawable.ic_gps_3);
    } else if(l.getAccuracy() > 10.0f) {
      mNotifyGps.setImageResource(R.drawable.ic_gps_4);
    } else {
      mNotifyGps.setImageResource(R.drawable.ic_gps_5);
    }
  }

  /**
   * Skipped during a turn announcement and outside navigation. Above 80 km/h zooms out to 0.7,
   * above 30 up to 80 uses 1, and 30 or less zooms in to 1.5.
   */
  private void setSpeedVsScale(float speed) {
    if (mTurning) return;
    if (mNavigationStart) {
      if (speed > 80) {
        mMapView.pose.setScalefactor(0.7f);
      } else if (speed <= 80 && speed > 30) {
        mMapView.pose.setScalefactor(1f);
      } else {
        mMapView.pose.setScalefactor(1.5f);
      }
    }
  }

  /**
   * Backs the search history list from the database rather than memory, so its contents are only
   * as current as the last notify.
   */
  private class HistoryListAdapter extends BaseAdapter {
    ArrayList<String> list = new ArrayList<String>();

    public HistoryListAdapter() {
      refreshData();
    }

    /**
     * Reads words newest first and keeps the first MAX_HISTORY; every older row is deleted while
     * reading, so with 7 rows the 2 oldest are removed.
     */
    private void refreshData() {
      list = new ArrayList<String>();
      SQLiteDatabase db = DbHelper.getDb(MapActivity.this);
      String[] columns = { DbHelper.SearchHistory._ID, DbHelper.SearchHistory._TIMESTAMP, DbHelper.SearchHistory._WORD };
      Cursor c = db.query(DbHelper.SearchHistory.TABLE_NAME, columns, "", new String[] {}, "", "", DbHelper.SearchHistory._TIMESTAMP + " DESC");
      int count = 0;
      while (c.moveToNext()) {
        long id = c.getLong(c.getColumnIndex(DbHelper.SearchHistory._ID));
        String key = c.getString(c.getColumnIndex(DbHelper.SearchHistory._WORD));
        ++count;
        if (count <= MAX_HISTORY) list.add(key);
        else {
          DbHelper.getDb(MapActivity.this).delete(DbHelper.SearchHistory.TABLE_NAME, DbHelper.SearchHistory._ID + "=?",
              new String[] { String.valueOf(id) });
        }
      }
      c.close();
    }

    /**
     * Reloads from the database before notifying, so callers only need to call
     * notifyDataSetChanged.
     */
    @Override
    public void notifyDataSetChanged() {
      refreshData();
      super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return list.size();
    };

    @Override
    public String getItem(int pos) {
      return list.get(pos);
    };

    @Override
    public long getItemId(int arg0) {
      return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
      if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.item_simple, null);
      TextView text = (TextView) convertView.findViewById(R.id.text);
      text.setText(list.get(pos));
      return convertView;
    }
  }

  /**
   * Reads mStepList through the outer field on every call, so showRouteInfoFrame can swap the list
   * and only notify.
   */
  public class StepListAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      // A null list, such as one restored from an empty saved state, is replaced by an empty list
      // so the count is 0.
      if (mStepList == null) mStepList = new ArrayList<String>();
      return mStepList.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
      if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.item_simple, null);
      TextView text = (TextView) convertView.findViewById(R.id.text);
      // Instructions can carry HTML markup, which is rendered as styled text.
      text.setText(Html.fromHtml(mStepList.get(pos)));
      return convertView;
    }
  }

  /**
   * Reads mPlaceResultList on each call; a null list counts as empty.
   */
  public class SearchResultAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return mPlaceResultList == null ? 0 : mPlaceResultList.size();
    }

    @Override
    public Object getItem(int position) {
      return mPlaceResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
      // Binding needs mCurrentLocation to be non-null; results only exist after a search, which
      // requires a known location.
      final Place place = mPlaceResultList.get(pos);
      if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.item_search_place_result, null);
      TextView name = (TextView) convertView.findViewById(R.id.name);
      TextView distance = (TextView) convertView.findViewById(R.id.distance);
      TextView addr = (TextView) convertView.findViewById(R.id.addr);
      // The listener is set again on every bind because recycled rows would otherwise save the
      // place from their previous position.
      convertView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          YesNoDialog dialog = new YesNoDialog();
          dialog.setContent(place.name, getString(R.string.save_place));
          dialog.setOnYesNoListener(new YesNoDialog.OnYesNoListener() {
            @Override
            public void onPositiveButton() {
              try {
                DbHelper.insertPlace(MapActivity.this, place.name, place.vicinity, place.vicinity, place.location);
                Toast.makeText(MapActivity.this, String.format(getString(R.string.place_saved), place.name), Toast.LENGTH_LONG).show();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onNegativeButton() {
            }
          });
          dialog.show(getSupportFragmentManager(), "");
        }
      });
      name.setText(place.name);
      addr.setText(place.vicinity);
      float[] results = new float[3];
      Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), place.location.latitude, place.location.longitude,
          results);
      // distanceBetween gives metres in results[0]: 1500 m shows "1.50 km", or "0.93 mile" when
      // imperial units are set.
      String disString = String.format("%1$.2f", results[0] / 1000f) + " km";
      if (mApp.getPreferencesHandler().getISIMPERIAL()) {
        disString = String.format("%1$.2f", (results[0] * 0.621371192) / 1000) + " mile";
      }
      distance.setText(disString);
      return convertView;
    }
  }

  /**
   * Back closes the innermost layer first: the menu, then the route preview together with its
   * route line, then asks before ending navigation, and only otherwise leaves the activity.
   */
  @Override
  public void onBackPressed() {
    if (mMainFrame.getVisibility() == View.VISIBLE) hideMainFrame();
    else if (mRouteInfoFrame.getVisibility() == View.VISIBLE) {
      hideRouteInfoFrame();
      mMapView.clearRoute();
    } else if (mNavigationStart) {
      EndNaviDialog dialog = new EndNaviDialog();
      dialog.setEndNaviDialogListener(new EndNaviDialog.EndNaviDialogListener() {
        @Override
        public void onYesClicked() {
          // Confirming stops the service and then performs the default back action.
          stopService(new Intent(MapActivity.this, NavigationService.class));
          MapActivity.super.onBackPressed();
          showStopNaviBtn(false);
        }
        @Override
        public void onNoClicked() {
        }
      });
      dialog.show(getSupportFragmentManager(), "");
    } else super.onBackPressed();
  }
}
