package com.beldelio.holomap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the host's display for a SurfaceView under Robolectric, which gives its holder no canvas:
 * the holder draws into a Bitmap the size of the view, and create() calls the holder's callbacks
 * as the system does once a surface exists.
 */
@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Hands the view its surface: surfaceCreated and surfaceChanged, as the system calls them. */
    public static void create(SurfaceView view) {
        BitmapHolder holder = ((DisplaySurface) Shadow.extract(view)).holder;
        holder.size(view.getWidth(), view.getHeight());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 1, view.getWidth(), view.getHeight());
        }
    }

    /** The last frame the view posted, or null before the first. */
    public static Bitmap lastFrame(SurfaceView view) {
        return ((DisplaySurface) Shadow.extract(view)).holder.frame();
    }

    static class BitmapHolder extends FakeSurfaceHolder {
        private Bitmap back;
        private Bitmap front;

        synchronized void size(int width, int height) {
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        synchronized Bitmap frame() {
            return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        public synchronized Canvas lockCanvas() {
            return back == null ? null : new Canvas(back);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            front = back.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
