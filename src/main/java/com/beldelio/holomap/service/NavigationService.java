/*
 * Runs turn-by-turn guidance as a foreground service. A start intent carries the plan JSON, the
 * origin and the destinations; these become a DirectionRoute that is handed to NavigationManager,
 * an ongoing notification is posted, and LocationService is asked to start listening. Each
 * location broadcast then drives runTimeDecision, which announces the first instruction, requests
 * a new route when the user leaves the plan, detects arrival, and fires one turn prompt per step
 * when the remaining distance drops below a speed-based alarm distance. Results go out as local
 * broadcasts, and prompts are spoken by TextToSpeech or played from a cached file or a streamed
 * URL.
 */
package com.beldelio.holomap.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.holomap.HolomapApplication;
import com.beldelio.holomap.MapActivity;
import com.beldelio.holomap.R;
import com.beldelio.holomap.loader.DirectionTask;
import com.beldelio.holomap.navi.DirectionRoute;
import com.beldelio.holomap.navi.NavigationManager;
import com.beldelio.utiltools.env.Storage;
import com.beldelio.utiltools.http.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is started, never bound, because onBind returns null. Callers control it through the
 * "command" extra of start intents and listen for its local broadcasts.
 */
public class NavigationService extends Service {
    public final String TAG = "NavigationService";

    /**
     * Every broadcast this service sends uses the INTENT_NAVI_EVENT action, with one of the EVENT_
     * codes below stored as an int extra under this key, so a receiver filters on the action and
     * switches on the code.
     */
    public static final String EVENT = "event";
    public static final String INTENT_NAVI_EVENT = "INTENT_NAVI_EVENT";

    /**
     * Cast when the turn alarm of a step fires
     */
    public static final int EVENT_TURN_NOTIFY_EVENT = 0;
    /**
     * Cast when major event happen, like arrive, off route
     */
    public static final int EVENT_SHOW_MESSAGE = 1;
    /**
     * Cast when locked position be updated
     */
    public static final int EVENT_LOCKED_POSITION = 2;
    /**
     * Cast when left distance updated
     */
    public static final int EVENT_LEFT_DISTANCE = 3;
    /**
     * Fire when arrived the destionation
     */
    public static final int EVENT_ARRIVAL = 4;
    /**
     * Fire when direction plan initialed
     */
    public static final int EVENT_PLAN_INITIALED = 5;
    /**
     * Fire when step changed
     */
    public static final int EVENT_STEP_CHANGED = 6;

    /**
     * Reset to false on every new session by initProperties, then set by the first decision so the
     * opening instruction is announced only once.
     */
    private boolean mFirstInstructionShowed = false;

    private MediaPlayer mMediaPlayer;
    private MediaPlayer mBipPlayer;
    /**
     * Shared by both playback threads. It is set when a prompt starts and cleared on completion or
     * error, so the next prompt thread knows when it may use mMediaPlayer.
     */
    private static volatile boolean mIsPlayingSound = false;

    /**
     * The destinations parsed at start. Every replanning DirectionTask receives this same list.
     */
    private ArrayList<LatLng> mDstList;
    private static final int ONGOING_NOTIFICATION_ID = 9;

    /**
     * onStartCommand reads these from the "command" extra. END arrives through the notification's
     * stop action, and CONTINUE is put on the MapActivity intent behind the notification.
     */
    public static final int COMMAND_NEW_SERVICE = 0;
    public static final int COMMAND_END_SERVICE = 1;
    public static final int COMMAND_CONTINUE_SERVICE = 2;

    /**
     * The previous fix, kept only so that speed can be estimated when a fix reports zero speed.
     */
    private Location mPreLocation;

    private LatLng mCurrLatLng;

    /**
     * Latched on arrival. The next fix then stops the service instead of running any more checks.
     */
    private boolean mArrived = false;

