package com.beldelio.utiltools.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

/** Toggle between one view and another view
 * 
 *
 */
public class ToggleTwoLayout {
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	static public void showView(Context context, final View toShow, final View toHide)	{
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Animate the new view to 100% opacity.
            final int shortAnimTime = 600;
            toShow.setAlpha(0f);
            toShow.setVisibility(View.VISIBLE);
            toShow.animate()
                .setDuration(shortAnimTime)
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toShow.setVisibility(View.VISIBLE);
                    }
                });

            // Animate the loading view to 0% opacity. After the animation ends,
            // set its visibility to GONE as an optimization step (it won't
            // participate in layout passes, etc.)
            toHide.setAlpha(1f);
            toHide.setVisibility(View.VISIBLE);
            toHide.animate()
            	.setDuration(shortAnimTime)
            	.alpha(0f)
            	.setListener(new AnimatorListenerAdapter() {
            		@Override
            		public void onAnimationEnd(Animator animation) {
            			toHide.setVisibility(View.GONE);
            	    }
            	});
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant views from the screen.
            toShow.setVisibility(View.VISIBLE);
            toHide.setVisibility(View.GONE);
        }
	}
	
}
