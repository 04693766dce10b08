/*
 * Draws a route path and, at each turn point, a ring with two spinning quarter-circle arcs whose
 * radius follows a smoothed speed. Each draw measures the seconds since the previous draw,
 * advances the animation in updateProperties, then paints in doDraw. Nothing is painted unless a
 * route path is set and the view's pose has arrow, base and screen camera locations. Colours and
 * widths come from the view's style, and initPaint rebuilds them when the style changes.
 */
package com.beldelio.maptilerenderlib.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.beldelio.maptilerenderlib.views.SurfaceMapView;

import java.util.ArrayList;

public class RouteLayer extends MapLayer {
    
    private static final String TAG = "RouteLayer";

    private SurfaceMapView mMapView;
    
    private Paint mPaint;
    private Path mPath;

    private ArrayList<Point> mTurnPointList;
    private Paint mTurnPaint;
    private Path mTurnPath;
    private Path mTurnPath2;

    /**
     * Time of the previous draw in milliseconds; the first frame's elapsed time is measured from
     * construction.
     */
    private long mLastTime;

    private float mAniRotation = 0;
    private float mSpeed;
    /**
     * Smoothed copy of mSpeed that sets the ring radius, clamped to 10..180 once a pose has been
     * seen.
     */
    private float anispeed;

    public RouteLayer(SurfaceMapView mapView) {
        super(mapView);
        mMapView = mapView;

        initPaint();

        mLastTime = System.currentTimeMillis();
    }

    public void setPath(Path path) {
        mPath = path;
    }
    
    public void clearPath(){
        mPath = null;
    }

    public void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mMapView.getStyle().routeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mMapView.getStyle().routeWidth);

        mTurnPaint = new Paint();
        mTurnPaint.setAntiAlias(true);
        mTurnPaint.setColor(mMapView.getStyle().mainColor);
        mTurnPaint.setStyle(Paint.Style.STROKE);
        mTurnPaint.setStrokeWidth(5);
        // Default circle of radius 80 and arcs of radius 75, used until updateProperties resizes
        // them; a style change resets them to these.
        mTurnPath = new Path();
        mTurnPath.addCircle(0, 0, 80, Path.Direction.CCW);

        mTurnPath2 = new Path();
        mTurnPath2.addArc(new RectF(-75, -75, 75, 75), 0, 90);
        mTurnPath2.addArc(new RectF(-75, -75, 75, 75), 180, 90);
    }

    @Override
    public void draw(Canvas canvas, float scale_factor) {
        long now = System.currentTimeMillis();
        double c_time = (now - mLastTime) / 1000.0;
        updateProperties(c_time);
        doDraw(canvas, scale_factor);
        mLastTime = now;
    }

    MapPose pose;

    private void doDraw(Canvas canvas, float scale_factor) {

        // Kept in a field so the next updateProperties, which runs before this, knows whether a
        // pose was seen; the first frame therefore takes the fixed-radius branch.
        pose = mMapView.pose;
        if (pose == null || pose.getArrowLoacation() == null
                || pose.getBaseLocation() == null
                || pose.getCameraLocationShowOnScreen() == null
                || mPath == null)
            return;

        canvas.save();
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
        if (mTurnPointList != null) {
            for (Point tp : mTurnPointList) {
                canvas.save();
                canvas.translate(tp.x, tp.y);
                // The circle and the arcs share one paint, so its width is set again before each
                // path on every point.
                mTurnPaint.setStrokeWidth(5);
                canvas.drawPath(mTurnPath, mTurnPaint);
                mTurnPaint.setStrokeWidth(10);
                canvas.drawPath(mTurnPath2, mTurnPaint);
                canvas.restore();
            }
        }
    }

    private void updateProperties(double c_time) {
        // Spins at 180 degrees per second: a 0.1 s frame adds 18 degrees, and going past 360 wraps
        // back by one turn.
        mAniRotation += 180 * c_time;
        if(mAniRotation>360)
            mAniRotation -=360;

        if(pose!=null) {
            // Closes a third of the remaining gap per second: from 30 toward 90, a 0.5 s frame
            // adds (60 / 3) * 0.5 = 10.
            anispeed += (mSpeed - anispeed) / 3 * c_time;
            if(anispeed > 180)anispeed = 180;
            if (anispeed < 10) anispeed = 10;
            float alarmDistance = (float) (anispeed / 3600.0f * 30 * 0.005);
            // The 0.005 factors cancel, so length is width * anispeed * 30 / 3600; with width 1080
            // and anispeed 60 that gives 540 pixels.
            float length = (float) (mMapView.getWidth() * alarmDistance / 0.005);

            mTurnPath.reset();
            mTurnPath.addCircle(0, 0, length, Path.Direction.CCW);
            // The arcs sit 5 pixels inside the circle, one at the current rotation and one half a
            // turn opposite it.
            length -= 5;
            mTurnPath2.reset();
            mTurnPath2.addArc(new RectF(-length, -length, length, length), 0 + mAniRotation, 90);
            mTurnPath2.addArc(new RectF(-length, -length, length, length), 180 + mAniRotation, 90);
        }else{
            mTurnPath2.reset();
            mTurnPath2.addArc(new RectF(-75, -75, 75, 75), 0+mAniRotation, 90);
            mTurnPath2.addArc(new RectF(-75, -75, 75, 75), 180+mAniRotation, 90);
        }
    }

    @Override
    public void notifiedPostChanged(MapPose pose) {
    }

    @Override
    public void setVisible(boolean isVisible) {
    }

    @Override
    public boolean getVisible() {
        return false;
    }

    public void setTurnPoints(ArrayList<Point> turnPointList){
        this.mTurnPointList = turnPointList;
    }
    public void clearTurnPoints(){
        this.mTurnPointList = null;
    }
    public void setSpeed(float speed){
        this.mSpeed = speed;
    }

    @Override
    public boolean notifiedStyleChanged(MapStyle style) {
        initPaint();
        return false;
    }

    @Override
    public void setMapView(SurfaceMapView surfaceMapView) {
        mMapView = surfaceMapView;        
    }
}
