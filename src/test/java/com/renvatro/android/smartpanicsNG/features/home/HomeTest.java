/*
 * Checks the home screen that SplashActivity builds after login: which tab pages appear for a
 * stored configuration, which alarm buttons show and in how many columns, and what each held press
 * starts. openOffline stores APP_CONFIG and a login response, points the app at port 1 and
 * restarts Retrofit, then waits for the tab strip, so home is built from stored data. The @After
 * hook restarts Retrofit again so the next test builds its client anew. buttons() stores the list
 * that press() then uses, so each test calls buttons() first.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: its tabs (HomeViewPagerAdapter) and its alarm buttons (AlarmasFragment). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Alarm codes shared by both button tests; the expected extras 1120 and 3120 come from here,
     * so changing a code means changing those asserts.
     */
    private static final String CODES = "\"sosAlarmCode\":\"1120\",\"sosCancelAlarmCode\":\"3120\",\"fireAlarmCode\":\"1110\"";
    private SplashActivity activity;
    /**
     * Set by buttons() and read by press(); stays null until buttons() has run.
     */
    private RecyclerView list;

    /** Opens the app on this stored configuration and earlier login while the server can't be reached. */
    private static SplashActivity openOffline(String config, LoginResponse login) throws Exception {
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        app.getSharedPreferences("APP_CONFIG", 0).edit().putString("data", config).commit();
        ParametersSharedPreferenceRepository.setLoginResponse(login);
        // Port 1 is the stored server for these tests; with nothing answering there, the login
        // falls back to the stored response set just above.
        app.setIpPort("http://127.0.0.1", "1", "Demo", TestServer.PHONE);
        // Restarted after setIpPort so the client is rebuilt once the new address is stored.
        RetrofitClient.restartRetrofit();
        final SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // Home is ready once the tab strip turns visible, so the test waits for that instead of a
        // network answer.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.splash_tabs).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    @After
    public void serverBack() {
        RetrofitClient.restartRetrofit();
    }

    /** Per tab: its page's fragment, then "-" when the tab is disabled, "?" when it shows no icon. */
    private void assertTabs(String config, String expected) throws Exception {
        // An empty LoginResponse leaves the tabs to the stored configuration alone.
        SplashActivity activity = openOffline(config, new LoginResponse());
        HomeViewPagerAdapter adapter = (HomeViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.splash_pager)).getAdapter();
        TabLayout tabs = activity.findViewById(R.id.splash_tabs);
        String shown = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            // Example: a disabled alarms tab with an icon adds " AlarmasFragment-", and an enabled
            // tab without icon adds " EmptyFragment?". The enabled state is read from the custom
            // view's parent, the tab view that holds it.
            shown += " " + adapter.getItem(i).getClass().getSimpleName() + (((View) tab.getParent()).isEnabled() ? "" : "-")
                    + (((ImageView) tab.findViewById(R.id.icon)).getDrawable() != null ? "" : "?");
        }
        assertEquals(expected, shown.trim());
    }

    @Test
    public void tabsFollowStoredConfiguration() throws Exception {
        // Per the expected string, modoBtnMisAlarmas 2 gives a disabled alarms tab, funcMisCuentas
        // 1 an accounts tab, funcMisMoviles 0 no tab and funcMisCamaras 2 a disabled videos tab.
        // The expected order is the tab order, not the key order.
        assertTabs("{\"modoBtnMisAlarmas\":2,\"funcMisCuentas\":1,\"funcMisMoviles\":0,\"funcMiGrupo\":1,\"funcMisCamaras\":2}",
                "AlarmasFragment- AccountsFragment VideosFragment- GroupFragment");
        // With every home button hidden, a single EmptyFragment tab remains, and it has no icon.
        assertTabs("{\"btnHomePanicoVisible\":0,\"btnHomeFuegoVisible\":0,\"btnHomeAsistenciaVisible\":0,"
                + "\"btnHomeEnCaminoVisible\":0,\"btnHomeEstoyAquiVisible\":0}", "EmptyFragment?");
        // setModoVecinal(1) is set before openOffline; with it the second tab becomes
        // AlertsFragment where GroupFragment stood.
        ParametersSharedPreferenceRepository.setModoVecinal(1);
        assertTabs("{\"funcMisCuentas\":1,\"funcMiGrupo\":1}", "AlarmasFragment AlertsFragment");
    }

    /** The columns and the buttons' names. */
    private String buttons() {
        // Runs queued main-thread work so the RecyclerView has laid out its children before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list_alarm_frag);
        // The result starts with the span count, e.g. "2 PÁNICO ..." for two columns.
        String names = "" + ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
        for (int i = 0; i < list.getChildCount(); i++) {
            names += " " + ((TextView) list.getChildAt(i)).getText();
        }
        return names;
    }

    /** Holds button i for 1 s and releases it; gives the screen it opened and its extra (or data). */
    private String press(int i, String extra) {
        View button = list.getChildAt(i);
        // ACTION_DOWN, one second of looper time, then ACTION_UP makes a held press; the snackbar
        // check below confirms the hold prompt appeared.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor advances the looper clock, so callbacks delayed from ACTION_DOWN run during the
        // hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.alert_keep_btn_press),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give their short class name and implicit ones their action; the second
        // part is the named extra, or the data URI when extra is null, e.g.
        // "android.intent.action.DIAL tel:911".
        return (started.getComponent() == null ? started.getAction() : started.getComponent().getShortClassName())
                + " " + (extra == null ? started.getDataString() : started.getStringExtra(extra));
    }

    /** Whether the alarms page (the first fragment) played the press sound. */
    private boolean pressSoundPlayed() throws Exception {
        // The SoundPool is private in AlarmasFragment, so it is read by reflection; renaming its
        // field sp breaks this helper.
        Field sp = AlarmasFragment.class.getDeclaredField("sp");
        sp.setAccessible(true);
        // Fragment 0 is taken as the alarms page, which holds only while it is the first fragment
        // added.
        return shadowOf((SoundPool) sp.get(activity.getSupportFragmentManager().getFragments().get(0))).wasResourcePlayed(R.raw.onpress);
    }

    @Test
    public void buttonsFromLoginResponseByType() throws Exception {
        // Each button's Tipo picks its action, as the asserts below show: 1 dials
        // btnHomePanicoTelefono, 2 opens btnHomeFuegoUrl in a web view, 3 composes an alert with
        // CIDEASSIST. The fire label comes from btnHomeFuegoNombre in the configuration.
        activity = openOffline("{" + CODES + ",\"btnHomeFuegoNombre\":\"Fuego\"}", new Gson().fromJson("{\"btnHomePanico\":1,"
                + "\"btnHomePanicoTipo\":1,\"btnHomePanicoTelefono\":\"911\",\"btnHomeFuego\":1,\"btnHomeFuegoTipo\":2,\"btnHomeFuegoUrl\":"
                + "\"http://x/f\",\"btnHomeAsistencia\":1,\"btnHomeAsistenciaTipo\":3,\"CIDEASSIST\":\"1555\",\"btnHomeEnCamino\":1,"
                + "\"btnEstoyAqui\":1}", LoginResponse.class));
        assertEquals("2 PÁNICO Fuego ASISTENCIA EN CAMINO ESTOY AQUÍ", buttons());
        assertEquals("android.intent.action.DIAL tel:911", press(0, null));
        assertEquals(true, pressSoundPlayed());
        assertEquals(".features.talerts.ShowWebViewActivity http://x/f", press(1, "EXTRA_URL"));
        assertEquals(".features.talerts.AlertaComposeActivity 1555", press(2, "EXTRA_ALERT_CODE"));
        // EN CAMINO opens the map with sosAlarmCode 1120 under the code extra.
        assertEquals(".features.alarmiamhere.MapAlarmsActivity 1120", press(3, "code"));
        assertEquals(".features.talerts.AlertaComposeActivity SPEA", press(4, "EXTRA_ALERT_CODE"));
    }

    @Test
    public void withoutLoginResponseButtonsFromConfiguration() throws Exception {
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        // sound 0 in GLOBAL turns the press sound off, as pressSoundPlayed checks below.
        app.getSharedPreferences("GLOBAL", 0).edit().putInt("sound", 0).commit();
        app.getSharedPreferences("APP_CONFIG", 0).edit().putString("data", "{" + CODES
                + ",\"btnHomeAsistenciaVisible\":0,\"btnHomeEnCaminoVisible\":0}").commit();
        // No server stored: the alarms page is placed over the setup form.
        activity = Robolectric.setupActivity(SplashActivity.class);
        // commitNow adds the fragment at once, so buttons() finds its list without waiting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlarmasFragment()).commitNow();
        // Without a login response, the configuration's Visible flags decide: asistencia and en
        // camino are hidden, leaving three buttons in one column.
        assertEquals("1 PÁNICO INCENDIO ESTOY AQUÍ", buttons());
        // Here PÁNICO opens the map with the cancel code 3120 under cancelCode.
        assertEquals(".features.alarmiamhere.MapAlarmsActivity 3120", press(0, "cancelCode"));
        assertEquals(false, pressSoundPlayed());
        assertEquals(".features.alarmiamhere.MapAlarmsActivity FIRE", press(1, "alarm"));
    }
}
