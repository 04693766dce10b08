/*
 * Exercises the shared HTTP helpers and UI switches against a local StubServer and Robolectric
 * views. The GET and POST helpers read the same nearby-search URL and expect different places
 * back. The download helper writes a WAV file whose header is checked, and a path the server does
 * not serve shows the failure results. fixEncoding, screen size and the two view-switching helpers
 * come last.
 */
package com.beldelio.utiltools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.beldelio.maptilerenderlib.content.Global;
import com.beldelio.utiltools.env.ScreenEnv;
import com.beldelio.utiltools.http.HttpRequest;
import com.beldelio.utiltools.ui.FlipTwoLayout;
import com.beldelio.utiltools.ui.ToggleTwoLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UtilToolsTest {

    @Test
    public void httpGetPostAndDownloadAgainstTheServer() throws Exception {
        // startForApp gives the base URL of a running StubServer, and the paths below are appended
        // to it.
        String server = StubServer.startForApp();
        String search = server + "/maps/api/place/nearbysearch/json?location=25.04,121.559&keyword=cafe";

        assertTrue(HttpRequest.sendHttpGet(Uri.parse(search), Global.getHttpClient()).contains("Lantern Cafe"));

        ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
        form.add(new BasicNameValuePair("q", "x"));
        // The POST is expected to find Harbor Cafe where the GET found Lantern Cafe.
        assertTrue(HttpRequest.sentHttpPost(search, form, Global.getHttpClient()).contains("Harbor Cafe"));

        File dir = Files.createTempDirectory("dl").toFile();
        HttpRequest.downloadFile(server + "/translate_tts?ie=utf-8&tl=en&q=Turn+left", dir, "turn.wav");
        byte[] wav = Files.readAllBytes(new File(dir, "turn.wav").toPath());
        // A WAV file opens with the ASCII bytes RIFF.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
    }

    @Test
    public void httpOnANon200Answer() throws Exception {
        String missing = StubServer.startForApp() + "/no/such/service";
        // A non-200 answer gives an empty string from GET but null from POST.
        assertEquals("", HttpRequest.sendHttpGet(Uri.parse(missing), Global.getHttpClient()));
        assertNull(HttpRequest.sentHttpPost(missing, new ArrayList<BasicNameValuePair>(), Global.getHttpClient()));
    }

    @Test
    public void fixEncodingRepairsUtf8ReadAsLatin1AndLeavesOtherTextAlone() throws Exception {
        // é encoded as UTF-8 is C3 A9, which read as Latin-1 becomes the two characters Ã©;
        // fixEncoding must turn that back and leave a genuine single é unchanged.
        String misread = new String("caf\u00e9 \u53f0\u5357".getBytes("UTF-8"), "ISO-8859-1");
        assertEquals("caf\u00e9 \u53f0\u5357", HttpRequest.fixEncoding(misread));
        assertEquals("caf\u00e9", HttpRequest.fixEncoding("caf\u00e9"));
    }

    @Test
    public void screenSizeAndTheTwoViewSwitches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, ScreenEnv.getScreenWidth(activity));
        assertEquals(metrics.heightPixels, ScreenEnv.getScreenHeight(activity));

        FrameLayout root = new FrameLayout(activity);
        View a = new View(activity);
        View b = new View(activity);
        root.addView(a);
        root.addView(b);
        activity.setContentView(root);

        ToggleTwoLayout.showView(activity, a, b);
        // Idling the main looper for a second lets posted and animated work finish before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());

        // showView with b first shows b and hides a, and flipback with a first reverses that.
        FlipTwoLayout.showView(activity, b, a, new Handler());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals(View.GONE, a.getVisibility());

        FlipTwoLayout.flipback(activity, a, b, new Handler());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());
    }
}