    protected TextToSpeech _tts;
    /**
     * Starts as true, so prompts use the cache or stream fallback until the asynchronous TTS init
     * reports a usable language.
     */
    protected boolean mTtsMissing = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // A missing extra gives -1 and is treated as a new session. COMMAND_CONTINUE_SERVICE
        // matches no case and does nothing here.
        int command = intent.getIntExtra("command", -1);
        switch (command) {
            case -1:
            case COMMAND_NEW_SERVICE:
                initProperties();
                initHW();
                // EXTRA_PLACE_FROM must be a JSON object with lat and lng, and the destination
                // extra must be a JSON array of such objects. Any parse or plan error is printed,
                // and the remaining start steps are skipped.
                try {
                    String rawJson = intent.getStringExtra(MapActivity.EXTRA_PLAN);
                    JSONObject currJson = new JSONObject(intent.getStringExtra(MapActivity.EXTRA_PLACE_FROM));
                    LatLng from = new LatLng(currJson.getDouble("lat"), currJson.getDouble("lng"));

                    mDstList = JsonToList(intent.getStringExtra(MapActivity.EXTRA_PLACE_DISTINATION));
                    // After create, NavigationManager.get() returns the manager for this plan
                    // everywhere in this class. The listener relays its plan and step callbacks as
                    // broadcasts.
                    NavigationManager.create(initDirectonPlan(rawJson, from, mDstList), this, mNavigationManagerListener);

                    initPersistNotification();
                    // The receiver is registered before LocationService is told to start, so every
                    // fix it broadcasts after starting reaches runTimeDecision.
                    registeLocationService();
                    requestLocationServiceStart(this);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case COMMAND_END_SERVICE:
                stopSelf();
                break;
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so a
        // session needs a fresh start intent carrying the plan.
        return START_NOT_STICKY;
    }

    private void initProperties() {
        mFirstInstructionShowed = false;
    }

    private void initHW() {
        mMediaPlayer = new MediaPlayer();
        // MediaPlayer.create returns null when it fails. playBipSound absorbs the resulting
        // exception, and onDestroy checks for null.
        mBipPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);
        try {
            // TextToSpeech initialises asynchronously. mTtsMissing changes only later, inside
            // onInit.
            createTextToSpeech(this, Locale.getDefault());
        } catch (Exception e) {
        }
    }

