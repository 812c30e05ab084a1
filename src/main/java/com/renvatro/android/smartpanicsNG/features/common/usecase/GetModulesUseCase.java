/*
 * Asks the server which modules the logged-in user has and saves three 1/0 flags in
 * ModulesSharedPreferenceRepository: AWCC, video and moviles. When the app context holds an empty
 * token, execute does nothing and never calls the listener. Otherwise an HttpGetRequest's callback
 * parses the body with Gson as a list of Module, clears the flags, then sets each flag whose
 * module is listed and available. The result is reported as onSuccess(1) or onError. cancel stops
 * the last request started.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Module;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.List;

public class GetModulesUseCase {

    private HttpGetRequest mHttpGetRequest;
    private NetworkResponseListener mListener;

    public void execute(final NetworkResponseListener listener) {
        mListener = listener;
        // The emptiness check reads the token from the app context, while the request below sends
        // the token from the app config data.
        if (!RenvaTroApplication.getAppContext().getAwccUserToken().equals("")) {
            String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port;
            // Passes true to getTimeStampParam, where the geofence request passes false.
            url += "/Rest/Security/Modules" + Util.getTimeStampParam(true);
            String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

            mHttpGetRequest = new HttpGetRequest(url, token, new HttpRequestListener() {
                @Override
                public void onRequestFinished(boolean isSuccess, String response) {
                    if (isSuccess) {
                        try {
                            // The anonymous TypeToken subclass keeps the generic List<Module>
                            // type, which a plain List.class would lose to erasure, so Gson builds
                            // Module objects.
                            Type type = new TypeToken<List<Module>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<Module> modules = gson.fromJson(response, type);

                            // Flags are cleared before the loop, so a module missing from the
                            // response ends disabled. For example, a response with only an
                            // available Video entry leaves AWCC 0, video 1 and moviles 0.
                            ModulesSharedPreferenceRepository.setAwccEnabled(0);
                            ModulesSharedPreferenceRepository.setVideoModuleEnabled(0);
                            ModulesSharedPreferenceRepository.setMovilesModuleEnabled(0);

                            // A null list or a module with a null key reference throws here. The
                            // catch below then leaves all three flags at 0 and reports the error.
                            for (Module mod : modules) {
                                // Key matching uses exact, case-sensitive equals.
                                if (mod.getKeyReference().equals("AWCC") && mod.getAvailable()) {
                                    ModulesSharedPreferenceRepository.setAwccEnabled(1);
                                }
                                if (mod.getKeyReference().equals("Video") && mod.getAvailable()) {
                                    ModulesSharedPreferenceRepository.setVideoModuleEnabled(1);
                                }
                                // Either TrackGuard key being available turns on the same moviles
                                // flag.
                                if ((mod.getKeyReference().equals("TrackGuard") && mod.getAvailable()) ||
                                        (mod.getKeyReference().equals("TrackGuardMonitoreo") && mod.getAvailable())) {
                                    ModulesSharedPreferenceRepository.setMovilesModuleEnabled(1);
                                }
                            }

                            if (mListener != null) {
                                // Code 1 here; the geofence use case reports 3 and login reports
                                // 4.
                                mListener.onSuccess(1);
                            }
                        } catch (Exception e) {
                            // On any parse failure all flags are cleared and the error is reported.
                            ModulesSharedPreferenceRepository.setAwccEnabled(0);
                            ModulesSharedPreferenceRepository.setVideoModuleEnabled(0);
                            ModulesSharedPreferenceRepository.setMovilesModuleEnabled(0);
                            e.printStackTrace();
                            if (mListener != null) {
                                mListener.onError();
                            }
                        }

                    } else {
                        // A failed request leaves the stored flags as they were, unlike a parse
                        // failure, which clears them.
                        if (mListener != null) {
                            mListener.onError();
                        }
                    }
                }

                @Override
                public void onProgressUpdated(int progress) {

                }
            });

            mHttpGetRequest.execute();
        }
    }


    public void cancel() {
        if (mHttpGetRequest != null) {
            mHttpGetRequest.cancel();
        }
    }
}
