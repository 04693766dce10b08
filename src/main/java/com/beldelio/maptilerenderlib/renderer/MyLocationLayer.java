/*
 * Draws the user's location arrow, rotated to the arrow heading, with its colour switching each
 * second between the style's main colour and a second colour. It can also draw a bracket-shaped
 * focus frame with eased coordinates and an accuracy readout. draw caps elapsed time at one
 * second, advances the animations in updateProperties, then draws. showFocusAniState and
 * hideFocusAniState only set a state. The open and close animations then run over the following
 * frames. notifiedStyleChanged refreshes the paints and picks the second flash colour.
 */
package com.beldelio.maptilerenderlib.renderer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.beldelio.maptilerenderlib.views.SurfaceMapView;

@SuppressLint("NewApi")
public class MyLocationLayer extends MapLayer {
	// states of the focus frame animation
	public static final int FOCUS_ANIM_STATE_SHOW = 1;
	/**
	 * SHOW sets the scale to 5, and ANI shrinks it to 1 and holds it there. HIDE resets the scale
	 * to 1, and HIDE_ANI grows it back to 5. END then stops drawing the frame.
	 */
	public static final int FOCUS_ANIM_STATE_ANI = 2;
	public static final int FOCUS_ANIM_STATE_HIDE = 3;
	public static final int FOCUS_ANIM_STATE_HIDE_ANI = 4;
	public static final int FOCUS_ANIM_STATE_END = 5;

	private SurfaceMapView mMapView;
	private Paint mArrowPaint;
	private Paint mFocusPaint;
	private Path mArrawPath;
	private Path mFocusPath;
	private TextPaint mTextPaint;

	private static final int FOCUS_ANIM_SEC = 2;

	private long mLastTime;
	private int TEXTSIZE = 22;
	private float focusAniScale = 0;
	private int focusAniState = FOCUS_ANIM_STATE_END;
	/**
	 * Eased toward the arrow location while the frame is shown. It starts at 0,0 and is never
	 * reset.
	 */
	private double focusAniLatLng[] = { 0, 0 };
	private int arrawColor = 0xffffffff;
	private double arrawFlashCountSec = 0;
	private int mAccr = 0;
	private float speedAni = 0;
	private int sndArrowColor = 0xffffffff; // flashing color of arrow on map

	public MyLocationLayer(SurfaceMapView mapView) {
		super(mapView);
		mMapView = mapView;
		initPaint();
		mLastTime = System.currentTimeMillis();
	}

	public void showFocusAniState() {
		focusAniState = FOCUS_ANIM_STATE_SHOW;
	}

	public void hideFocusAniState() {
		focusAniState = FOCUS_ANIM_STATE_HIDE;
	}

	public int getFocusAniState() {
		return this.focusAniState;
	}

	public void setAccuracy(float accuracy) {
		// Truncated to whole metres. The readout eases toward it.
		mAccr = (int) accuracy;
	}

