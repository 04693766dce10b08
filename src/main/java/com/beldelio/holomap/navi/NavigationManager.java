/*
 * Tracks a moving position against a route of legs, steps and polyline points, deciding when it
 * has left the current step, trying to re-lock it onto nearby steps, and reporting when a new
 * route should be planned after repeated misses. A single shared instance is set up by create,
 * read through get and cleared by release; create must run before any other call, since nearly
 * every method dereferences the stored plan. isLeaveTheStep and checkShortest move the plan's leg,
 * step and polyline-point cursor, which the instruction, turn-angle, road-angle and
 * remaining-distance getters then read. Geometry works on raw longitude/latitude as planar x/y,
 * while distances come in metres from Location.distanceBetween.
 */
package com.beldelio.holomap.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.beldelio.holomap.loader.TtsMp3DownloadTask;

import java.util.HashMap;
import java.util.List;

public class NavigationManager {
    public final String TAG = "NavigationManager";
    public static int TIME_SHOWALARM = 30; // sec
    /**
     * Degrees; checkAngle rejects a segment when the position's angle at either end exceeds this.
     */
    public double ANGLE_LIMMIT = 100d;
    /**
     * Metres; serves both as the cap on perpendicular distance to a segment and as the radius
     * around a segment's start point that counts as on-route.
     */
    public int PERDESTANCE_LIMMIT = 70; // m
    /**
     * Metres from the last waypoint within which isArrived returns true (inclusive).
     */
    public int ARRIVE_LIMMIT = 60 ; // m
    
    public int CLOSE_RANGE = 40; // m 
    
    /**
     * Consecutive failed re-locks tolerated; isNeedRoutePlan asks for a new plan on the miss after
     * this count, i.e. the fourth.
     */
    private final int MAX_COUNT_TO_REPLAN = 3;
    /**
     * Set as a side effect of getTrunIntruction: the instruction after the one it returns.
     */
    private String mNextTurnInstruction;
    /**
     * Last result of calTurnAngle.
     */
    private Double mNextTurnAngle;
    private double mTotalDistance;
    private NavigationManagerListener mListener;
    private static NavigationManager mNavigationManager;
    private Context mContext;
    private int mCount2Replan;
    private boolean mIsPlanning;
    public Boolean isStepsGeoCoderComplete = false;

    /**
     * Returns null before create or after release.
     */
    public static NavigationManager get() {
        return mNavigationManager;
    }

    public static void release() {
        mNavigationManager = null;
    }

/* soundmap */
    public HashMap<String, String> mSoundMap;
    private LatLng mCurrLatLng;
    /**
     * Last projected point found by isLeaveTheStep or checkShortest; exposed through
     * getLockedPosition.
     */
    private LatLng mPerpenPoint;
    private DirectionRoute mPlan;

    public NavigationManager() {
        mSoundMap = new HashMap<String, String>();
    }

    /**
     * Fields are assigned before initProperties because totalDistance reads mPlan; the listener is
     * called without a null check, so it must be non-null here.
     */
    public static void create(DirectionRoute plan, Context context, NavigationManagerListener listener) {
        mNavigationManager = new NavigationManager();
        mNavigationManager.mPlan = plan;
        mNavigationManager.mContext = context;
        mNavigationManager.mListener = listener;
        initProperties();
        mNavigationManager.mListener.onPlanInitialed();
        // get sound from internet
        new TtsMp3DownloadTask(context).execute();
    }

    /**
     * Returns an empty string rather than null for an unknown key.
     */
    public String getSoundPath(String key){
    	if(mSoundMap.containsKey(key))
    		return mSoundMap.get(key);
    	else
    		return "";
    }

    private static void initProperties() {
        mNavigationManager.mIsPlanning = false;
        mNavigationManager.mTotalDistance = mNavigationManager.totalDistance();
    }

