package com.renvatro.android.smartpanicsNG.features.base;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;

import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.io.File;

/**
 * Base of every screen: shows the background image downloaded after login.
 */
public class MyBaseActivity extends AppCompatActivity {

    /**
     * Uses the downloaded background file as the window background. Without the file the theme's
     * background stays.
     */
    public void setBackgroundImage() {
        File file = new File(getFilesDir(), AppParams.PATH_IMAGE_BACKGROUND);
        if (file.exists()) {
            Drawable background = Drawable.createFromPath(file.getAbsolutePath());
            if (background != null) {
                getWindow().setBackgroundDrawable(background);
            }
        }
    }
}