	private void initPaint() {
		mArrowPaint = new Paint();
		mArrowPaint.setAntiAlias(true);
		mArrowPaint.setColor(mMapView.getStyle().mainColor);
		mArrowPaint.setStyle(Paint.Style.FILL);

		mArrawPath = new Path();
		// An arrow with its tip at (0,-28), pointing up before rotation. Its base corners are at
		// (±24,24) and a notch sits at (0,20).
		mArrawPath.moveTo(0, 20);
		mArrawPath.lineTo(24, 24);
		mArrawPath.lineTo(0, -28);
		mArrawPath.lineTo(-24, 24);
		mArrawPath.lineTo(0, 20);

		mFocusPaint = new Paint();
		mFocusPaint.setAntiAlias(true);
		mFocusPaint.setColor(mMapView.getStyle().mainColor);
		mFocusPaint.setStyle(Paint.Style.STROKE);
		mFocusPaint.setStrokeWidth(10f);
		mFocusPath = new Path();
		// Left and right brackets, each 10 px wide and 100 px tall, with their open sides facing
		// the centre.
		mFocusPath.moveTo(-50f, 50f);
		mFocusPath.lineTo(-60f, 50f);
		mFocusPath.lineTo(-60f, -50f);
		mFocusPath.lineTo(-50f, -50f);
		mFocusPath.moveTo(50f, 50f);
		mFocusPath.lineTo(60f, 50f);
		mFocusPath.lineTo(60f, -50f);
		mFocusPath.lineTo(50f, -50f);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(mMapView.getStyle().mainColor);
		mTextPaint.setTextSize(TEXTSIZE);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void draw(Canvas canvas, float scale_factor) {
		long now = System.currentTimeMillis();
		// The easing steps add (target - value) * elapsed. Capping elapsed at 1 makes a long stall
		// land exactly on the target instead of overshooting it.
		double elapsed = Math.min(1, (now - mLastTime) / 1000.0);
		updateProperties(elapsed);
		doDraw(canvas, scale_factor);
		mLastTime = now;
	}

	private void doDraw(Canvas canvas, float scale_factor) {
		MapPose pose = mMapView.pose;
		if (pose == null)
			return;
		if (pose.getArrowLoacation() == null || pose.getBaseLocation() == null || pose.getArrowLoacation() == null)
			return;

		// The translation and rotation stay inside save/restore, so they never reach the focus
		// frame drawing.
		Point p = pose.latlng2Screen(mMapView.pose.getArrowLoacation());
		int x = mMapView.pose.latlng2Screen(mMapView.pose.getCameraLocationShowOnScreen()).x;
		int y = mMapView.pose.latlng2Screen(mMapView.pose.getCameraLocationShowOnScreen()).y;

		canvas.save();
		canvas.translate(p.x, p.y);
		canvas.rotate(mMapView.pose.getArrawHeading());
		canvas.drawPath(mArrawPath, mArrowPaint);
		canvas.restore();

		if (focusAniState != FOCUS_ANIM_STATE_END) {
			canvas.save();
			// Stretches only horizontally around the arrow point. At scale 5 the brackets, and the
			// text with them, are five times wider.
			canvas.scale(focusAniScale, 1f, p.x, p.y);
			canvas.translate(p.x, p.y);
			canvas.drawPath(mFocusPath, mFocusPaint);
			// Shows the eased latitude and longitude to six decimals. The line below shows the
			// eased accuracy as an integer.
			canvas.drawText(String.format("%1$.6f", focusAniLatLng[0]) + "," + String.format("%1$.6f", focusAniLatLng[1]), 80, 0, mTextPaint);
			canvas.drawText("accr. " + (int) speedAni + " m.", 80, TEXTSIZE, mTextPaint);
			canvas.restore();
		}
	}

	private void updateProperties(double elapsed) {
		switch (focusAniState) {
		case FOCUS_ANIM_STATE_SHOW:
			focusAniScale = 5f;
			focusAniState = FOCUS_ANIM_STATE_ANI;
			break;
		case FOCUS_ANIM_STATE_ANI:
			// Shrinks from 5 to 1 in 0.24 s.
			focusAniScale -= 16.666666666666668 * elapsed;
			if (focusAniScale < 1)
				focusAniScale = 1f;
			// Each frame covers the fraction elapsed of the remaining gap, about 1.7% at 60 fps.
			// This runs before doDraw's null checks, so the arrow location must be set while the
			// state is ANI.
			focusAniLatLng[0] += (mMapView.pose.getArrowLoacation().latitude - focusAniLatLng[0]) * elapsed;
			focusAniLatLng[1] += (mMapView.pose.getArrowLoacation().longitude - focusAniLatLng[1]) * elapsed;
			break;
		case FOCUS_ANIM_STATE_HIDE:
			// Closing always restarts from scale 1, whatever the current scale is.
			focusAniScale = 1f;
			focusAniState = FOCUS_ANIM_STATE_HIDE_ANI;
			break;
		case FOCUS_ANIM_STATE_HIDE_ANI:
			focusAniScale += 16.666666666666668 * elapsed;
			if (focusAniScale > 5f) {
				focusAniScale = 5f;
				focusAniState = FOCUS_ANIM_STATE_END;
			}
			break;
		}

		// The colour switches once per full second. Resetting the counter to zero drops any time
		// over the second.
		arrawFlashCountSec += elapsed;
		if (arrawFlashCountSec >= 1) {
			if (arrawColor == mMapView.getStyle().mainColor)
				arrawColor = sndArrowColor;
			else
				arrawColor = mMapView.getStyle().mainColor;
			arrawFlashCountSec = 0;
		}
		mArrowPaint.setColor(arrawColor);
		// The same easing as the coordinates, pulling the readout toward the latest accuracy.
		speedAni = (float) (speedAni + ((mAccr - speedAni) * elapsed));
	}

	@Override
	public void setVisible(boolean b) {

	}

	@Override
	public boolean getVisible() {
		return false;
	}

	@Override
	public boolean notifiedStyleChanged(MapStyle style) {
		initPaint();
		// Grey when the main colour is white, white otherwise, so the two flash colours differ.
		sndArrowColor = mMapView.getStyle().mainColor == 0xffffffff ? 0xff888888 : 0xffffffff;
		return false;
	}

	@Override
	public void setMapView(SurfaceMapView surfaceMapView) {
		mMapView = surfaceMapView;
	}

	@Override
	public void notifiedPostChanged(MapPose pose) {

	}
}
