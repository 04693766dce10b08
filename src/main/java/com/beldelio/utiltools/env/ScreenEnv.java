package com.beldelio.utiltools.env;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/** Get some screen environment.
 * 
 *
 */
public class ScreenEnv {
	
	//get the screen width by Context.
	static public int getScreenWidth(Context context)	{
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width_px = display.getWidth();
		
		return width_px;
	}
	
	
	//get the screen height by Context.
	static public int getScreenHeight(Context context)	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height_px = display.getHeight();
		
		return height_px;
	}
}