    /**
     * Sums each leg's stored total; yields 0 when there is no plan.
     */
    private double totalDistance() {
        double total = 0d;
        if (mPlan != null) {
            for (DirectionLeg leg : mPlan.mLegList) {
                total += leg._totalDistance;
            }
            return total;
        }
        return total;
    }

/* adb shell pm grant com.beldelio.holomap android.permission.ACCESS_MOCK_LOCATION*/
    public boolean isNeedRoutePlan(LatLng curr) {
        // Starts true so that a missing plan requests planning and resets the miss counter.
        boolean plan = true;
        if (mPlan == null) {
            mCount2Replan = 0;
        } else {
            // Off the current step: checkShortest tries to re-lock onto the next steps, and an
            // empty result counts as a miss. With a limit of 3, misses one to three return false
            // and enter the tolerate phase; the fourth returns true and resets the counter to 0.
            if (isLeaveTheStep(curr)) {
                Log.d(TAG, "Leave curr step");
                // which step is nearest now
                int[] currShortest = checkShortest(curr);
                Log.d(TAG, "currstep:" + currShortest);
                // The listener hears every departure from a step, whether or not the re-lock
                // succeeded.
                if (mListener != null) {
                    mListener.onStepChanged();
                }
                if (currShortest.length == 0) {
                    mCount2Replan++;
                    if (mCount2Replan > MAX_COUNT_TO_REPLAN) {
                        plan = true;
                        mInToleratePhase = false;
                        mCount2Replan = 0;
                    } else {
                        plan = false;
                        mInToleratePhase = true;
                    }
                } else {
                    // A successful re-lock clears the miss count.
                    mCount2Replan = 0;
                    plan = false;
                    mInToleratePhase = false;
                }
            } else {
                // Still on the step: no planning, no tolerance, miss count cleared.
                plan = false;
                mCount2Replan = 0;
                mInToleratePhase = false;
            }
        }

        return plan;
    }

    /**
     * Walks the current step's segments in order and stops at the first one the position matches,
     * storing that segment's index as the plan's current point and its projection as the locked
     * position. A polyline with fewer than two points runs no iterations and so reports the step
     * as left. Requires a non-null plan.
     */
    public boolean isLeaveTheStep(LatLng curr) {
        Log.d(TAG, "leg:" + mPlan.mCurrentLeg + " step:" + mPlan.mCurrentStep + " rpoint:" + mPlan.mCurrentRPoint);
        DirectionStep curr_step = mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.get(mPlan.mCurrentStep);
        LatLng perpenPoint;
        List<LatLng> ployLine_list = curr_step.polyline_list;
        for (int i = 0; i < ployLine_list.size() - 1; i++) {
            LatLng p1 = ployLine_list.get(i);
            LatLng p2 = ployLine_list.get(i + 1);
            perpenPoint = getPerpenPoint(p1, p2, curr);
            double distance_p1 = distance(curr, p1);
            double perpenDistance = distance(curr, perpenPoint);

            // A position past a segment's end fails the angle test but still matches when within
            // 70 m of the segment's start point.
            if ((checkAngle(p1, p2, curr, perpenDistance) && perpenDistance < PERDESTANCE_LIMMIT) || distance_p1 < PERDESTANCE_LIMMIT) {
                mPlan.mCurrentRPoint = i;
                mPerpenPoint = perpenPoint;
                return false;
            }
        }
        return true;
    }

    public boolean isArrived(LatLng curr) {

        // The final waypoint is taken as the destination; distanceBetween writes the metre
        // distance into results[0].
        LatLng dest = mPlan.mWayPointList.get(mPlan.mWayPointList.size() - 1);

        float[] results = new float[3];
        Location.distanceBetween(curr.latitude, curr.longitude, dest.latitude, dest.longitude, results);

        return results[0] <= ARRIVE_LIMMIT;
    }

    /**
     * True until isNeedRoutePlan first sets it.
     */
    private boolean mInToleratePhase = true;

    public boolean isInToleratePhase() {
        return mInToleratePhase;
    }

