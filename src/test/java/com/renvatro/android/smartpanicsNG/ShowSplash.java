/*
 * Renders the splash screen under Robolectric and saves a picture of it. The activity is created
 * and resumed, queued main-looper work is run, and then the window's decor view is drawn into a
 * bitmap of its own laid-out size.
 */
package com.renvatro.android.smartpanicsNG;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: runs SplashActivity (Robolectric is the host) and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowSplash {
    @Test
    public void show() throws Exception {
        Activity activity = Robolectric.setupActivity(SplashActivity.class);
        // Runs the tasks queued on the paused main looper, such as layout and anything the
        // activity posted. This makes the captured view reflect them.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect. The path is relative to the
            // working directory, so the target folder must already exist or FileOutputStream
            // throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