    private void playBipSound() {
        try {
            // The same player is restarted for each bip. Failures are ignored so that a missing
            // sound never interrupts guidance.
            mBipPlayer.start();
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The players and the manager are released inside one try. An exception skips the rest of
        // this block, but the notification, receiver, LocationService and TTS teardown below still
        // runs.
        try {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            if (mBipPlayer != null) {
                mBipPlayer.stop();
                mBipPlayer.release();
            }
            NavigationManager.release();
        } catch (Exception e) {
        }
        stopForeground(true);

        // One call removes the receiver from all four filters it was registered under.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationBroadcastReceiver);
        requestLocationServiceStop(this);
        _tts.shutdown();
        super.onDestroy();
    }

    /**
     * Only location-change broadcasts are acted on; the three provider actions are registered but
     * handled as no-ops. Fixes that arrive before a manager exists are dropped.
     */
    BroadcastReceiver mLocationBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EXTRA_ONLOCATIONCHANGE")) {
                if (NavigationManager.get() == null) {
                    return;
                }
                // Stored in a field so that mRuntimeRunnable can rerun the decision on the latest
                // fix.
                mLastLocation = intent.getParcelableExtra("location");
                try {
                    runTimeDecision(mLastLocation);
                } catch (Exception e) {
                    // A decision that throws skips its own flag reset, so it is cleared here;
                    // otherwise every later fix would be ignored.
                    isDecisioning = false;
                }
            } else if (intent.getAction().equals("EXTRA_ONPROVIDERDISABLEED")) {
            } else if (intent.getAction().equals("EXTRA_ONPROVIDERENABLED")) {
            } else if (intent.getAction().equals("EXTRA_ONSTATUSCHANGED")) {
            }
        }

    };

    /**
     * Reruns the decision on mLastLocation while holding the monitor of the current
     * NavigationManager instance, and clears the busy flag if the decision throws.
     */
    public Runnable mRuntimeRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (NavigationManager.get()) {
                try {
                    runTimeDecision(mLastLocation);
                } catch (Exception e) {
                    isDecisioning = false;
                }
            }
        }
    };

    /**
     * isDecisioning makes a fix that arrives during a running decision return at once. isPlanning
     * stays true while a DirectionTask is in flight.
     */
    private boolean isDecisioning = false;
    private boolean isPlanning = false;
    Location mLastLocation;

    private void registeLocationService() {
        // One receiver is registered once per action, and onReceive tells the actions apart.
        LocalBroadcastManager.getInstance(NavigationService.this).registerReceiver(mLocationBroadcastReceiver, new IntentFilter("EXTRA_ONLOCATIONCHANGE"));
        LocalBroadcastManager.getInstance(NavigationService.this).registerReceiver(mLocationBroadcastReceiver, new IntentFilter("EXTRA_ONPROVIDERDISABLEED"));
        LocalBroadcastManager.getInstance(NavigationService.this).registerReceiver(mLocationBroadcastReceiver, new IntentFilter("EXTRA_ONPROVIDERENABLED"));
        LocalBroadcastManager.getInstance(NavigationService.this).registerReceiver(mLocationBroadcastReceiver, new IntentFilter("EXTRA_ONSTATUSCHANGED"));
    }

    /**
     * Turns the manager's callbacks into EVENT_PLAN_INITIALED and EVENT_STEP_CHANGED broadcasts
     * for the UI.
     */
    NavigationManager.NavigationManagerListener mNavigationManagerListener = new NavigationManager.NavigationManagerListener() {

        @Override
        public void onPlanInitialed() {
            Intent it = new Intent(NavigationService.INTENT_NAVI_EVENT);
            it.putExtra(EVENT, NavigationService.EVENT_PLAN_INITIALED);
            LocalBroadcastManager.getInstance(NavigationService.this).sendBroadcast(it);
        }

        @Override
        public void onStepChanged() {
            Intent it = new Intent(NavigationService.INTENT_NAVI_EVENT);
            it.putExtra(EVENT, NavigationService.EVENT_STEP_CHANGED);

            LocalBroadcastManager.getInstance(NavigationService.this).sendBroadcast(it);
        }
    };

    /**
     * Handles one fix in this order: first instruction, then either a replan request, an arrival,
     * or a distance and turn-alarm check, and finally the locked-position broadcast. It exits
     * early when a decision is already running.
     */
    private void runTimeDecision(Location location) throws InterruptedException {
        if (isDecisioning) {
            return;
        }
        long startStampTime = System.currentTimeMillis();
        Log.d(TAG, "Start decision");
        isDecisioning = true;
        mCurrLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The first instruction is posted to the main thread with a one-second delay, but the flag
        // is set at once, so fixes that arrive within that second do not post it again.
        if (!mFirstInstructionShowed) {
            final String instruction = NavigationManager.get().getInitTrunIntruction();
            new Handler(getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    castShowMessage(Html.fromHtml(instruction).toString());
                    playBipSound();
                    doTTS(instruction);
                }
            }, 1000);
            mFirstInstructionShowed = true;
            Log.d(TAG, "show first instruction");
        }

        // While a replan is pending, none of the checks run and no locked position is broadcast.
        // After arrival, the next fix reaches the branch that stops the service.
        if (!mArrived && !isPlanning) {
            if (NavigationManager.get().isNeedRoutePlan(mCurrLatLng)) {
                Log.d(TAG, "Need route plan");
                isPlanning = true;
                DirectionTask.DirectionTaskListener listener = new DirectionTask.DirectionTaskListener() {

                    @Override
                    public void onDirectionTaskComplete(Boolean ok, String jsonResult) {
                        // Called on every completion, whether or not the request succeeded.
                        Storage.deleteCache(NavigationService.this);
                        if (ok) {
                            try {
                                playBipSound();
                                doTTS(getString(R.string.navi_replan));
                                // The new plan starts at the current position and keeps the old
                                // plan's waypoint list. create then replaces the manager, so later
                                // get() calls see the new route.
                                DirectionRoute plan = initDirectonPlan(jsonResult, mCurrLatLng, NavigationManager.get().getDirectionPlan().mWayPointList);
                                NavigationManager.create(plan, NavigationService.this, mNavigationManagerListener);
                                castShowMessage(getString(R.string.navi_replan));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Cleared on failure too, so the next fix can ask for a new route again.
                        isPlanning = false;
                    }
                };
                // The task gets the current position, the index of the current leg and the full
                // destination list.
                DirectionTask task = new DirectionTask((HolomapApplication) getApplication(), listener, mCurrLatLng, NavigationManager.get().getDirectionPlan().mCurrentLeg, mDstList);
                task.execute();
            } else {
                if (NavigationManager.get().isArrived(mCurrLatLng)) {
                    mArrived = true;
                    doTTS(getString(R.string.navi_arrived));
                    notifyArrival();
                    castShowMessage(getString(R.string.navi_arrived));

                    Log.d(TAG, "Arrived");
                } else {
                    if (!NavigationManager.get().isInToleratePhase()) {
                        double mLeftDistance = NavigationManager.get().distanceOfLeftRpoint(mCurrLatLng);
                        double alarmDistance = 0;
                        // Zero speed falls back to an estimate from the previous fix: metres times
                        // 1000 divided by elapsed milliseconds gives metres per second. For
                        // example, 15 m over 1500 ms gives 15*1000/1500 = 10 m/s. Math.max(1, ...)
                        // keeps equal timestamps from dividing by zero.
                        if (location.getSpeed() != 0) {
                            alarmDistance = NavigationManager.get().getAlarmDistance(mCurrLatLng, location.getSpeed());
                        } else if (mPreLocation != null) {
                            alarmDistance = NavigationManager.get().getAlarmDistance(mCurrLatLng, mPreLocation.distanceTo(location) * 1000f / Math.max(1, location.getTime() - mPreLocation.getTime()));
                        } else {
                            alarmDistance = NavigationManager.get().getAlarmDistance(mCurrLatLng, 0);
                        }
                        // Updated only on this path, so the estimate uses the last fix that
                        // reached the distance check.
                        mPreLocation = location;
                        castLeftDistance(mLeftDistance, alarmDistance);
                        // For example, 80 left against an alarm distance of 120 fires the alarm.
                        // The step's _isStepAlarmShowed flag is set before the cast, so later
                        // fixes within the same step stay silent.
                        if (mLeftDistance < alarmDistance) {
                            if (!NavigationManager.get().getDirectionPlan().mLegList.get(NavigationManager.get().getDirectionPlan().mCurrentLeg)._stepList.get(NavigationManager.get().getDirectionPlan().mCurrentStep)._isStepAlarmShowed) {
                                NavigationManager.get().getDirectionPlan().mLegList.get(NavigationManager.get().getDirectionPlan().mCurrentLeg)._stepList.get(NavigationManager.get().getDirectionPlan().mCurrentStep)._isStepAlarmShowed = true;
                                Log.d("TAG", "do trun alarm ");
                                castTurnMessage();
                            }
                        }
                    }
                }
            }

            try {
                // castLockedPosition catches its own errors, so this catch only satisfies the
                // declared JSONException.
                castLockedPosition();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (mArrived) {
            stopSelf();
        }
        // Reached only when nothing above threw. On an exception, the callers reset this flag in
        // their catch blocks.
        isDecisioning = false;
        Log.d(TAG, "Decision time : " + String.valueOf(System.currentTimeMillis() - startStampTime));
    }

    /**
     * A null locale falls back to the device default. Any of the three available levels enables
     * TTS. Missing data, no support, or a failed init leaves mTtsMissing at its current value or
     * sets it to true.
     */
    public void createTextToSpeech(Context context, final Locale locale) throws Exception {
        _tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Locale loc = locale;
                    if (null == loc)
                        loc = Locale.getDefault();

                    switch (_tts.isLanguageAvailable(loc)) {
                        case TextToSpeech.LANG_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                            mTtsMissing = false;
                            break;
                        case TextToSpeech.LANG_MISSING_DATA:
                            mTtsMissing = true;
                            break;
                        case TextToSpeech.LANG_NOT_SUPPORTED:
                            mTtsMissing = true;
                            break;
                    }
                }
            }
        });
    }

    private void speakStepIntruction() {
    }

    private void doTTS(String text) {
        // HTML is stripped for speech and for the stream query. The sound cache, however, is
        // looked up by the raw text.
        String plain_s = Html.fromHtml(text).toString();
        try {
            if (!mTtsMissing) {
                // QUEUE_ADD queues this prompt after any utterance still being spoken instead of
                // cutting it off.
                _tts.speak(plain_s, TextToSpeech.QUEUE_ADD, null);
                Log.i(TAG, "play sound via TTS engine");
            } else if (mTtsMissing) {
                if (NavigationManager.get().mSoundMap.containsKey(text)) {
                    File file = new File(getCacheDir(), NavigationManager.get().mSoundMap.get(text));
                    playLocalSound(file.getPath());
                    Log.i(TAG, "play sound via local cache");
                } else {
                    // Builds an http URL with the ie, tl (default locale string) and q (plain
                    // text) parameters, passes it through HttpRequest.redirect, and streams the
                    // result. Errors anywhere in doTTS are ignored.
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("http");
                    builder.authority("translate.google.com");
                    builder.path("/translate_tts");
                    builder.appendQueryParameter("ie", "utf-8");
                    builder.appendQueryParameter("tl", Locale.getDefault().toString());
                    builder.appendQueryParameter("q", plain_s);
                    playOlSound(HttpRequest.redirect(builder.build().toString()));
                    Log.i(TAG, "play sound via stream");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each prompt runs on its own thread. The class monitor lets only one thread at a time
     * through; it polls mIsPlayingSound every second and plays once the previous sound's
     * completion listener has cleared the flag.
     */
    private void playLocalSound(final String path) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Wait until the sound currently playing has finished; one prompt thread at a time
                synchronized (NavigationService.class) {
                if (mIsPlayingSound) {
                    while (mIsPlayingSound) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    play();
                    return;
                } else {
                    play();
                }
                }
            }

            // The shared player is reset before it gets a new data source. The flag is set before
            // prepare so that other threads keep waiting, and it is cleared on error so that the
            // queue never stalls.
            void play() {
                try {
                    mIsPlayingSound = true;
                    mMediaPlayer.reset();

                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mIsPlayingSound = false;
                        }
                    });
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (Exception e) {
                    mIsPlayingSound = false;
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Works like playLocalSound with a URL as the data source. The synchronous prepare blocks this
     * worker thread, not the caller, while the stream loads.
     */
    private void playOlSound(final String url) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Wait until the sound currently playing has finished; one prompt thread at a time
                synchronized (NavigationService.class) {
                if (mIsPlayingSound) {
                    while (mIsPlayingSound) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    play();
                    return;
                } else {
                    play();
                }
                }
            }

            void play() {
                try {
                    mIsPlayingSound = true;
                    mMediaPlayer.reset();
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mIsPlayingSound = false;
                        }
                    });
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(url);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (Exception e) {
                    mIsPlayingSound = false;
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Fills in the origin, the raw JSON and the waypoints, then parses the JSON with setJson. A
     * JSONException goes back to the caller.
     */
    private DirectionRoute initDirectonPlan(String rowJson, LatLng from, ArrayList<LatLng> to) throws JSONException {
        DirectionRoute plan = new DirectionRoute();
        plan.mFrom = from;
        plan.mOriJsonString = rowJson;
        plan.mWayPointList = to;
        plan.setJson(rowJson);
        return plan;
    }

    /**
     * Sends the manager's locked position as a JSON string under "locked_position" and the road
     * angle under "angle". Errors are printed rather than thrown.
     */
    private void castLockedPosition() throws JSONException {
        try {
            Intent it = new Intent(NavigationService.INTENT_NAVI_EVENT);
            it.putExtra(EVENT, NavigationService.EVENT_LOCKED_POSITION);
            JSONObject lockedp = new JSONObject();
            lockedp.put("lat", NavigationManager.get().getLockedPosition().latitude);
            lockedp.put("lng", NavigationManager.get().getLockedPosition().longitude);
            it.putExtra("locked_position", lockedp.toString());
            it.putExtra("angle", NavigationManager.get().getRoadAngle());
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both values are passed through unchanged from NavigationManager under "left_distance" and
     * "alarm_distance".
     */
    private void castLeftDistance(double leftDistance, double alarmDistance) {
        Intent it = new Intent(NavigationService.INTENT_NAVI_EVENT);
        it.putExtra(EVENT, NavigationService.EVENT_LEFT_DISTANCE);
        it.putExtra("left_distance", leftDistance);
        it.putExtra("alarm_distance", alarmDistance);
        LocalBroadcastManager.getInstance(this).sendBroadcast(it);
    }

    private void notifyArrival() {
        Intent it = new Intent(NavigationService.INTENT_NAVI_EVENT);
        it.putExtra(EVENT, NavigationService.EVENT_ARRIVAL);
        LocalBroadcastManager.getInstance(this).sendBroadcast(it);
    }

    /**
     * The instruction goes out under "intro". The bip always plays, but speech happens only when
     * the instruction is not null.
     */
    private void castTurnMessage() {
        String instruction = NavigationManager.get().getTrunIntruction();
        Intent it = new Intent(NavigationService.INTENT_NAVI_EVENT);
        it.putExtra(EVENT, NavigationService.EVENT_TURN_NOTIFY_EVENT);
        it.putExtra("intro", instruction);
        LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        playBipSound();
        if (instruction != null) {
            doTTS(instruction);
        }
    }

    private void castShowMessage(String message) {
        Intent it = new Intent(NavigationService.INTENT_NAVI_EVENT);
        it.putExtra(EVENT, NavigationService.EVENT_SHOW_MESSAGE);
        it.putExtra("message", message);
        it.putExtra("title", getString(R.string.navigation_event));
        LocalBroadcastManager.getInstance(this).sendBroadcast(it);
    }

    /**
     * Expects an array of objects that each have lat and lng. An empty array gives an empty list,
     * and a missing key throws JSONException.
     */
    private ArrayList<LatLng> JsonToList(String json) throws JSONException {
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        JSONArray array = new JSONArray(json);

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            LatLng latLng = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));
            list.add(latLng);
        }
        return list;
    }

    /**
     * Tapping the notification opens MapActivity with COMMAND_CONTINUE_SERVICE. The stop action
     * sends COMMAND_END_SERVICE back to this service, which then calls stopSelf.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same request
     * code.
     */
    private void initPersistNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        mBuilder.setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_ongoing));

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.view_notification);

        Intent playIntent = new Intent(this, MapActivity.class);
        playIntent.putExtra("command", NavigationService.COMMAND_CONTINUE_SERVICE);


        Intent stopIntent = new Intent(this, NavigationService.class);
        stopIntent.putExtra("command", NavigationService.COMMAND_END_SERVICE);


        PendingIntent playPendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{playIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(R.drawable.ic_action_stop_small, getString(R.string.action_stop), stopPendingIntent);
        mBuilder.setContentIntent(playPendingIntent);

        mBuilder.setOngoing(true);
        mBuilder.setPriority(99);

        startForeground(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Calls LocationService.notifyBackToApp, then sends the "startListening" action through
     * startService. The stop method sends "stopListening" the same way, from onDestroy.
     */
    public static void requestLocationServiceStart(Context context) {
        LocationService.notifyBackToApp();
        context.startService(new Intent(context, LocationService.class).setAction("startListening"));
    }

    public static void requestLocationServiceStop(Context context) {
        context.startService(new Intent(context, LocationService.class).setAction("stopListening"));
    }
}
