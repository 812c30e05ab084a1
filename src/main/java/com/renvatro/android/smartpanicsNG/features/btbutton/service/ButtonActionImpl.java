/*
 * Client for the server's button-row endpoint at ip:port plus PATH. Reads go through getRows as
 * filtered GETs, and saveAction sends a JSON POST; both carry the user token and pass through
 * toRequestListener, which hands the raw response text to finished() or calls error().
 * forgetAction instead sends a Retrofit DELETE for one row and reports only a Boolean, posted to
 * the main thread. Callers must therefore expect a String or a Boolean in finished(), depending on
 * the method they called.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ButtonActionImpl implements ButtonActionService {

    /**
     * Every request URL is ip + ":" + port + PATH, optionally followed by a row id or a query.
     */
    private static final String PATH = "/rest/smartpanicbutton/";

    @Override
    public void getActionByImei(ServiceFinishedListener listener, String ip, int port, String imei, String serverId) {
        // Looks up rows by device IMEI, in the same filter shape as getButtonAssociation but on
        // another column.
        getRows(listener, ip, port, "srb_spimei", imei);
    }

    @Override
    public void getButtonAssociation(ServiceFinishedListener listener, String ip, int port, String buttonUuid, String serverId) {
        getRows(listener, ip, port, "srb_button_uuid", buttonUuid);
    }

    /**
     * Saves the action of the button for this device (the server keeps one row per button uuid).
     * finished() gets the JSON text {"success":true,"rows":[row]}.
     */
    public void saveAction(ServiceFinishedListener listener, String ip, int port, String buttonUuid, String action) {
        // The body has three keys: the button address, this device's IMEI and the action name.
        JSONObject body = new JSONObject();
        try {
            body.put("srb_button_uuid", buttonUuid);
            body.put("srb_spimei", ToolBox.getDeviceImei(RenvaTroApplication.getAppContext()));
            body.put("srb_action", action);
        } catch (JSONException e) {
            // A failed put leaves that key out, and the request is still sent with the keys that
            // were added.
            e.printStackTrace();
        }
        new HttpPostStringRequest(ip + ":" + port + PATH, "application/json", body.toString(),
                RenvaTroApplication.getAppConfigData().getAwccUserToken(), toRequestListener(listener)).execute();
    }

    /**
     * Deletes the server row serverId. finished() gets Boolean.TRUE when the server removed it,
     * Boolean.FALSE otherwise.
     */
    public void forgetAction(final ServiceFinishedListener listener, String ip, int port, String imei, String serverId) {
        ServiceGenerator.getGenericService().deleteJson(ip + ":" + port + PATH + serverId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Object body = response.body();
                // Counts as success only when the body was parsed into a Map whose "success" entry
                // is Boolean true. A null body, an HTTP error or a "success" of "true" as a string
                // all report false.
                finish(listener, body instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) body).get("success")));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network or parsing failures also end in finished(false), never in error().
                finish(listener, false);
            }
        });
    }

    /**
     * Retrofit answers on the main thread only on a Dalvik VM; the screen's listener needs it there.
     */
    private static void finish(final ServiceFinishedListener listener, final boolean success) {
        // Posting to the main looper means the listener always runs on the UI thread, where
        // screens can touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finished(success);
            }
        });
    }

    private void getRows(ServiceFinishedListener listener, String ip, int port, String property, String value) {
        // Builds a one-element JSON filter array and URL-encodes it. For example, property
        // srb_spimei with value 123 becomes the encoded form of
        // [{"property":"srb_spimei","value":"123"}].
        String filter = Uri.encode("[{\"property\":\"" + property + "\",\"value\":\"" + value + "\"}]");
        new HttpGetRequest(ip + ":" + port + PATH + "?filter=" + filter,
                RenvaTroApplication.getAppConfigData().getAwccUserToken(), toRequestListener(listener)).execute();
    }

    private HttpRequestListener toRequestListener(final ServiceFinishedListener listener) {
        return new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // The success flag decides the callback; on success the body text is passed as it
                // is, without being parsed.
                if (success) {
                    listener.finished(response);
                } else {
                    listener.error();
                }
            }

            // Progress is ignored; callers only see the final result.
            @Override
            public void onProgressUpdated(int progress) {
            }
        };
    }
}
