/*
 * Draws a speed gauge in the bottom-right corner of the map view: an arc whose sweep grows with an
 * eased speed, plus the rounded speed as large text. setSpeed only stores the target; each draw
 * eases the shown value toward it by the elapsed time and rebuilds the arc. All sizes scale with
 * the resolution factor.
 */
package com.beldelio.maptilerenderlib.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import com.beldelio.maptilerenderlib.views.SurfaceMapView;
import com.beldelio.utiltools.env.TypefaceStore;

public class SpeedParts {

    private SurfaceMapView mMapView;
    private Paint mPaint;
    private TextPaint mTextPaint;
    
    private double mSpd = 0;
    private double mAniSpd = 0;

    private Path mPath, mTextPath;
    private Path mBasePath;
    
    private long mLastTime = 0;
    private float resolution = 1f;

    public SpeedParts(SurfaceMapView mapView){
        mMapView = mapView;
        initPaints();
        
        mLastTime = System.currentTimeMillis();
    }
    
    /**
     * Rebuilds paints and paths so they pick up the new factor; with 2, the stroke becomes 24 and
     * the text size 240.
     */
    public void setResolutionFactor(float factor){
        resolution = factor; 
        initPaints();
    }

    private void initPaints(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mMapView.getStyle().mainColor);
        mPaint.setStrokeWidth(12*resolution);
        mPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(mMapView.getStyle().mainColor);
        mTextPaint.setTextSize(120*resolution);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTypeface(TypefaceStore.getRobotoCondensed(mMapView.getContext()));
        
        mPath = new Path();
        mPath.addArc(new RectF(-200*resolution, -200*resolution, 0, 0), 90, 250);
        
        mBasePath = new Path();
        mBasePath.addArc(new RectF(-200*resolution, -200*resolution, 0, 0), 90, 250);
        
        mTextPath = new Path();
        mTextPath.moveTo(-200*resolution, 0);
        mTextPath.lineTo(0*resolution, 0);
    }
    
    public void draw(Canvas canvas){
        long mCurrentTime = System.currentTimeMillis();
        double c_time = (mCurrentTime-mLastTime)/1000.0;
        updateProperties(c_time);
        canvas.save();
        // Moves the origin 50 and 30 scaled pixels in from the bottom-right, so the arc's oval,
        // which spans -200..0, sits just above and to the left of the corner.
        canvas.translate(mMapView.getWidth()-50*resolution,mMapView.getHeight()-30*resolution);
        canvas.drawPath(mPath, mPaint);
        // Right alignment ends the number at the end of the text path, lifted 50 scaled pixels;
        // the format rounds to a whole number.
        canvas.drawTextOnPath(String.format("%1$.0f", mAniSpd), mTextPath, 0, -50*resolution, mTextPaint);
        canvas.restore();
        mLastTime = mCurrentTime;
    }
    
    public void setSpeed(float spd){
        mSpd = spd;
    }

    public void updateProperties(double c_time) {
        // Closes a share of the gap equal to the elapsed seconds, capped at 1: a 0.25 s frame
        // closes a quarter, and a pause of a second or more jumps straight to the target.
        mAniSpd += (mSpd - mAniSpd) * Math.min(1, c_time);

        // Maps 0..180 onto 0..250 degrees of sweep, so 90 gives 125; anything beyond is clamped to
        // 250.
        float angle = (float) (mAniSpd / 180.0 * 250.0);
        if (mAniSpd < 0) {
            mAniSpd = 0;
        }
        if (angle > 250)
            angle = 250;
        if (angle < 0)
            angle = 0;
        mPath.reset();
        mPath.addArc(new RectF(-200 * resolution, -200 * resolution, 0, 0), 90, angle);
    }
    
    public void notifiedStyleChanged(){
        initPaints();
    }
}
