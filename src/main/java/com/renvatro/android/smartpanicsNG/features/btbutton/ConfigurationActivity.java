/*
 * Walks the user through pairing a Flic Bluetooth panic button on three pager pages: terms,
 * pre-pairing and pairing. Reaching the pairing page starts the Flic scan wizard. A completed scan
 * is checked against the server, first by the device IMEI and, when nothing is registered for it,
 * by the button UUID, before the button data is saved to shared preferences. On acceptance the
 * activity opens SelectActionBtActivity and finishes; on rejection or a server error it forgets
 * the known buttons, clears the stored button data and finishes. ButtonService is started on
 * create and told to stop its foreground mode when the user leaves without a configured button.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.adapters.ConfigurationPagerAdapter;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.PairingFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.PrePairingFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.TermsConfigFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonService;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;
import io.flic.poiclib.FlicScanWizard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no pairing result of its own: progress lives in the pager position and the outcome in
 * BtButtonSharedPreferenceRepository. findAndInitViews must run before any button or page
 * callback, since those callbacks use the fields it sets.
 */
public class ConfigurationActivity extends RenvaTroActivity {
    static final String TAG = ConfigurationActivity.class.getSimpleName();
    /**
     * Timestamp captured once when the class loads, so every log entry written here carries that
     * same value. The logging calls split it at characters 8 and 14, so it must be at least 14
     * characters long.
     */
    static String date = ToolBox.getLogDateString();
    private AppCompatButton buttonNext;
    private AppCompatButton buttonCancel;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Status texts of the pairing page. They are looked up only in scanNewButton, so they stay
     * null until a scan starts, and the wizard callbacks depend on that lookup having run first.
     */
    private TextView estado, pressOneTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Re-applies the stored language so the resource strings shown on this screen use it.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());
        // Starts the button service before pairing begins; Cancel, and Back on the first page,
        // later send it STOP_FOREGROUND_ACTION if no button ends up configured.
        startService(new Intent(getApplicationContext(), ButtonService.class));
        setContentView(R.layout.activity_config_bt);
        setBackgroundImage();
        // Must come after setContentView, because it looks up views from that layout.
        findAndInitViews();
    }

    /**
     * Called from setButtons when the pager reaches the pairing page. It disables Cancel while the
     * scan runs and routes each wizard stage into the status text and, on completion, into the
     * server check.
     */
    public void scanNewButton() {
        new ReadWriteLog().writeOnLog("FLIC scanNewButton", date.substring(0, 8), date.substring(8, 14), "", "", "");
        buttonCancel.setEnabled(false);
        estado = (TextView) findViewById(R.id.textPairing);
        pressOneTime = (TextView) findViewById(R.id.textViewPresioneUnaVez);
        FlicManager.getManager().getScanWizard().start(new FlicScanWizard.Callback() {

            @Override
            public void onDiscovered(FlicScanWizard wizard, String bdAddr, int rssi, boolean isPrivateMode, int btnType) {
                new ReadWriteLog().writeOnLog("FLIC on Discovered", date.substring(0, 8), date.substring(8, 14), "", "", "");
                String message;
                if (isPrivateMode) {
                    new ReadWriteLog().writeOnLog("FLIC priv mode", date.substring(0, 8), date.substring(8, 14), "", "", "");
                    message = getResources().getString(R.string.bt_btn_press_seven_seconds);
                } else {
                    new ReadWriteLog().writeOnLog("FLIC not priv mde", date.substring(0, 8), date.substring(8, 14), "", "", "");
                    message = getResources().getString(R.string.bt_btn_found);
                }
                if (pressOneTime.getVisibility() == View.VISIBLE) {
                    pressOneTime.setVisibility(View.GONE);
                }
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                estado.setText(message);
            }

            @Override
            public void onBLEConnected(FlicScanWizard wizard, String bdAddr) {
                new ReadWriteLog().writeOnLog("FLIC on ble connected", date.substring(0, 8), date.substring(8, 14), "", "", "");
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                if (pressOneTime.getVisibility() == View.VISIBLE) {
                    pressOneTime.setVisibility(View.GONE);
                }
                estado.setText(getResources().getString(R.string.bt_btn_connected));
            }

            @Override
            public void onCompleted(FlicScanWizard wizard, FlicButton btnTemp) {
                new ReadWriteLog().writeOnLog("FLIC oncompleted", date.substring(0, 8), date.substring(8, 14), "", "", "");
                if (pressOneTime.getVisibility() == View.VISIBLE) {
                    pressOneTime.setVisibility(View.GONE);
                }

                final ButtonActionService btnService = new ButtonActionImpl();

                // A positive total means this device already has a button registered, and only the
                // same button UUID is then accepted; a total of zero falls through to the
                // association lookup.
                btnService.getActionByImei(new ServiceFinishedListener() {
                    @Override
                    public void finished(Object result) {
                        JSONObject respObject;
                        try {
                            respObject = new JSONObject((String) result);
                            if (respObject.getInt("total") > 0) {
                                // Only the first row is compared; for example, a total of 2 still
                                // checks just rows[0].
                                final JSONObject row = (JSONObject) respObject.getJSONArray("rows").get(0);
                                // Matching UUID: the server's action and row id are stored along
                                // with the uuid and name before moving on to action selection.
                                if (row.getString("srb_button_uuid").equals(btnTemp.getButtonUuid())) {
                                    String action = row.getString("srb_action");
                                    String serverId = row.getString("Id");

                                    BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                    BtButtonSharedPreferenceRepository.setBtButtonActionUuid(btnTemp.getButtonUuid());
                                    BtButtonSharedPreferenceRepository.setBtButtonName(btnTemp.getName());
                                    BtButtonSharedPreferenceRepository.setBtButtonAction(action);
                                    BtButtonSharedPreferenceRepository.setBtButtonServerId(serverId);
                                    estado.setText(getResources().getString(R.string.bt_btn_success_scan));
                                    startService(new Intent(ConfigurationActivity.this, ButtonService.class));
                                    Intent intent = new Intent(ConfigurationActivity.this, SelectActionBtActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // A different button is registered for this device, so the one
                                    // just paired is forgotten and the screen closes.
                                    cleanSyncErrorButtons();
                                    Toast.makeText(ConfigurationActivity.this, "Ya tiene otro boton registrado anteriormente. Por favor, contacte al administrador.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                // No button is registered for this IMEI, so the server is asked
                                // which device, if any, the scanned button UUID is tied to.
                                btnService.getButtonAssociation(new ServiceFinishedListener() {
                                    @Override
                                    public void finished(Object associationResult) {
                                        JSONObject respuestaBuscaAsociacion = null;

                                        try {
                                            respuestaBuscaAsociacion = new JSONObject((String) associationResult);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(ConfigurationActivity.this, "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                            finish();
                                            return;
                                        }

                                        // Becomes true only when the button has no association
                                        // (total 0) or its srb_spimei equals this device's IMEI.
                                        // An empty srb_spimei or a negative total leaves it false
                                        // and rejects the pairing; for example, total 1 with
                                        // another device's srb_spimei is rejected.
                                        boolean ocultaDialog = false;

                                        if (respuestaBuscaAsociacion != null) {
                                            try {
                                                int cantidadSpIMEI = respuestaBuscaAsociacion.getInt("total");
                                                if (cantidadSpIMEI == 0) {
                                                    ocultaDialog = true;
                                                } else if (cantidadSpIMEI > 0) {
                                                    JSONObject rowSpIMEI = (JSONObject) respuestaBuscaAsociacion.getJSONArray("rows").get(0);
                                                    String spImei = rowSpIMEI.getString("srb_spimei");
                                                    if (spImei != null && !spImei.equals("")) {
                                                        ocultaDialog = spImei.equals(ToolBox.getDeviceImei(ConfigurationActivity.this));
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(ConfigurationActivity.this, "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                                finish();
                                                return;
                                            }
                                        }

                                        // Accepted pairing; unlike the IMEI-match path, no action
                                        // or server id is written here, only the flag, uuid and
                                        // name.
                                        if (ocultaDialog) {
                                            BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                            BtButtonSharedPreferenceRepository.setBtButtonActionUuid(btnTemp.getButtonUuid());
                                            BtButtonSharedPreferenceRepository.setBtButtonName(btnTemp.getName());
                                            estado.setText(getResources().getString(R.string.bt_btn_success_scan));
                                            startService(new Intent(ConfigurationActivity.this, ButtonService.class));
                                            Intent intent = new Intent(ConfigurationActivity.this, SelectActionBtActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            cleanSyncErrorButtons();
                                            Toast.makeText(ConfigurationActivity.this, "El botón ya se encuentra emparejado a otro dispositivo.", Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void error() {
                                        cleanSyncErrorButtons();
                                        Toast.makeText(ConfigurationActivity.this, "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(), btnTemp.getButtonUuid(), "");
                            }
                        } catch (Exception e) {
                            // Any failure while handling the first answer, such as a missing key,
                            // a bad cast of the result or bad JSON, ends in the same message,
                            // cleanup and close.
                            Toast.makeText(ConfigurationActivity.this, "No se pudo obtener informacion de su dispositivo. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                            cleanSyncErrorButtons();
                            finish();
                        }
                    }

                    @Override
                    public void error() {
                        Toast.makeText(ConfigurationActivity.this, "No se pudo obtener informacion de su dispositivo. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                        cleanSyncErrorButtons();
                        finish();
                    }
                }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(), ToolBox.getDeviceImei(ConfigurationActivity.this), "");
            }

            @Override
            public void onFailed(FlicScanWizard wizard, int errorCode) {
                // Unlike the server failures, this leaves the activity open on the pairing page,
                // with the error code appended to the failure message, after cleanup forgets every
                // known button.
                new ReadWriteLog().writeOnLog("FLIC onfailed " + errorCode, date.substring(0, 8), date.substring(8, 14), "", "", "");
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                String message = getResources().getString(R.string.bt_btn_failed_scan);

                estado.setText(message + " (" + errorCode + ")");
                cleanSyncErrorButtons();
            }
        });
    }

    @Override
    protected void findAndInitViews() {
        buttonNext = (AppCompatButton) findViewById(R.id.buttonSettingsNext);
        buttonCancel = (AppCompatButton) findViewById(R.id.buttonSettingsCancel);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page. setButtons hides this button on page 2, so Next never moves
                // past the last index.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service's foreground mode is stopped only when no button is configured; the
                // screen closes either way.
                if (!BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    Intent stopIntent = new Intent(ConfigurationActivity.this, ButtonService.class);
                    stopIntent.setAction(Constants.STOP_FOREGROUND_ACTION);
                    startService(stopIntent);
                }
                finish();
            }
        });
        // Page indices come from the order in getFragments: 0 terms, 1 pre-pairing, 2 pairing.
        // setButtons and onBackPressed both switch on these indices.
        List<Fragment> fragments = getFragments();
        mPager = (ViewPager) findViewById(R.id.configPager);
        mPagerAdapter = new ConfigurationPagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, whether from Next or from Back, passes through setButtons,
                // which is what starts a scan on page 2.
                setButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Swallows touch events so pages can only be changed with the buttons
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Page 2 hides Next, clears the known buttons and stored button data, and starts a new scan,
     * so returning to it after Back repeats that cleanup. Pages 0 and 1 restore Next and both
     * button labels.
     */
    private void setButtons() {
        switch (mPager.getCurrentItem()) {
            case 1:
                buttonNext.setVisibility(View.VISIBLE);
                buttonNext.setEnabled(true);
                buttonNext.setText("Siguiente");
                buttonCancel.setText("Cancelar");
                break;
            case 2:
                buttonNext.setVisibility(View.GONE);
                buttonNext.setEnabled(false);
                cleanSyncErrorButtons();
                scanNewButton();
                break;
            case 3:
                break;
            default:
                buttonNext.setVisibility(View.VISIBLE);
                buttonNext.setEnabled(true);
                buttonNext.setText("Siguiente");
                buttonCancel.setText("Cancelar");
                break;
        }

    }

    /**
     * The order of this list fixes the page indices that setButtons and onBackPressed depend on.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(TermsConfigFragment.newInstance());
        fList.add(PrePairingFragment.newInstance());
        fList.add(PairingFragment.newInstance());
        return fList;
    }

    @Override
    public void onBackPressed() {

        // Only the first page leaves the activity, with the same service stop as Cancel; any later
        // page steps back one.
        if (mPager.getCurrentItem() == 0) {
            if (!BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                Intent stopIntent = new Intent(this, ButtonService.class);
                stopIntent.setAction(Constants.STOP_FOREGROUND_ACTION);
                startService(stopIntent);
            }
            super.onBackPressed();
        } else {
            // Leaving the pairing page ends its scan; Next starts a new one.
            FlicManager.getManager().getScanWizard().cancel();
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any scan still running when the activity is destroyed.
        FlicManager.getManager().getScanWizard().cancel();
    }

    /**
     * Resets pairing to a blank state: disconnects all Flic buttons, forgets each known one, then
     * disconnects again. Failures from these library calls are only logged, so a library error
     * does not escape this method.
     */
    private void cleanSyncErrorButtons() {
        new ReadWriteLog().writeOnLog("FLIC start clean", date.substring(0, 8), date.substring(8, 14), "", "", "");
        try {
            FlicManager.getManager().disconnectAll();
        } catch (Exception e) {
            new ReadWriteLog().writeOnLog("FLIC error clean disconnectall " + e.getMessage(), date.substring(0, 8), date.substring(8, 14), "", "", "");
        }
        // Each known button is forgotten once; one that fails stays known. The stored button
        // action, flag, uuid, name and server id are cleared only inside this loop, so when no
        // button is known they keep their values.
        if (FlicManager.getManager().getKnownButtons().size() > 0) {
            for (FlicButton tempButton : FlicManager.getManager().getKnownButtons()) {
                try {
                    FlicManager.getManager().forgetButton(tempButton);
                    loading.dismiss();
                } catch (Exception e) {
                    new ReadWriteLog().writeOnLog("FLIC error clean forget " + e.getMessage(), date.substring(0, 8), date.substring(8, 14), "", "", "");
                    loading.dismiss();
                }
                BtButtonSharedPreferenceRepository.setBtButtonAction("");
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                BtButtonSharedPreferenceRepository.setBtButtonName("");
                BtButtonSharedPreferenceRepository.setBtButtonServerId("");
            }
        }
        try {
            // The second disconnect runs after the forget loop, whether or not any button was
            // known.
            FlicManager.getManager().disconnectAll();
        } catch (Exception e) {
            new ReadWriteLog().writeOnLog("FLIC error clean disconnectall " + e.getMessage(), date.substring(0, 8), date.substring(8, 14), "", "", "");
        }
    }
}
