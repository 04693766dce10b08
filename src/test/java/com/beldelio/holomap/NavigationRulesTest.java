/*
 * Unit tests of the navigation rules run on a fixed two-leg route answer: parsing into legs, steps
 * and turn points, leaving a step, the nearest step, tolerated misses before a new plan, arrival
 * and alarm distances, the instruction ahead and turn angles. Before each test the JSON is parsed
 * into a DirectionRoute, its two waypoints are set, and NavigationManager.create makes the manager
 * shared through NavigationManager.get. The tests move plan.mCurrentLeg and plan.mCurrentStep by
 * hand to put the manager at a given point of the route, and count onStepChanged calls in
 * stepChanges.
 */
package com.beldelio.holomap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.beldelio.holomap.navi.DirectionRoute;
import com.beldelio.holomap.navi.NavigationManager;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {
    // two legs: east on A, left onto B to the waypoint; then west on C to the destination
    static final String TWO_LEGS = "{\"response\":{\"route\":[{\"leg\":["
            + "{\"start\":{\"mappedRoadName\":\"A\"},\"end\":{\"mappedRoadName\":\"B\"},\"length\":424,\"travelTime\":51,\"maneuver\":["
            + "{\"position\":{\"latitude\":25.0,\"longitude\":121.0},\"instruction\":\"Head east on A.\",\"shape\":[\"25.0,121.0\",\"25.0,121.002\"]},"
            + "{\"position\":{\"latitude\":25.0,\"longitude\":121.002},\"instruction\":\"Turn left onto B.\",\"shape\":[\"25.0,121.002\",\"25.002,121.002\"]},"
            + "{\"position\":{\"latitude\":25.002,\"longitude\":121.002},\"instruction\":\"Arrive at your waypoint.\",\"shape\":[\"25.002,121.002\"]}]},"
            + "{\"start\":{\"mappedRoadName\":\"C\"},\"end\":{\"mappedRoadName\":\"C\"},\"length\":202,\"travelTime\":24,\"maneuver\":["
            + "{\"position\":{\"latitude\":25.002,\"longitude\":121.002},\"instruction\":\"Head west on C.\",\"shape\":[\"25.002,121.002\",\"25.002,121.0\"]},"
            + "{\"position\":{\"latitude\":25.002,\"longitude\":121.0},\"instruction\":\"Arrive at your destination.\",\"shape\":[\"25.002,121.0\"]}]}],"
            + "\"shape\":[\"25.0,121.0\",\"25.0,121.002\",\"25.002,121.002\",\"25.002,121.0\"]}]}}";

    /**
     * The parsed route; tests read its lists and set its current leg and step, which the manager
     * reads through the same object.
     */
    private DirectionRoute plan;
    private NavigationManager manager;
    /**
     * Counts onStepChanged callbacks; a new instance per test starts it at 0.
     */
    private int stepChanges;

    @Before
    public void planTwoLegs() throws Exception {
        Host.freshApp();
        plan = new DirectionRoute();
        plan.setJson(TWO_LEGS);
        plan.mWayPointList = new ArrayList<LatLng>();
        plan.mWayPointList.add(new LatLng(25.002, 121.002));
        plan.mWayPointList.add(new LatLng(25.002, 121.0));
        // The listener records step changes only; plan-initialised callbacks are ignored here.
        NavigationManager.create(plan, RuntimeEnvironment.getApplication(), new NavigationManager.NavigationManagerListener() {
            @Override
            public void onPlanInitialed() {
            }

            @Override
            public void onStepChanged() {
                stepChanges++;
            }
        });
        // The manager is fetched through the static accessor after create, so each test works on
        // the one built from this test's plan.
        manager = NavigationManager.get();
    }

    @Test
    public void routeAnswerIsReadIntoLegsStepsAndTurnPoints() {
        assertEquals(2, plan.mLegList.size());
        // The first leg has length 424, three maneuvers and the second leg two; the overview shape
        // has four points.
        assertEquals(424, plan.mLegList.get(0)._totalDistance, 0);
        assertEquals(3, plan.mLegList.get(0)._stepList.size());
        assertEquals(2, plan.mLegList.get(1)._stepList.size());
        assertEquals("Turn left onto B.", plan.mLegList.get(0)._stepList.get(1).html_instructions);
        assertEquals(new LatLng(25.002, 121.002), plan.mLegList.get(0)._stepList.get(1).polyline_list.get(1));
        assertEquals(4, plan.mOverviewPolyline.size());
        // Turn points are the maneuver positions of both legs, 3 + 2 = 5, the last one the
        // destination.
        assertEquals(5, plan.mTurnPoints.size());
        assertEquals(new LatLng(25.002, 121.0), plan.mTurnPoints.get(4));
    }

    @Test
    public void leavingTheStepAndFindingTheNearestOne() {
        // The first point lies about 22 m north of the first step's east-running shape and is
        // still on it; the second is about 110 m off that shape and counts as leaving.
        assertFalse(manager.isLeaveTheStep(new LatLng(25.0002, 121.001)));
        assertTrue(manager.isLeaveTheStep(new LatLng(25.001, 121.0025)));

        // The point is about 10 m east of the northward "Turn left onto B." shape, so leg 0, step
        // 1 is answered in the first two places and mCurrentStep moves to 1; a point over 1 km
        // away gets an empty array.
        assertArrayEquals(new int[] { 0, 1, 0 }, manager.checkShortest(new LatLng(25.001, 121.0021)));
        assertEquals(1, plan.mCurrentStep);
        assertArrayEquals(new int[] {}, manager.checkShortest(new LatLng(25.01, 121.01)));

        plan.mCurrentStep = 2;
        // From the waypoint-arrival step the nearest shape is the first step of leg 1, along C, so
        // the answer moves to leg 1, step 0.
        assertArrayEquals(new int[] { 1, 0, 0 }, manager.checkShortest(new LatLng(25.0021, 121.001)));
    }

    @Test
    public void threeMissesAreToleratedBeforeANewPlan() {
        LatLng far = new LatLng(25.01, 121.01);
        // Each of the first three far fixes returns false while entering the tolerate phase; the
        // fourth asks for a new plan.
        for (int i = 0; i < 3; i++) {
            assertFalse(manager.isNeedRoutePlan(far));
            assertTrue(manager.isInToleratePhase());
        }
        assertTrue(manager.isNeedRoutePlan(far));
        // Every one of the four far fixes reports a step change, so the counter reaches 4.
        assertEquals(4, stepChanges);
        // A fix back on the first step's shape no longer needs a new plan.
        assertFalse(manager.isNeedRoutePlan(new LatLng(25.0, 121.001)));
    }

    @Test
    public void arrivalAtTheLimitAndAlarmDistanceBounds() {
        float[] near = new float[1];
        float[] beyond = new float[1];
        // 0.00054 degrees of latitude is about 60.0 m and 0.00056 about 62.2 m, so the arrival
        // limit must lie between them; isArrived agrees on both sides.
        Location.distanceBetween(25.002, 121.0, 25.00254, 121.0, near);
        Location.distanceBetween(25.002, 121.0, 25.00256, 121.0, beyond);
        assertTrue(near[0] <= manager.ARRIVE_LIMMIT && beyond[0] > manager.ARRIVE_LIMMIT);
        assertTrue(manager.isArrived(new LatLng(25.00254, 121.0)));
        assertFalse(manager.isArrived(new LatLng(25.00256, 121.0)));

        LatLng here = new LatLng(25.0, 121.001);
        // At speed 0 the distance is held at 80; at 20 it is 20 × 0.2777778 (1/3.6) ≈ 5.56 per
        // second times 30, about 166.7; at 200 the 1666.7 from the same rule is held at 800.
        assertEquals(80, manager.getAlarmDistance(here, 0), 0);
        assertEquals(0.2777778 * 20 * 30, manager.getAlarmDistance(here, 20), 0.01);
        assertEquals(800, manager.getAlarmDistance(here, 200), 0);
    }

    @Test
    public void nextInstructionCrossesTheEndOfALeg() {
        assertEquals("Head east on A.", manager.getInitTrunIntruction());
        // The index counts from the step after the current one: from leg 0, step 0, index 0 is
        // step 1 and index 2 runs past leg 0's three steps into leg 1, step 0.
        assertEquals("Turn left onto B.", manager.getTrunIntruction(0));
        assertEquals("Head west on C.", manager.getTrunIntruction(2));
        plan.mCurrentLeg = 1;
        // In leg 1, index 0 is its last step and index 1 is past the end of the route, which gives
        // null.
        assertEquals("Arrive at your destination.", manager.getTrunIntruction(0));
        assertEquals(null, manager.getTrunIntruction(1));
    }

    @Test
    public void nextTurnAndNextRoadLookPastTheCurrentOnes() {
        // The appended point gives step 0 a northward last segment, yet the road angle stays 90,
        // the eastward bearing of the step, and the next road's angle is 0, north along B.
        plan.mLegList.get(0)._stepList.get(0).polyline_list.add(new LatLng(25.002, 121.002));
        assertEquals(90, manager.getRoadAngle(), 1e-6);
        assertEquals(0, manager.getNextRoadAngle(), 1e-6);

        // With the waypoint-arrival step current, the next turn is from C westward into the
        // appended northward segment of leg 1's last step, a right turn of 90.
        plan.mLegList.get(1)._stepList.get(1).polyline_list.add(new LatLng(25.004, 121.0));
        plan.mCurrentStep = 2;
        assertEquals("west on C, then right", 90, manager.getNextTurnAngle(), 1e-6);
    }

    @Test
    public void leftAndRightTurnsInEveryQuadrant() {
        // Headings 10, 55, …, 325 put two cases in every quadrant and none on an axis; back points
        // against the heading, left and right are 90 degrees either side of it.
        for (int heading = 10; heading < 360; heading += 45) {
            double[] back = vector(heading + 180);
            double[] left = vector(heading - 90);
            double[] right = vector(heading + 90);
            // turnAngle is signed by side, 90 to the right and 270 to the left, while deltaAngle
            // gives the unsigned 90 for both.
            assertEquals("left from " + heading, 270, manager.turnAngle(back[0], back[1], left[0], left[1]), 1e-6);
            assertEquals("right from " + heading, 90, manager.turnAngle(back[0], back[1], right[0], right[1]), 1e-6);
            assertEquals(90, manager.deltaAngle(back[0], back[1], left[0], left[1]), 1e-6);
            assertEquals(90, manager.deltaAngle(back[0], back[1], right[0], right[1]), 1e-6);
        }
    }

    /** east and north parts of a unit vector along a compass bearing */
    static double[] vector(double bearing) {
        // Bearing 0 gives (0, 1), north, and bearing 90 gives (1, 0), east.
        double r = Math.toRadians(bearing);
        return new double[] { Math.sin(r), Math.cos(r) };
    }
}
