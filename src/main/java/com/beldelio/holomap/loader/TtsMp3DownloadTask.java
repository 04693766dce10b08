/*
 * Downloads a spoken MP3 of each step instruction in the current navigation plan into the cache
 * folder. Each file is recorded in the navigation manager's sound map, keyed by the instruction's
 * HTML. Instructions already in the map are skipped, including repeats within the same plan, so a
 * later run fetches only new ones. A failed download is logged and left out of the map.
 */
package com.beldelio.holomap.loader;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.beldelio.holomap.navi.DirectionLeg;
import com.beldelio.holomap.navi.DirectionStep;
import com.beldelio.holomap.navi.NavigationManager;
import com.beldelio.utiltools.http.HttpRequest;

import java.util.HashMap;
import java.util.Locale;

/** Fetches the speech of each step's instruction into the cache folder ahead of the drive. */
public class TtsMp3DownloadTask extends AsyncTask<Void, Void, Void> {
    public static final String URL = "http://translate.google.com/translate_tts";
    private static final String TAG = "TtsMp3DownloadTask";

    private Context mContext;

    public TtsMp3DownloadTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        NavigationManager manager = NavigationManager.get();
        if (manager == null || manager.getDirectionPlan() == null) {
            return null;
        }
        HashMap<String, String> soundMap = manager.mSoundMap;
        int count = 0;
        for (DirectionLeg leg : manager.getDirectionPlan().mLegList) {
            for (DirectionStep step : leg._stepList) {
                String text = step.html_instructions;
                if (soundMap.containsKey(text)) {
                    continue;
                }
                String url = Uri.parse(HttpRequest.redirect(URL)).buildUpon()
                        .appendQueryParameter("ie", "utf-8")
                        .appendQueryParameter("tl", Locale.getDefault().toString())
                        .appendQueryParameter("q", Html.fromHtml(text).toString())
                        .build().toString();
                // The counter rises even when a download fails, so a failure leaves a gap in the
                // numbering.
                String fileName = "tts_" + (count++) + ".mp3";
                try {
                    HttpRequest.downloadFile(url, mContext.getCacheDir(), fileName);
                    soundMap.put(text, fileName);
                } catch (Exception e) {
                    Log.w(TAG, "speech not fetched: " + e);
                }
            }
        }
        return null;
    }
}
