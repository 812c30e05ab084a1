/*
 * Robolectric tests of the button home screen: testing a paired button, choosing its action and
 * forgetting it. BtKit logs in against the shared test server and pairs Flic buttons through the
 * poiclib manager. Stored state is read back through the static BtButtonSharedPreferenceRepository
 * accessors. The forget helper checks each forget case the same way: the dialog is confirmed, the
 * screen closes, every stored field is empty, and a stop-foreground command goes to the service of
 * the current mode.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.bluetooth.*;
import android.content.*;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.*;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.flic.poiclib.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ButtonHomeActivityTest {

    /** Forget through the dialog: the screen closes, the stored button is cleared, service stops. */
    private static void forget(ButtonHomeActivity home, Class<?> service) throws Exception {
        // Clears earlier service starts so that the next one read is the stop command caused by
        // forgetting.
        shadowOf(home).clearStartedServices();
        home.findViewById(R.id.buttonPanicEliminar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(home::isFinishing);
        assertFalse(isPanicButtonConfigured());
        // Joining the four stored strings checks that all of them are empty in one assertion.
        assertEquals("", getBtButtonAction() + getBtButtonActionUuid() + getBtButtonName() + getBtButtonServerId());
        Intent stop = shadowOf(home).getNextStartedService();
        // Compares the component class name followed by the action. For example, the ButtonService
        // name plus STOP_FOREGROUND_ACTION.
        assertEquals(service.getName() + Constants.STOP_FOREGROUND_ACTION, stop.getComponent().getClassName() + stop.getAction());
    }

    @Test
    public void testsPicksActionAndForgetsFlicButton() throws Exception {
        BtKit.login(BtKit.FLIC, "555500000000001");
        FlicButton button = BtKit.pair("flic-uuid-h1");
        // Creates and starts ButtonService so the button hold below is handled while the test
        // screen is open.
        Robolectric.buildService(ButtonService.class).create().startCommand(0, 1);
        ButtonHomeActivity home = Robolectric.setupActivity(ButtonHomeActivity.class);

        home.findViewById(R.id.buttonPanicTest).performClick();
        // Builds the test screen from the intent the home screen started, in the same way the
        // system would launch it.
        ActivityController<TestButtonActivity> test = Robolectric.buildActivity(TestButtonActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        button.hold();
        ShadowLooper.idleMainLooper();
        // One hold must produce the received message formatted with the count 1.
        assertEquals(home.getString(R.string.bt_btn_test_received, 1), ((TextView) test.get().findViewById(R.id.textViewTestBt)).getText().toString());
        test.pause();

        home.findViewById(R.id.viewBtActions).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        SelectActionBtActivity select = Robolectric.buildActivity(SelectActionBtActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.listActionsBt);
        // Clicks the row at position 1. The next assertions show this row stores the fire action
        // and closes the picker with ACTION_SELECTED_CODE.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestServer.waitFor(select::isFinishing);
        assertEquals(ButtonHomeActivity.ACTION_SELECTED_CODE, shadowOf(select).getResultCode());
        assertEquals(Constants.FIRE, getBtButtonAction());
        // Hands the picker's result back to the home screen. That result code makes the home
        // screen finish.
        shadowOf(home).receiveResult(pick, ButtonHomeActivity.ACTION_SELECTED_CODE, null);
        assertTrue(home.isFinishing());

        // The saved row makes the label "change" and gives the id that forget deletes.
        setBtButtonServerId("");
        home = Robolectric.setupActivity(ButtonHomeActivity.class);
        final TextView label = home.findViewById(R.id.textViewBtAction);
        // The label switches to the change-action text only after the server lookup returns the
        // saved row. Forgetting before then would have no server id to delete.
        TestServer.waitFor(() -> label.getText().toString().equals(label.getContext().getString(R.string.bt_btn_change_action_associated)));
        forget(home, ButtonService.class);
        assertTrue(FlicManager.getManager().getKnownButtons().isEmpty());
        final String[] rows = {null};
        // Asks the server directly for this IMEI's rows. A total of 0 shows that forgetting
        // deleted the saved row.
        new ButtonActionImpl().getActionByImei(BtKit.listener(rows), "http://127.0.0.1", TestServer.PORT, "555500000000001", "");
        TestServer.waitFor(() -> rows[0] != null);
        assertTrue(rows[0], rows[0].startsWith("{\"total\":0"));

        // With no known button left, forget still clears the stored one and closes.
        setPanicButtonConfigured(true);
        // The button now exists only in preferences, since forgetting removed it from the manager.
        // This case checks that forgetting still works with no known button.
        setBtButtonName("Flic");
        forget(Robolectric.setupActivity(ButtonHomeActivity.class), ButtonService.class);
    }

    @Test
    public void lookupOfAnEmptyActionOrWithoutServerEndsItsLoading() throws Exception {
        BtKit.login(BtKit.FLIC, "555500000000003");
        final String[] saved = {null};
        // Saves a row with an empty action for this button under the logged-in account. The home
        // screen's lookup then finds an empty action.
        new ButtonActionImpl().saveAction(BtKit.listener(saved), "http://127.0.0.1", TestServer.PORT, "flic-uuid-h3", "");
        TestServer.waitFor(() -> saved[0] != null);
        Robolectric.setupActivity(ButtonHomeActivity.class);
        // The home screen shows a loading dialog during the lookup. Waiting for it to hide proves
        // that an empty action still ends the loading.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // With the server on port 1 the lookup fails. The dialog must still hide, and an error
        // toast must appear.
        RenvaTroApplication.getAppContext().setIpPort("http://127.0.0.1", "1", "Demo", TestServer.PHONE);
        Robolectric.setupActivity(ButtonHomeActivity.class);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error al obtener accion asociada.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgetDisconnectsValrtInMode2() throws Exception {
        BtKit.login(BtKit.VALRT, "555500000000002");
        // The Valrt login selects mode 2, where the stored uuid is the device's Bluetooth address
        // used by BluetoothLeHelper.
        setPanicButtonConfigured(true);
        setBtButtonActionUuid("00:11:22:33:44:55");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Opens a GATT connection through the shared helper, so that forgetting has a connection
        // to close.
        BluetoothLeHelper.getInstance(RuntimeEnvironment.getApplication()).connect("00:11:22:33:44:55");
        forget(Robolectric.setupActivity(ButtonHomeActivity.class), ValrtService.class);
        // The first GATT created for the device must be closed once forgetting is done.
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }
}
