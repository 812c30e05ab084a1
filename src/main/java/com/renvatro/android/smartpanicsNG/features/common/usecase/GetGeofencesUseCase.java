/*
 * Fetches this device's geofences from the configured server and, when they differ from the stored
 * ones or the first-config geofence flag is set, stores them and registers them through
 * GeofenceHelper. getGeofences builds the URL from the application's server data and starts an
 * HttpGetRequest. Its callback does all parsing, storage and reporting, ending in onSuccess(3) or
 * onError on the listener held in mListener. cancel stops whichever request was started last,
 * since each call to getGeofences replaces both fields.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import android.net.Uri;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGeofencesUseCase {

    private HttpGetRequest mHttpGetRequest;
    /**
     * The callback reads this field rather than its parameter, so if getGeofences is called again
     * while a request is pending, the earlier request's result goes to the newer listener.
     */
    private NetworkResponseListener mListener;

    public void getGeofences(final NetworkResponseListener listener) {
        mListener = listener;
        final String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        final String ip = RenvaTroApplication.getAppServerData().getIp();
        final String imei = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
        final String timeStamp = Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        final ReadWriteLog log = new ReadWriteLog();
        // The filter is a one-element JSON array matching property Imei to this device's value.
        // Uri.encode keeps its quotes and brackets intact inside the query. The timestamp
        // parameter is appended with no separator added here.
        String url = ip + ":" + port + "/rest/smarttrackgeofense/?limit=1000&filter=" + Uri.encode("[{\"property\":\"Imei\",\"value\":\"" + imei + "\"}]") + timeStamp;

        mHttpGetRequest = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean isSuccess, String response) {
                // Rows whose parseJson returns false are dropped rather than failing the whole
                // call, so five rows with one rejected leave four geofences.
                ArrayList<Geocerca> remoteGeofences = new ArrayList<>();
                if (isSuccess) {
                    // A body that can't be read is an error: the stored geofences stay as they are.
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            Geocerca tempGeocerca = new Geocerca();
                            if (tempGeocerca.parseJson(array.getJSONObject(i))) {
                                remoteGeofences.add(tempGeocerca);
                            }
                        }
                    } catch (Exception e) {
                        log.writeLogAndDebug("Geofence: Error - Getting remote geofences: " + e.getMessage());
                        e.printStackTrace();
                        if (mListener != null)
                            mListener.onError();
                        return;
                    }
                    log.writeLogAndDebug("Geofence: OK - Getting remote geofences:" + "  " + remoteGeofences.size());

                    // Stored geofences are replaced only when the helper reports a difference or
                    // the first-config flag is set. The flag is read here but not cleared.
                    if (GeofenceHelper.shouldReconfigureGeofences(RenvaTroApplication.getAppContext().getGeocercas(), remoteGeofences)
                            || FirstConfigSharedPreferenceRepository.isFirstConfigGeofence()) {
                        // The list is stored first and then read back from the app context, so
                        // registration works on the same list that was saved.
                        RenvaTroApplication.getAppContext().setGeocercas(remoteGeofences);
                        new GeofenceHelper(RenvaTroApplication.getAppContext())
                                .crearGeocercas(RenvaTroApplication.getAppContext().getGeocercas());
                    } else {
                        log.writeLogAndDebug("Geofence: Remote geofences are already storaged: " +
                                RenvaTroApplication.getAppContext().getGeocercas().size());
                    }
                    // Success is reported whether or not the geofences were replaced.
                    if (mListener != null)
                        mListener.onSuccess(3);
                } else {
                    if (mListener != null)
                        mListener.onError();
                    log.writeLogAndDebug("Geofence: Error - Getting remote geofences");
                }

            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });

        mHttpGetRequest.execute();
    }


    public void cancel() {
        if (mHttpGetRequest != null) {
            mHttpGetRequest.cancel();
        }
    }
}