    /**
     * Adds the distance from the position to the next polyline point and then every segment after
     * it to the step's end. With current point 0 of four points: d(curr,p1) + d(p1,p2) + d(p2,p3).
     * At the last point only the distance to that point is counted.
     */
    public double distanceOfLeftRpoint(LatLng curr) {
        double total = 0d;
        int curr_rpoint = mPlan.mCurrentRPoint;
        DirectionStep curr_step = mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.get(mPlan.mCurrentStep);
        List<LatLng> list = curr_step.polyline_list;
        if (curr_rpoint == list.size() - 1) {
            LatLng nextRP = list.get(curr_rpoint);
            total = distance(curr, nextRP);
        } else {
            LatLng nextRP = list.get(curr_rpoint + 1);
            total = distance(curr, nextRP);
            for (int i = curr_rpoint + 1; i < list.size() - 1; i++) {
                total += distance(list.get(i), list.get(i + 1));
            }
        }
        return total;
    }

    /**
     * The factor 0.2777778 converts km/h to m/s, so speed is read as km/h and the result is the
     * metres covered in the preferred number of seconds, clamped to 80–800. Example with 30 s: 60
     * km/h gives 500 m, 5 km/h gives 41.7 and is raised to 80, 120 km/h gives 1000 and is lowered
     * to 800. A non-numeric preference throws NumberFormatException.
     */
    public double getAlarmDistance(LatLng curr, float speed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String alarmSecondsString = pref.getString("navi_turn_sec", "30");
        int alarmSeconds = Integer.valueOf(alarmSecondsString);

        float meter = (0.2777778f) * speed * alarmSeconds;
        if (meter < 80f) {
            meter = 80f;
        }
        if (meter > 800f) {
            meter = 800f;
        }

        return meter;
    }

    public DirectionRoute getDirectionPlan() {
        return mPlan;
    }

    public String getTrunIntruction() {
        return getTrunIntruction(mPlan.mCurrentStep);
    }

