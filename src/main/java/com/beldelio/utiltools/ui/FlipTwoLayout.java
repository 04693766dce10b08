package com.beldelio.utiltools.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

/** Flip view from one layout to another. toShow and toHide are the two layouts.
 * 1. They must have the same width and height, and must have the same parent (eg. RelativeLayout)
 * 2. They must have the same centerX, centerY, and not overlap
 * 3. Don't put alignLeft, alignXXXXParent andcloseTo etc. They prevent change of visibility from gone to visible
 *    use pX(centerX), pY(centerY) instead of truncating left or inputting pR(right).
 * 4. If not want the background scroll, put unfocusableView=arg0 in onFocusChanged() of every edit-text.
 * 
 *
 */
public class FlipTwoLayout {
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	static public void showView(final Context context, final View toShow, final View toHide, final Handler handler)	{
	    float pX = Math.min(toHide.getWidth()/2, toShow.getWidth()/2);
	    float pY = Math.min(toHide.getHeight()/2, toShow.getHeight()/2);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        	
        	toShow.animate().setListener(null);	//this is for quick change view issue
        	toHide.animate().setListener(null);
        	
            // Set the pivot points for various animations
    	    toHide.setPivotY(toHide.getHeight()-pY);
    	    toHide.setPivotX(toHide.getWidth()/2);
    	    toShow.setPivotY(toShow.getHeight()-pY);
    	    toShow.setPivotX(toShow.getWidth()/2);
    	    // Then animate the following icon away
	        toHide.setVisibility(View.VISIBLE);
	        toHide.setRotationX(0f);	// this is for quick change view issue
	        toHide.animate().setDuration(200).rotationX(-90f).setListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
		    	    toHide.setVisibility(View.GONE);
		    	    // Animate the new icon
		    	    toShow.setVisibility(View.VISIBLE);
		    	    toShow.setRotationX(90f);
		    	    toShow.animate().setDuration(200).rotationX(0f).setListener(new AnimatorListenerAdapter() {
		    	    	public void onAnimationEnd(Animator animation)	{	//this is to re-invoke the onPrepareOptionsMenu() in container
		                    handler.post(new Runnable() {
		                        public void run()	{
		                        	if( context instanceof Activity )
		                        		((Activity)context).invalidateOptionsMenu();
		                        }
		                    });
		    	    	}
		    	    });
	            }
	        });
        } else {
    	    // Otherwise, just show the new view
    	    toShow.setVisibility(View.VISIBLE);
    	    toHide.setVisibility(View.GONE);
        }
	}
	
	
	/** This is for manually go back to the HideView 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	static public void flipback(final Context context, final View toShow, final View toHide, final Handler handler)	{
	    float pX = Math.min(toHide.getWidth()/2, toShow.getWidth()/2);
	    float pY = Math.min(toHide.getHeight()/2, toShow.getHeight()/2);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        	
        	toShow.animate().setListener(null);	//this is for quick change view issue
        	toHide.animate().setListener(null);
        	
            // Set the pivot points for various animations
    	    toHide.setPivotY(toHide.getHeight());
    	    toHide.setPivotX(toHide.getWidth()/2);
    	    toShow.setPivotY(toShow.getHeight());
    	    toShow.setPivotX(toShow.getWidth()/2);
    	    // Then animate the following icon away
	        toHide.setVisibility(View.VISIBLE);
	        toHide.setRotationX(0f);	// this is for quick change view issue
	        toHide.animate().setDuration(200).rotationX(90f).setListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
		    	    toHide.setVisibility(View.GONE);
		    	    // Animate the new icon
		    	    toShow.setVisibility(View.VISIBLE);
		    	    toShow.setRotationX(-90f);
		    	    toShow.animate().setDuration(200).rotationX(0f).setListener(new AnimatorListenerAdapter() {
		    	    	public void onAnimationEnd(Animator animation)	{	//this is to re-invoke the onPrepareOptionsMenu() in container
		                    handler.post(new Runnable() {
		                        public void run()	{
		                        	if( context instanceof Activity )
		                        		((Activity)context).invalidateOptionsMenu();
		                        }
		                    });
		    	    	}
		    	    });
	            }
	        });
        } else {
    	    // Otherwise, just show the new view
    	    toShow.setVisibility(View.VISIBLE);
    	    toHide.setVisibility(View.GONE);
        }
	}
	
}
