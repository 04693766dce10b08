package com.beldelio.utiltools.env;

import android.content.Context;

import java.io.File;

/** The app's storage folders.
 * 
 *
 */
public class Storage {
	
	//empty the app's cache folder.
	static public void deleteCache(Context context)	{
		File[] files = context.getCacheDir().listFiles();
		if (files == null)
			return;
		for (File file : files)
			file.delete();
	}
}