    /**
     * Returns the instruction of the step after the given one, moving to the next leg's first step
     * when the given step is its leg's last, and stores the instruction after that in
     * mNextTurnInstruction. Any exception, such as an index out of range, makes both null.
     */
    public String getTrunIntruction(int step) {
        String instruction = null;
        try {
            if ((step + 1) < (mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.size())) {
                instruction = mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.get(step + 1).html_instructions;
                if ((step + 2) < (mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.size())) {
                    mNextTurnInstruction = mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.get(step + 2).html_instructions;
                } else {
                    if ((mPlan.mCurrentLeg + 1) < mPlan.mLegList.size()) {
                        mNextTurnInstruction = mPlan.mLegList.get(mPlan.mCurrentLeg + 1)._stepList.get(0).html_instructions;
                    } else {
                        mNextTurnInstruction = null;
                    }
                }
            } else {
                // Example: in a leg of three steps, step 2 has step+1 = 3, not below 3, so the
                // next leg's step 0 is used.
                if ((mPlan.mCurrentLeg + 1) < mPlan.mLegList.size()) {
                    instruction = mPlan.mLegList.get(mPlan.mCurrentLeg + 1)._stepList.get(0).html_instructions;
                    if ((1) < (mPlan.mLegList.get(mPlan.mCurrentLeg + 1)._stepList.size())) {
                        mNextTurnInstruction = mPlan.mLegList.get(mPlan.mCurrentLeg + 1)._stepList.get(1).html_instructions;
                    } else {
                        if ((mPlan.mCurrentLeg + 2) < (mPlan.mLegList.size())) {
                            mNextTurnInstruction = mPlan.mLegList.get(mPlan.mCurrentLeg + 2)._stepList.get(0).html_instructions;
                        } else {
                            mNextTurnInstruction = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            instruction = null;
            mNextTurnInstruction = null;
        }
        return instruction;
    }

    /**
     * Angle at the junction between the given step and the one that follows, possibly the next
     * leg's first step; -1 at the route's final step or on any exception.
     */
    public Double getTurnAngle(int curLeg, int curStep) {
        Double angle = 0d;
        try {
            if ((curStep + 1) < mPlan.mLegList.get(curLeg)._stepList.size()) {
                angle = calTurnAngle(curLeg, curStep, curLeg, curStep + 1);
            } else {
                if ((curLeg + 1) < mPlan.mLegList.size()) {
                    angle = calTurnAngle(curLeg, curStep, curLeg + 1, 0);
                } else {
                    angle = -1d;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            angle = -1d;
        }
        return angle;
    }

    public Double getTurnAngle() {
        int curLeg = mPlan.mCurrentLeg;
        int curStep = mPlan.mCurrentStep;
        return getTurnAngle(curLeg, curStep);

    }

    /**
     * Same as getTurnAngle, except that a step index one past its leg's end is first moved to the
     * next leg's step 0. Example: leg 0 has four steps and curStep is 4, so the junction measured
     * is between (1,0) and the step after it.
     */
    public Double getNextTurnAngle(int curLeg, int curStep) {
        Double angle = 0d;
        try {
            if (curStep >= mPlan.mLegList.get(curLeg)._stepList.size()) {
                // the step after a leg's last one is the first step of the next leg
                curLeg++;
                curStep = 0;
            }
            if ((curStep + 1) < mPlan.mLegList.get(curLeg)._stepList.size()) {
                angle = calTurnAngle(curLeg, curStep, curLeg, curStep + 1);
            } else {
                if ((curLeg + 1) < mPlan.mLegList.size()) {
                    angle = calTurnAngle(curLeg, curStep, curLeg + 1, 0);
                } else {
                    angle = -1d;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            angle = -1d;
        }
        return angle;
    }

    public Double getNextTurnAngle() {
        int curLeg = mPlan.mCurrentLeg;
        // One step ahead of the current cursor; the overload handles running off the end of the
        // leg.
        int curStep = mPlan.mCurrentStep + 1;
        return getNextTurnAngle(curLeg, curStep);

    }

    public LatLng getLockedPosition() {
        return mPerpenPoint;
    }
    
/**
 * Bearing of the segment from the current polyline point to the next one; stays 0 when either
 * index is out of range, such as when the cursor sits on the step's last point.
 */
public double getRoadAngle(){
    	double angle = 0f;
    	try{
    		LatLng p1 = mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.get(mPlan.mCurrentStep).polyline_list.get(mPlan.mCurrentRPoint);
            LatLng p2 = mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.get(mPlan.mCurrentStep).polyline_list.get(mPlan.mCurrentRPoint+1);
            
            double clear_x = p2.longitude - p1.longitude;
            double clear_y = p2.latitude - p1.latitude;   	
            angle = roadAngle(clear_x, clear_y);
    	}catch(Exception e){}
    	
    	return angle;
    }
    
    /**
     * Same as getRoadAngle, but for the segment one point further along.
     */
    public double getNextRoadAngle(){
    	double angle = 0f;
    	try{
    		LatLng p1 = mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.get(mPlan.mCurrentStep).polyline_list.get(mPlan.mCurrentRPoint+1);
            LatLng p2 = mPlan.mLegList.get(mPlan.mCurrentLeg)._stepList.get(mPlan.mCurrentStep).polyline_list.get(mPlan.mCurrentRPoint+2);
            
            double clear_x = p2.longitude - p1.longitude;
            double clear_y = p2.latitude - p1.latitude;   	
            angle = roadAngle(clear_x, clear_y);
    	}catch(Exception e){}
    	
    	return angle;
    }   
    
    
    /**
     * Projects curr onto the infinite line through p1 and p2, with longitude as x and latitude as
     * y; the result is not clamped to the segment, which is why callers also use checkAngle. The
     * denominator is the squared segment length. Example: p1 = (0,0), p2 = (2,0), curr = (1,1) as
     * (x,y) gives x = (4·1)/4 = 1 and y = 0, so LatLng(0, 1).
     */
    public LatLng getPerpenPoint(LatLng p1, LatLng p2, LatLng curr) {
        LatLng perpenPoint = null;

        double x1 = p1.longitude;
        double y1 = p1.latitude;
        double x2 = p2.longitude;
        double y2 = p2.latitude;

        double x = curr.longitude;
        double y = curr.latitude;

        double xresult = (Math.pow((x1 - x2), 2) * x + Math.pow((y1 - y2), 2) * x1 - (x1 - x2)
                * (y1 - y2) * (y1 - y)) / (Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
        double yresult = (Math.pow((x1 - x2), 2) * y1 + Math.pow((y1 - y2), 2) * y + (x1 - x2)
                * (y1 - y2) * (x - x1)) / (Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));

        perpenPoint = new LatLng(yresult, xresult);

        return perpenPoint;
    }

    /**
     * Metres between the two points; results[0] holds the distance.
     */
    public double distance(LatLng a, LatLng b) {
        float[] results = new float[2];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
        return results[0];
    }

    /**
     * Measures the angle at p1 between the segment direction and the vector to curr, and at p2
     * between the reversed direction and the vector to curr; both must be at most ANGLE_LIMMIT.
     * Example: p1 = (0,0), p2 = (1,0), curr = (2,0.1) gives about 5.7° at p1 but about 174° at p2,
     * so false.
     */
    public boolean checkAngle(LatLng p1, LatLng p2, LatLng curr, double pDistance) {
        double x1 = p1.longitude;
        double y1 = p1.latitude;
        double x2 = p2.longitude;
        double y2 = p2.latitude;
        double xcurr = curr.longitude;
        double ycurr = curr.latitude;

        // centralize to vector
        double clear_x2 = x2 - x1;
        double clear_y2 = y2 - y1;

        double clear_x1 = x1 - x2;
        double clear_y1 = y1 - y2;

        double clear_xcurr = xcurr - x1;
        double clear_ycurr = ycurr - y1;

        double angle1 = deltaAngle(clear_x2, clear_y2, clear_xcurr, clear_ycurr);

        clear_xcurr = xcurr - x2;
        clear_ycurr = ycurr - y2;

        double angle2 = deltaAngle(clear_x1, clear_y1, clear_xcurr, clear_ycurr);

        if (angle1 > ANGLE_LIMMIT || angle2 > ANGLE_LIMMIT) {
            return false;
        }

        return true;
    }

    /**
     * Unsigned angle between two vectors, from 0 to 180, built from each vector's slope angle and
     * its quadrant pair. Examples: (1,1) and (-1,1) fall in quadrants 1 and 2, giving 180 − 45 −
     * 45 = 90; (1,0) and (-1,-1) fall in 1 and 3, giving 180 + 0 − 45 = 135. A zero vector has
     * quadrant 0, matches no branch and yields 0.
     */
    public double deltaAngle(double xa, double ya, double xb, double yb) {
        double tanA = ya / xa;
        double tanB = yb / xb;

        double deltaAngle = 0d;

        int quadrantA = quadrant(xa, ya);
        int quadrantB = quadrant(xb, yb);

        if (quadrantA == 1 && quadrantB == 1) {
            deltaAngle = Math.abs(Math.toDegrees(Math.atan(tanA)) - Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 1 && quadrantB == 2) {
            deltaAngle = 180 - Math.abs(Math.toDegrees(Math.atan(tanA)))
                    - Math.abs(Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 1 && quadrantB == 3) {
            deltaAngle = 180 + Math.abs(Math.toDegrees(Math.atan(tanA)))
                    - Math.abs(Math.toDegrees(Math.atan(tanB)));

            if (deltaAngle > 180) {
                deltaAngle = 360 - deltaAngle;
            }

        } else if (quadrantA == 1 && quadrantB == 4) {
            deltaAngle = Math.abs(Math.toDegrees(Math.atan(tanA)))
                    + Math.abs(Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 2 && quadrantB == 1) {
            deltaAngle = 180 - Math.abs(Math.toDegrees(Math.atan(tanA)))
                    - Math.abs(Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 2 && quadrantB == 2) {
            deltaAngle = Math.abs(Math.toDegrees(Math.atan(tanA)) - Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 2 && quadrantB == 3) {
            deltaAngle = Math.abs(Math.toDegrees(Math.atan(tanA)))
                    + Math.abs(Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 2 && quadrantB == 4) {
            deltaAngle = 180 - Math.abs(Math.toDegrees(Math.atan(tanA)))
                    + Math.abs(Math.toDegrees(Math.atan(tanB)));
            if (deltaAngle > 180) {
                deltaAngle = 360 - deltaAngle;
            }
        } else if (quadrantA == 3 && quadrantB == 1) {
            deltaAngle = 180 - Math.abs(Math.toDegrees(Math.atan(tanA)))
                    + Math.abs(Math.toDegrees(Math.atan(tanB)));
            if (deltaAngle > 180) {
                deltaAngle = 360 - deltaAngle;
            }
        } else if (quadrantA == 3 && quadrantB == 2) {
            deltaAngle = Math.abs(Math.toDegrees(Math.atan(tanA)))
                    + Math.abs(Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 3 && quadrantB == 3) {
            deltaAngle = Math.abs(Math.toDegrees(Math.atan(tanA)) - Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 3 && quadrantB == 4) {
            deltaAngle = 180 - Math.abs(Math.toDegrees(Math.atan(tanA)))
                    - Math.abs(Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 4 && quadrantB == 1) {
            deltaAngle = Math.abs(Math.toDegrees(Math.atan(tanA)))
                    + Math.abs(Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 4 && quadrantB == 2) {
            deltaAngle = 180 + Math.abs(Math.toDegrees(Math.atan(tanA)))
                    - Math.abs(Math.toDegrees(Math.atan(tanB)));
            if (deltaAngle > 180) {
                deltaAngle = 360 - deltaAngle;
            }
        } else if (quadrantA == 4 && quadrantB == 3) {
            deltaAngle = 180 - Math.abs(Math.toDegrees(Math.atan(tanA)))
                    - Math.abs(Math.toDegrees(Math.atan(tanB)));
        } else if (quadrantA == 4 && quadrantB == 4) {
            deltaAngle = Math.abs(Math.toDegrees(Math.atan(tanA)) - Math.toDegrees(Math.atan(tanB)));
        }

        return deltaAngle;
    }

    /**
     * Axis points are assigned so every non-zero vector gets one quadrant: positive x to 1,
     * positive y to 2, negative x to 3, negative y to 4; the origin returns 0.
     */
    public int quadrant(double x, double y) {
        int quadrant = 0;
        if (x > 0 && y >= 0) {
            quadrant = 1;
        } else if (x <= 0 && y > 0) {
            quadrant = 2;
        } else if (x < 0 && y <= 0) {
            quadrant = 3;
        } else if (x >= 0 && y < 0) {
            quadrant = 4;
        }
        return quadrant;
    }

    /**
     * Searches for a step to re-lock onto, starting after the current step and checking at most
     * two steps in each remaining leg. A later match replaces an earlier one when it is closer by
     * perpendicular distance within the angle test, or lies within the limit of its segment's
     * start. On a match the plan's cursor and projected point are updated and {leg, step, point}
     * is returned; otherwise an empty array is returned and the cursor is left as it was.
     */
    public int[] checkShortest(LatLng curr) {
        Log.d(TAG, "-----checkStep() ----- ");
        double shortest_dest = PERDESTANCE_LIMMIT;
        int shortest_step = -1;
        int shortest_leg = 0;
        int curr_rpoint = 0;

        boolean fined = false;

        LatLng perpenPoint = null;
        for (int legIndex = mPlan.mCurrentLeg; legIndex < mPlan.mLegList.size(); legIndex++) {
            // Example: current step 2 in a leg of five steps gives first = 3 and searches steps 3
            // and 4; when the current step is the last (4), start and range are both 5, so that
            // leg contributes nothing.
            int first = legIndex == mPlan.mCurrentLeg ? mPlan.mCurrentStep + 1 : 0;
            int start_from =  Math.min(first, mPlan.mLegList.get(legIndex)._stepList.size());
            int search_range =  Math.min(first+2, mPlan.mLegList.get(legIndex)._stepList.size());
            for (int i = start_from; i < search_range; i++) {
                DirectionStep tmpStep = mPlan.mLegList.get(legIndex)._stepList.get(i);

                // 1. compute perpendicular point
                List<LatLng> ployLine_list = tmpStep.polyline_list;
                for (int j = 0; j < ployLine_list.size() - 1; j++) {
                    LatLng p1 = ployLine_list.get(j);
                    LatLng p2 = ployLine_list.get(j + 1);

                    LatLng perpen_point = getPerpenPoint(p1, p2, curr);
                    double distance_p1 = distance(curr, p1);
                    double perpenDistance = distance(curr, perpen_point);

                    // check  angle and  distance
                    if (checkAngle(p1, p2, curr, perpenDistance) && perpenDistance < shortest_dest ||
                            distance_p1 < PERDESTANCE_LIMMIT) {

                        // Since && binds tighter than ||, the near-start test alone is enough to
                        // match, even when the perpendicular distance is not smaller.
                        shortest_dest = perpenDistance;
                        shortest_leg = legIndex;
                        shortest_step = i;
                        curr_rpoint = j;
                        perpenPoint = perpen_point;
                        mPerpenPoint = perpen_point;
                        fined = true;
                    }
                }
                // Leaves only the step loop, so later legs are still scanned and may replace the
                // match.
                if (fined) break;
            }
        }
        
        int[] shortest;
        if (shortest_step != -1) {
            mPlan.mCurrentLeg = shortest_leg;
            mPlan.mCurrentStep = shortest_step;
            mPlan.mCurrentRPoint = curr_rpoint;
            mPlan.mCurrentPerpenPoint = perpenPoint;
            shortest = new int[]{shortest_leg, shortest_step, curr_rpoint};
        } else {
            shortest = new int[]{};
        }

        return shortest;
    }

    /**
     * The corner is the current step's last point and the incoming direction comes from the point
     * before it; the outgoing direction uses the next step's point at index 1. Both steps need at
     * least two points, otherwise the index error is caught by the callers and becomes -1.
     */
    private double calTurnAngle(int curLeg, int curStep, int nextLeg, int nextStep) {
        DirectionStep arr_curStep = mPlan.mLegList.get(curLeg)._stepList.get(curStep);
        DirectionStep arr_nextStep = mPlan.mLegList.get(nextLeg)._stepList.get(nextStep);

        LatLng conner = arr_curStep.polyline_list.get(arr_curStep.polyline_list.size() - 1);
        LatLng from = arr_curStep.polyline_list.get(arr_curStep.polyline_list.size() - 2);
        LatLng to = arr_nextStep.polyline_list.get(1);

        // change angle
        double xa = from.longitude - conner.longitude;
        double ya = from.latitude - conner.latitude;
        double xb = to.longitude - conner.longitude;
        double yb = to.latitude - conner.latitude;

        Log.d(TAG, "turnAngle: from(" + from.latitude + "," + from.longitude + ") conner("
                + conner.latitude + "," + conner.longitude + ") to(" + to.latitude + "," + to.longitude + ")");
        mNextTurnAngle = turnAngle(xa, ya, xb, yb);
        return mNextTurnAngle;
    }

    /**
     * Vectors run from the corner to the previous point and to the next point. Traced for travel
     * heading east (from = (-1,0)): turning to (0,-1) gives 90, to (0,1) gives 270, back to (-1,0)
     * gives 180, and straight on to (1,0) gives 360.
     */
    public double turnAngle(double xfrom, double yfrom, double xto, double yto) {
        double deltaAngle = 0d;
        double tanfrom = yfrom / xfrom;
        double tanto = yto / xto;

        double angleFrom = Math.abs(Math.toDegrees(Math.atan(tanfrom)));
        double angleTo = Math.abs(Math.toDegrees(Math.atan(tanto)));

        if (quadrant(xfrom, yfrom) == 1 && quadrant(xto, yto) == 1) {
            deltaAngle = (angleFrom > angleTo) ? (180 + (angleFrom - angleTo)) : (180 - (angleTo - angleFrom));
        } else if (quadrant(xfrom, yfrom) == 1 && quadrant(xto, yto) == 2) {
            deltaAngle = (angleFrom + angleTo);
        } else if (quadrant(xfrom, yfrom) == 1 && quadrant(xto, yto) == 3) {
            deltaAngle = (angleFrom > angleTo) ? (angleFrom - angleTo) : (360 - (angleTo - angleFrom));
        } else if (quadrant(xfrom, yfrom) == 1 && quadrant(xto, yto) == 4) {
            deltaAngle = (180 + angleFrom + angleTo);
        } else if (quadrant(xfrom, yfrom) == 2 && quadrant(xto, yto) == 1) {
            deltaAngle = (360 - (angleFrom + angleTo));
        } else if (quadrant(xfrom, yfrom) == 2 && quadrant(xto, yto) == 2) {
            deltaAngle = (angleFrom > angleTo) ? (180 - (angleFrom - angleTo)) : (180 + (angleTo - angleFrom));
        } else if (quadrant(xfrom, yfrom) == 2 && quadrant(xto, yto) == 3) {
            deltaAngle = (180 - (angleFrom + angleTo));
        } else if (quadrant(xfrom, yfrom) == 2 && quadrant(xto, yto) == 4) {
            deltaAngle = (angleFrom > angleTo) ? (360 - (angleFrom - angleTo)) : (angleTo - angleFrom);
        } else if (quadrant(xfrom, yfrom) == 3 && quadrant(xto, yto) == 1) {
            deltaAngle = (angleFrom > angleTo) ? (angleFrom - angleTo) : (360 - (angleTo - angleFrom));
        } else if (quadrant(xfrom, yfrom) == 3 && quadrant(xto, yto) == 2) {
            deltaAngle = (180 + angleFrom + angleTo);
        } else if (quadrant(xfrom, yfrom) == 3 && quadrant(xto, yto) == 3) {
            deltaAngle = (angleFrom > angleTo) ? (180 + (angleFrom - angleTo)) : (180 - (angleTo - angleFrom));
        } else if (quadrant(xfrom, yfrom) == 3 && quadrant(xto, yto) == 4) {
            deltaAngle = (angleFrom + angleTo);
        } else if (quadrant(xfrom, yfrom) == 4 && quadrant(xto, yto) == 1) {
            deltaAngle = (180 - (angleFrom + angleTo));
        } else if (quadrant(xfrom, yfrom) == 4 && quadrant(xto, yto) == 2) {
            deltaAngle = (angleFrom > angleTo) ? (360 - (angleFrom - angleTo)) : (angleTo - angleFrom);
        } else if (quadrant(xfrom, yfrom) == 4 && quadrant(xto, yto) == 3) {
            deltaAngle = (360 - (angleTo + angleFrom));
        } else if (quadrant(xfrom, yfrom) == 4 && quadrant(xto, yto) == 4) {
            deltaAngle = (angleFrom > angleTo) ? (180 - (angleFrom - angleTo)) : (180 + (angleTo - angleFrom));
        }

        return deltaAngle;
    }

    // bearing of the (x, y) vector in degrees, measured from north
    public double roadAngle(double x, double y) {
        // atan2 with x first measures clockwise from +y, so east gives 90, west −90 and south 180.
        double angle = Math.toDegrees(Math.atan2(x, y));
        return angle;
    }

    /**
     * Instruction of the first leg's first step; throws when either list is empty.
     */
    public String getInitTrunIntruction() {
        String instruction = mPlan.mLegList.get(0)._stepList.get(0).html_instructions;
        return instruction;
    }

    public interface NavigationManagerListener {
        /**
         * Called once by create, after the total distance is computed.
         */
        public void onPlanInitialed();

        /**
         * Called by isNeedRoutePlan each time the position leaves the current step.
         */
        public void onStepChanged();
    }
}
