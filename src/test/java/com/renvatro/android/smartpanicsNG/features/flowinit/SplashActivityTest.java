/*
 * Runs SplashActivity's first start under Robolectric with the SERVER preferences cleared, so the
 * setup form shows. It fills the server address, port, phone and name, accepts, and polls until
 * the home pager gets an adapter, taken as the sign that login finished. It then checks the stored
 * port, the alarm code from the login and that the first options-menu item starts
 * ConfigurationActivity.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.ConfigurationActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensOnSetupFormAndLogsInWithWhatIsEntered() throws Exception {
        TestServer.use();
        // Cleared before the activity is built, so no earlier server setting is found and the
        // setup form has to be shown.
        RenvaTroApplication.getAppContext().getSharedPreferences("SERVER", 0).edit().clear().commit();
        final SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_lay_setup).getVisibility());

        ((EditText) activity.findViewById(R.id.splash_edit_ip)).setText("http://127.0.0.1");
        ((EditText) activity.findViewById(R.id.splash_edit_port)).setText(String.valueOf(TestServer.PORT));
        ((EditText) activity.findViewById(R.id.splash_edit_phone)).setText(TestServer.PHONE);
        ((EditText) activity.findViewById(R.id.splash_edit_name)).setText("Demo");
        activity.findViewById(R.id.splash_btn_accept).performClick();

        final ViewPager pager = activity.findViewById(R.id.splash_pager);
        // The login answer arrives asynchronously, so the test polls instead of asserting right
        // after the click; an adapter on the pager means home was built.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.splash_lay_setup).getVisibility());
        assertEquals(TestServer.PORT, RenvaTroApplication.getAppServerData().getPort());
        // 1120 is the SOS code carried by the login's configuration; HomeTest's CODES uses the
        // same value.
        assertEquals("1120", RenvaTroApplication.getAppConfigData().getSosAlarmCode());

        // The account has Flic buttons: the menu leads to the button's setup.
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built into a RoboMenu by hand so its items can be read and selected
        // directly.
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.bt_btn_menu), menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(ConfigurationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
