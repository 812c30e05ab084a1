/*
 * Logs the device in through LoginServiceImpl and applies the returned Login to application state.
 * For an unallocated account it deletes geofences, clears app data and shows a dialog that cannot
 * be dismissed except by its accept button, which sends a broadcast. Otherwise it saves
 * parameters, home and alarm configuration, server and account data, AWCC user id and token,
 * tracking and group settings, and the agreement. It then refreshes the widget, starts downloading
 * three images and reports onSuccess(4). The context must be able to show a dialog and must
 * implement ImageDownloadAsyncTaskListener, because it is cast to that type.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Login;
import com.renvatro.android.smartpanicsNG.domain.SPImage;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.service.LoginService;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.service.impl.LoginServiceImpl;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTask;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

public class TryLoginUseCase {

    Context mContext;
    NetworkResponseListener mListener;
    /**
     * Holds the service from the latest tryLogin so cancel can reach it.
     */
    LoginService mLoginService;

    public TryLoginUseCase(Context context, NetworkResponseListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * A new service is created on every call, so cancel only affects the most recent attempt.
     */
    public void tryLogin() {
        mLoginService = new LoginServiceImpl();
        mLoginService.login(new ServiceFinishedListener() {

            @Override
            public void error() {
                // The listener is called here and at the end of finished with no null check, so a
                // null listener throws.
                mListener.onError();
                ReadWriteLog readLog = new ReadWriteLog();
                readLog.writeOnLog("Unable to connect to the server, contact your provider.");
            }

            @Override
            public void finished(Object result) {
                Login login = (Login) result;
                // A null result is only logged; the listener gets neither onSuccess nor onError.
                if (login == null) {
                    ReadWriteLog readLog = new ReadWriteLog();
                    readLog.writeOnLog("Unallocated account, contact your provider.");
                } else {
                    // Unallocated accounts also return without calling the listener; the broadcast
                    // is sent only when the user taps accept.
                    if (login.isUnallocatedAccount()) {
                        GeofenceHelper mGeoHelper = new GeofenceHelper(mContext);
                        // Geofences are removed before the app data is cleared.
                        mGeoHelper.borrarGeocercas();
                        RenvaTroApplication.getAppContext().clearData();
                        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
                        ad.setMessage(R.string.nak_message);
                        ad.setCancelable(false)
                                .setPositiveButton(R.string.accept,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent nakBroadcast = new Intent("com.renvatro.android.barrioseguro.NAK_BROADCAST");
                                                mContext.sendBroadcast(nakBroadcast);
                                            }
                                        });

                        try {
                            AlertDialog alert = ad.create();
                            alert.setCanceledOnTouchOutside(false);
                            // A failure to show the dialog, for example when the context cannot
                            // host a window, is caught and printed, and the method still returns.
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    ParametersSharedPreferenceRepository.setModoVecinal(login.getModoVecinal());
                    ParametersSharedPreferenceRepository.setBtnExtras(login.getBtnExtras());
                    ParametersSharedPreferenceRepository.setBtnEncuestas(login.getBtnEncuestas());

                    // Alerts are also passed to setIpReaderConfiguration below.
                    RenvaTroApplication.getAppConfigData().setAlerts(login.getAlerts());

                    // Extra buttons are checked only when the flag is exactly 1.
                    if (login.getBtnExtras() == 1) {
                        RenvaTroApplication.getAppContext().checkUpdateExtraButtons();
                    }

                    RenvaTroApplication.getAppContext().setHomeConfiguration(login.getHomeConfiguration().getSosButtonVisible(),
                            login.getHomeConfiguration().getFireButtonVisible(), login.getHomeConfiguration().getEmergencyButtonVisible(),
                            login.getHomeConfiguration().getOnMyWayButtonVisible(), login.getHomeConfiguration().getiAmHereButtonVisible());

                    RenvaTroApplication.getAppContext().setIpReaderConfiguration(login.getIp(), login.getPuerto(), login.getSmsTel(),
                            login.getCallTel(), login.getEmail(), login.getSosAlarmCode(),
                            login.getSosCancelAlarmCode(), login.getAssistanceAlarmCode(), login.getAssistanceCancelAlarmCode(),
                            login.getFireAlarmCode(), login.getFireCancelAlarmCode(), login.getTestAlarmCode(), login.getBtnFire(),
                            login.getBtnAssistance(), login.getSosDelayedTimerStartCode(), login.getSosDelayedTimerCancelCode(),
                            login.getSosDelayedRestorationCode(), login.getSosDelayedCode(), login.getSosDelayedTimerNowCode(),
                            login.getSosDelayedTimerMinCode(), login.getAccountId(), login.getGrupoId(), login.getEnvioAudioAuto(),
                            login.getEnvioVideoAuto(), login.getAlerts());

                    // Saves the current server IP and port, not the IP and port carried in the
                    // login, together with the account name and phone.
                    RenvaTroApplication.getAppContext().setIpPort(RenvaTroApplication.getAppServerData().getIp(),
                            String.valueOf(RenvaTroApplication.getAppServerData().getPort()), login.getAccountName(), login.getAccountPhone());

                    RenvaTroApplication.getAppContext().setAwccUserId(login.getAwccUserId());
                    // GetModulesUseCase checks this app-context token and skips its request when
                    // it is empty.
                    RenvaTroApplication.getAppContext().setAwccUserToken(login.getAwccUserToken());

                    TrackingSharedPreferenceRepository.setTrackingEnabled(login.getTrackingEnabled());
                    TrackingSharedPreferenceRepository.setTrackingDistance(login.getTrackingDistance());
                    TrackingSharedPreferenceRepository.setTrackingTime(login.getTrackingTime());
                    TrackingSharedPreferenceRepository.setTrackingSpeed(login.getTrackingSpeed());
                    TrackingSharedPreferenceRepository.setTrackingBattery(login.isTrackingBattery());

                    // Only value 2 starts the location report service; any other value, such as 0
                    // or 1, stops it.
                    if (login.getTrackingEnabled() == 2) {
                        RenvaTroApplication.getAppContext().startGeoLocationReportService();
                    } else {
                        RenvaTroApplication.getAppContext().stopGeoLocationReportService();
                    }

                    GroupConfigSharedPreferenceRepository.setConfigureGroupEnabled(login.getConfigureGroupEnabled());
                    GroupConfigSharedPreferenceRepository.setConfigureGroupLimit(login.getConfigureGroupLimit());

                    // commit writes synchronously, so the agreement is saved before the widget
                    // refresh.
                    SharedPreferences mSharedAgreement = mContext.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mSharedAgreement.edit();
                    mEditor.putString("AGREEMENT", login.getAgreement());
                    mEditor.commit();

                    // Runs after the commit above, so the widget sees the saved agreement.
                    RenvaTroApplication.getAppContext().refreshWidget();

                    /****************************************INFORMACION DE IMAGENES******************************************/
                    ParametersSharedPreferenceRepository.setImageBaseURL(login.getImage().trim());

                    // The old background URL is not passed through ToolBox.setDPI and takes 0 as
                    // the last argument, while the other two use setDPI and 1.
                    SPImage listadoImagenOld = new SPImage("", AppParams.PATH_IMAGE_BACKGROUND_OLD,
                            login.getImage().trim() + AppParams.URL_IMAGE_BACKGROUND_OLD, 0);
                    SPImage listadoImagenNew = new SPImage("", AppParams.PATH_IMAGE_BACKGROUND,
                            login.getImage().trim() + ToolBox.setDPI(AppParams.URL_IMAGE_BACKGROUND), 1);
                    SPImage listadoImagenLogo = new SPImage("", AppParams.PATH_IMAGE_LOGO,
                            login.getImage().trim() + ToolBox.setDPI(AppParams.URL_IMAGE_LOGO), 1);

                    // On API 12 and lower, plain execute is used. Later versions run the three
                    // downloads on the shared thread pool instead of the default serial executor.
                    if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        // The cast runs after all settings are saved, so a context without the
                        // listener interface throws before onSuccess is reached.
                        new ImageDownloadAsyncTask((ImageDownloadAsyncTaskListener)mContext).
                                execute(listadoImagenOld, listadoImagenNew, listadoImagenLogo);
                    }  else {
                        new ImageDownloadAsyncTask((ImageDownloadAsyncTaskListener)mContext).
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        listadoImagenOld, listadoImagenNew, listadoImagenLogo);
                    }

                    ReadWriteLog readLog = new ReadWriteLog();
                    readLog.writeOnLog("Try connection success.");
                    // Success is reported once the downloads have started, not when they finish.
                    mListener.onSuccess(4);
                }
            }

        }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(),
                RenvaTroApplication.getAppServerData().getPhone(), ToolBox.getDeviceImei(mContext), Build.MODEL,
                Build.MANUFACTURER, Build.VERSION.RELEASE, RenvaTroApplication.getDeviceSystem(),
                RenvaTroApplication.getAppServerData().getName(), "", "");
    }


    /**
     * Does nothing if tryLogin has not been called.
     */
    public void cancel() {
        if (mLoginService != null)
            mLoginService.cancel();
    }
}
