/*
 * Shows the panic-button screen: it asks the server which action is bound to this device's IMEI
 * and sets the action label from the reply. The screen also offers a test screen, an action picker
 * started for a result, and a confirmed "forget" flow. Forgetting first asks the server to drop
 * the action, then unpairs either the Flic buttons or the Bluetooth LE device, depending on the
 * app's configured button type. It then stops the matching foreground service, clears every stored
 * button preference and closes the screen. The shared loading dialog is shown before each server
 * call and dismissed on each exit path that the callbacks handle.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonHomeActivity extends RenvaTroActivity {

    /**
     * Log tag, taken from the class's simple name.
     */
    static final String TAG = ButtonHomeActivity.class.getSimpleName();

    /**
     * Label whose text switches between "assign action" and "change action" after the IMEI lookup.
     */
    private TextView textViewAction;

    /**
     * Tappable area that opens the action picker.
     */
    private RelativeLayout relativeLayoutAction;

    private AppCompatButton buttonProbarBtn;
    private AppCompatButton buttonEliminarBtn;

    /**
     * Request code for the action picker; onActivityResult checks it.
     */
    public static final int REQUEST_SELECTION_CODE = 200;
    /**
     * Result code that, paired with REQUEST_SELECTION_CODE, makes onActivityResult close this
     * screen.
     */
    public static final int ACTION_SELECTED_CODE = 201;
    public static final int CANCEL_SELECTION_CODE = 202;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Runs before setContentView, so whatever setLanguage changes is in place when the layout
        // is inflated.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());

        setContentView(R.layout.activity_action_bt);
        setBackgroundImage();

        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {

        textViewAction = (TextView) findViewById(R.id.textViewBtAction);
        relativeLayoutAction = (RelativeLayout) findViewById(R.id.viewBtActions);
        buttonProbarBtn = (AppCompatButton) findViewById(R.id.buttonPanicTest);
        buttonEliminarBtn = (AppCompatButton) findViewById(R.id.buttonPanicEliminar);

        // Called only after textViewAction is bound, because the lookup's callback writes to that
        // label.
        hasPanicButtonActionConfigured();

        buttonProbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ButtonHomeActivity.this, TestButtonActivity.class);
                startActivity(intent);
            }
        });

        buttonEliminarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which){
                        // Only the positive button does anything; "No" just closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                forgetPanicButtonAction();
                                break;
                        }
                    }
                };
                AlertDialog.Builder dialogMessageAskForget = new AlertDialog.Builder(ButtonHomeActivity.this);
                dialogMessageAskForget.setMessage(getResources().getString(R.string.bt_btn_ask_forget))
                        .setPositiveButton(getResources().getString(R.string.bt_btn_confirm_forget), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
            }
        });

        relativeLayoutAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ButtonHomeActivity.this, SelectActionBtActivity.class);
                // Started for a result so onActivityResult can close this screen once an action
                // has been chosen.
                startActivityForResult(intent, REQUEST_SELECTION_CODE);
            }
        });
    }

    private void forgetPanicButtonAction() {
        if (loading != null) loading.show();
        // Sends an empty IMEI and the stored server id of the action, the reverse of the IMEI
        // lookup, which sends the IMEI and an empty id.
        new ButtonActionImpl().forgetAction(new ServiceFinishedListener() {
            @Override
            public void finished(Object object) {
                boolean success = false;
                List<FlicButton> knownButtons = new ArrayList<>();

                try {
                    // A null reply or a non-Boolean reply throws here and is swallowed, so success
                    // stays false.
                    success = (Boolean) object;
                } catch (Exception e) {
                }

                // With no action stored locally, the flow carries on as a success whatever the
                // server replied. For example, a reply of false with an empty stored action still
                // goes on to unpair.
                if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals("")) {
                    success = true;
                }

                if (success) {
                    // Type 1 takes the Flic path and type 2 takes the Bluetooth LE path. For any
                    // other value nothing below runs, so the loading dialog stays up and the
                    // preferences are kept.
                    if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {

                        try {
                            knownButtons = FlicManager.getManager().getKnownButtons();
                        } catch (Exception e) {
                            // Clearing success here skips the loop and the empty-list branch.
                            // knownButtons stays empty, so those branches would otherwise run by
                            // mistake.
                            success = false;
                            loading.dismiss();
                            Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();
                        }

                        if (success) {
                            // finish() only schedules the close, so the loop still visits every
                            // known button. With two buttons, each is forgotten, a stop intent is
                            // sent twice and the preferences are cleared twice.
                            for (FlicButton flicButton : knownButtons) {

                                try {

                                    FlicManager.getManager().forgetButton(flicButton);
                                    Intent intent = new Intent(ButtonHomeActivity.this, ButtonService.class);
                                    intent.setAction(Constants.STOP_FOREGROUND_ACTION);
                                    startService(intent);
                                    loading.dismiss();

                                    // The screen closes only when forgetting succeeds. On failure
                                    // the toast is shown but the preferences below are still
                                    // cleared.
                                    finish();

                                } catch (Exception e) {
                                    loading.dismiss();

                                    Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();
                                }

                                // Runs after both success and failure of forgetButton, so local
                                // state is wiped for every button visited.
                                BtButtonSharedPreferenceRepository.setBtButtonAction("");
                                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                                BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                                BtButtonSharedPreferenceRepository.setBtButtonName("");
                                BtButtonSharedPreferenceRepository.setBtButtonServerId("");
                            }

                            // With no known button there is nothing to unpair: the service stops,
                            // the stored button is cleared and the screen closes.
                            if (knownButtons.isEmpty()) {
                                Intent intent = new Intent(ButtonHomeActivity.this, ButtonService.class);
                                intent.setAction(Constants.STOP_FOREGROUND_ACTION);
                                startService(intent);
                                loading.dismiss();
                                BtButtonSharedPreferenceRepository.setBtButtonAction("");
                                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                                BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                                BtButtonSharedPreferenceRepository.setBtButtonName("");
                                BtButtonSharedPreferenceRepository.setBtButtonServerId("");
                                finish();
                            }
                        }
                    } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {

                        // ValrtScanActivity.date must be non-null and at least 14 characters long.
                        // Its first eight characters and the next six go into separate log fields,
                        // and this line is outside the try.
                        new ReadWriteLog().writeOnLog("V forgetButton", ValrtScanActivity.date.substring(0, 8),
                                ValrtScanActivity.date.substring(8, 14), "", "", "");

                        try {
                            // Uses the stored UUID, so it has to run before
                            // setBtButtonActionUuid("") further down clears it.
                            BluetoothLeHelper.getInstance(ButtonHomeActivity.this).disconnect(BtButtonSharedPreferenceRepository.getBtButtonActionUuid());
                            Intent intent = new Intent(ButtonHomeActivity.this, ValrtService.class);
                            intent.setAction(Constants.STOP_FOREGROUND_ACTION);
                            startService(intent);
                            loading.dismiss();

                        } catch (Exception e) {
                            // Checks isShowing first, because the try may already have dismissed
                            // the dialog before the exception.
                            if (loading.isShowing())
                                loading.dismiss();

                            Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();
                        }
                        // The preferences are cleared and the screen closes whether or not the
                        // disconnect succeeded.
                        BtButtonSharedPreferenceRepository.setBtButtonAction("");
                        BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                        BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                        BtButtonSharedPreferenceRepository.setBtButtonName("");
                        BtButtonSharedPreferenceRepository.setBtButtonServerId("");

                        finish();
                    }
                } else {
                    // When the server reports failure and an action is still stored, local state
                    // is wiped but the screen stays open.
                    loading.dismiss();
                    Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();

                    BtButtonSharedPreferenceRepository.setBtButtonAction("");
                    BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                    BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                    BtButtonSharedPreferenceRepository.setBtButtonName("");
                    BtButtonSharedPreferenceRepository.setBtButtonServerId("");
                }
            }

            @Override
            public void error() {
                // A transport error keeps every stored preference and leaves the screen open.
                loading.dismiss();
                Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();
            }
        }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(),
                "", BtButtonSharedPreferenceRepository.getBtButtonServerId());
    }

    /**
     * Looks up the action bound to this device's IMEI. Only the first row is used. An empty
     * srb_action leaves the preferences untouched and asks for an action, as no row does.
     */
    private void hasPanicButtonActionConfigured() {

        // Shown before the request. Every path in finished and error dismisses it.
        if (loading != null) loading.show();
        new ButtonActionImpl().getActionByImei(new ServiceFinishedListener() {
            @Override
            public void finished(Object object) {
                JSONObject jsonObject = null;
                try {
                    // A reply that is not a parseable JSON string leaves jsonObject null, and the
                    // only effect is dismissing the dialog.
                    jsonObject = new JSONObject((String) object);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    try {
                        // A missing or non-numeric "total" throws JSONException into the outer
                        // handler. The dialog is dismissed and the label keeps its layout text.
                        if (jsonObject.getInt("total") > 0) {

                            try {
                                JSONObject jsonAction = (JSONObject) jsonObject.getJSONArray("rows").get(0);

                                // A missing "srb_action" or "Id" key throws into the inner
                                // handler, which shows a toast and closes the screen.
                                String action = jsonAction.getString("srb_action");
                                String actionId = jsonAction.getString("Id");

                                if (action != null && !action.equals("")) {
                                    // Stores the server id that forgetPanicButtonAction later
                                    // sends to the server, together with the action text.
                                    BtButtonSharedPreferenceRepository.setBtButtonServerId(actionId);
                                    BtButtonSharedPreferenceRepository.setBtButtonAction(action);
                                    textViewAction.setText(getResources().getString(R.string.bt_btn_change_action_associated));
                                    loading.dismiss();
                                } else {
                                    textViewAction.setText(getResources().getString(R.string.bt_btn_assign_action));
                                    loading.dismiss();
                                }
                            } catch (Exception e) {
                                loading.dismiss();
                                Toast.makeText(ButtonHomeActivity.this, "Error al obtener accion asociada.", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        } else {
                            // A total of zero or less means no action is bound, so the user is
                            // asked to assign one.
                            textViewAction.setText(getResources().getString(R.string.bt_btn_assign_action));
                            loading.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading.dismiss();
                    }
                } else {
                    loading.dismiss();
                }
            }

            @Override
            public void error() {
                loading.dismiss();
                Toast.makeText(ButtonHomeActivity.this, "Error al obtener accion asociada.", Toast.LENGTH_SHORT).show();
            }
        }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(),
                ToolBox.getDeviceImei(this), "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume so the background is set again when the user returns from the
        // test or picker screens.
        setBackgroundImage();
    }

    @Override
    public void onBackPressed() {
        // Dismisses a showing dialog before finishing. super.onBackPressed is not called, so
        // finish() alone closes the screen.
        if (loading != null && loading.isShowing())
            loading.dismiss();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any other request or result, such as CANCEL_SELECTION_CODE, keeps this screen open.
        if (requestCode == REQUEST_SELECTION_CODE && resultCode == ACTION_SELECTED_CODE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog still showing when the activity is destroyed, so its window does not
        // outlive the activity.
        if (loading != null && loading.isShowing())
            loading.dismiss();
    }
}
