/*
 * Robolectric tests of the pairing walk in ConfigurationActivity. BtKit places a Flic button in
 * range and clicks through to the scan, and the server's verdict decides what happens next. An
 * accepted button is kept and stored, and the action picker opens. A refused one is dropped with a
 * toast. Seed rows bind certain IMEIs and button uuids, so each case logs in with an IMEI chosen
 * for the outcome it needs.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.flic.poiclib.FlicManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    private static String text(ConfigurationActivity a) {
        return ((TextView) a.findViewById(R.id.textPairing)).getText().toString();
    }

    /**
     * A successful pairing ends with the action picker started and the button marked as
     * configured.
     */
    private static void opensSelectAction(ConfigurationActivity a) throws Exception {
        BtKit.finish(a);
        assertEquals(SelectActionBtActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(isPanicButtonConfigured());
    }

    @Test
    public void pairsButtonTheServerAllows() throws Exception {
        // The seed row binds flic-uuid-0003 (action SOS, Id 3) to this IMEI.
        BtKit.login(BtKit.FLIC, "111111111111111");
        ConfigurationActivity a = BtKit.scan("flic-uuid-0003");
        // Idling lets the scan find the button and show the found text. One more second of looper
        // time reaches the connected text.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.bt_btn_found), text(a));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.bt_btn_connected), text(a));
        opensSelectAction(a);
        // Checks the stored values in one string: action, server id, uuid and name. The name is
        // "Flic " plus the uuid, as BtKit.scan places it.
        assertEquals("SOS 3 flic-uuid-0003 Flic flic-uuid-0003",
                getBtButtonAction() + " " + getBtButtonServerId() + " " + getBtButtonActionUuid() + " " + getBtButtonName());

        // No row for this IMEI nor for the button.
        BtKit.login(BtKit.FLIC, "222200000000001");
        opensSelectAction(BtKit.scan("flic-uuid-c1"));
        assertEquals("flic-uuid-c1", getBtButtonActionUuid());
    }

    @Test
    public void rejectsButtonBoundElsewhereAndShowsFailedScan() throws Exception {
        BtKit.login(BtKit.FLIC, "111111111111111");
        // This IMEI already has the seed row for flic-uuid-0003, so a different button is refused
        // and is not kept.
        BtKit.finish(BtKit.scan("flic-uuid-c2"));
        assertEquals("Ya tiene otro boton registrado anteriormente. Por favor, contacte al administrador.", ShadowToast.getTextOfLatestToast());
        assertTrue(FlicManager.getManager().getKnownButtons().isEmpty());

        BtKit.login(BtKit.FLIC, "333300000000001");
        // In the other direction, flic-uuid-0003 on a new IMEI is refused, because its seed row
        // names another device. Nothing is stored as configured.
        BtKit.finish(BtKit.scan("flic-uuid-0003"));
        assertEquals("El botón ya se encuentra emparejado a otro dispositivo.", ShadowToast.getTextOfLatestToast());
        assertTrue(FlicManager.getManager().getKnownButtons().isEmpty());
        assertFalse(isPanicButtonConfigured());

        // With no button placed in range, the scan ends as failed and the pairing text carries the
        // suffix " (1)".
        ConfigurationActivity a = BtKit.scan(null);
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.bt_btn_failed_scan) + " (1)", text(a));
    }

    @Test
    public void pairingAgainReplacesTheKnownButtonAndBackEndsTheScan() throws Exception {
        BtKit.login(BtKit.FLIC, "222200000000002");
        BtKit.pair("flic-uuid-c4");
        // Scans a second button while the first is still known. The screen stays open until the
        // server's verdict arrives.
        ConfigurationActivity a = BtKit.scan("flic-uuid-c5");
        assertFalse(a.isFinishing());
        opensSelectAction(a);
        // Only one button remains known, so the new pairing replaced the earlier one rather than
        // adding to it.
        assertEquals(1, FlicManager.getManager().getKnownButtons().size());
        assertEquals("flic-uuid-c5", getBtButtonActionUuid());

        a = BtKit.scan("flic-uuid-c6");
        // Pressing back during a scan, followed by 2 s of looper time, must leave no button known.
        a.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(FlicManager.getManager().getKnownButtons().isEmpty());
    }

    @Test
    public void cancelAndBackStopServiceOnlyWithoutButton() throws Exception {
        BtKit.login(BtKit.FLIC, "444400000000001");
        ConfigurationActivity a = Robolectric.setupActivity(ConfigurationActivity.class);
        // Discards the service start made when the screen is created, so the next read is the one
        // caused by back.
        shadowOf(a).getNextStartedService();
        a.onBackPressed();
        // With no configured button, back sends STOP_FOREGROUND_ACTION to the service.
        assertEquals(Constants.STOP_FOREGROUND_ACTION, shadowOf(a).getNextStartedService().getAction());

        setPanicButtonConfigured(true);
        a = Robolectric.setupActivity(ConfigurationActivity.class);
        shadowOf(a).getNextStartedService();
        a.findViewById(R.id.buttonSettingsCancel).performClick();
        // With a configured button, cancel closes the screen without any further service command.
        assertNull(shadowOf(a).getNextStartedService());
        assertTrue(a.isFinishing());
    }
}
