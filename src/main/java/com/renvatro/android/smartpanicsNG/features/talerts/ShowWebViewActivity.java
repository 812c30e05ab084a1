package com.renvatro.android.smartpanicsNG.features.talerts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class ShowWebViewActivity extends MyBaseActivity {

    private static final String TAG = ShowWebViewActivity.class.getSimpleName();
    private Button mBtnCloseWebView;

    private String mURL;
    private String mLaunchUrl;
    private String fromAct;
    /**
     * Set true only by the GPS dialog's settings button; onResume then relaunches the URL once and
     * clears it again.
     */
    private Boolean onResumeUrl = false;

    private RelativeLayout mLayWeb;
    private WebView mWebView;

    /**
     * Receives the fix requested in launchUrl and fills the coordinate placeholders of mLaunchUrl,
     * which launchUrl stores before asking for location.
     */
    CurrentLocationHelper.MyLocationCallback callbackTime = new CurrentLocationHelper.MyLocationCallback() {
        @Override
        public void onLocationResult(Location location) {
            new ReadWriteLog().writeOnLog("TrackingService triggered by time");
            // For example, a fix at latitude -34.6 turns "lat={latitud}" into "lat=-34.6";
            // longitude is filled the same way.
            String url = mLaunchUrl.replace("{latitud}", String.valueOf(location.getLatitude())).replace("{longitud}", String.valueOf(location.getLongitude()));
            new ReadWriteLog().writeOnLog("OPEN URL: " + url);
            mWebView.loadUrl(url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_view);
        Log.d(TAG, "onCreate");
        // Default title key; findAndInitViews replaces it when a from_activity extra is present.
        fromAct = "act_my_alerts";
        if (getIntent().getExtras() != null) {
            mURL = getIntent().getExtras().getString("EXTRA_URL");
        }
        // Also performs the first page load, so mURL has to be read from the extras before this
        // call.
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void onResume() {
        if (onResumeUrl) {
            // Rebuilds from mURL rather than from mLaunchUrl, so the placeholders are filled again
            // and a fresh timestamp parameter is appended; true is passed when mURL has no "?"
            // yet.
            launchUrl(mURL + Util.getTimeStampParam(!mURL.contains("?")));
            onResumeUrl = false;
        }
        super.onResume();
    }

    private void findAndInitViews() {
        mBtnCloseWebView = (Button) findViewById(R.id.fra_alerts_btn_close_webview);
        mLayWeb = (RelativeLayout) findViewById(R.id.fra_alerts_view_web);
        mWebView = (WebView) findViewById(R.id.fra_alerts_webview);
        TextView textTitle = (TextView) findViewById(R.id.act_event_estaqui_txt_title);

        mBtnCloseWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button follows the same path as the system back action.
                onBackPressed();
            }
        });

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.setWebViewClient(new MyAppWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // Uses a hardware layer on KitKat and newer, and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //Set title depending from incoming activity
        if (getIntent().hasExtra("from_activity")) {
            fromAct = getIntent().getStringExtra("from_activity");
            // Titles for polls and alarms are fixed strings; any other caller gets the configured
            // extras-button name, or the generic alerts string when that name is null or empty.
            if (fromAct.equals("act_polls") || fromAct.equals("act_notification_poll")) {
                textTitle.setText(getString(R.string.encuestas).toUpperCase());
            } else if (fromAct.equals("act_my_alarms")) {
                textTitle.setText(getString(R.string.my_alarms).toUpperCase());
            } else if (RenvaTroApplication.getAppConfigData().getBtnExtrasNombre() == null || RenvaTroApplication.getAppConfigData().getBtnExtrasNombre().isEmpty()) {
                textTitle.setText(getString(R.string.alerts).toUpperCase());
            } else {
                textTitle.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre());
            }
        } else {
            // Without the extra, the configured name is used in upper case, with no fallback
            // string.
            textTitle.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre().toUpperCase());
        }

        launchUrl(mURL + Util.getTimeStampParam(!mURL.contains("?")));
    }

    /**
     * Replaces placeholders in a fixed order: the device id first, then account, name and token,
     * which are filled only when a login response is stored; otherwise those placeholders stay in
     * the URL as literal text.
     */
    private void launchUrl(String url) {
        boolean openUrl = true;
        LoginResponse loginResponse = ParametersSharedPreferenceRepository.getLoginResponse();
        if (url.contains("{imei}"))
            url = url.replace("{imei}", ToolBox.getDeviceImei(this));
        if (url.contains("{iduenta}") && loginResponse != null)
            url = url.replace("{iduenta}", String.valueOf(loginResponse.getSmartPanic().getIdcuenta()));
        if (url.contains("{username}") && loginResponse != null)
            url = url.replace("{username}", loginResponse.getSmartPanic().getNombre());
        if (url.contains("{token}") && loginResponse != null)
            url = url.replace("{token}", loginResponse.getSmartPanic().getAwccusertoken());
        // Both placeholders are required; a URL with only one of them is loaded at once with it
        // left unchanged.
        if (url.contains("{latitud}") && url.contains("{longitud}")) {
            // The URL is loaded later, from the location callback or the GPS dialog
            openUrl = false;
            mLaunchUrl = url;
            CurrentLocationHelper currentLocationHelper = new CurrentLocationHelper(this, 30000L, false, callbackTime);
            // With GPS on, a toast is shown and updates are started; the page is loaded later by
            // callbackTime.
            if (currentLocationHelper.isGPSEnabled()) {
                Toast.makeText(this, R.string.getting_location_android, Toast.LENGTH_LONG).show();
                currentLocationHelper.checkPermissionsAndStartLocationUpdates();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getText(R.string.title_gps));
                alertDialog.setMessage(getText(R.string.message_gps));
                alertDialog.setPositiveButton(getText(R.string.configuration_gps_android), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Marks that onResume should relaunch the URL when the user comes back
                        // from location settings.
                        onResumeUrl = true;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

                alertDialog.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling loads the page without coordinates, so
                        // "lat={latitud}&lon={longitud}" becomes "lat=&lon=".
                        mWebView.loadUrl(mLaunchUrl.replace("{latitud}", "").replace("{longitud}", ""));
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
        // False whenever the location path was taken, because that path loads the page itself.
        if(openUrl){
            new ReadWriteLog().writeOnLog("OPEN URL: " + url);
            mWebView.loadUrl(url);
        }
    }

    private boolean checkUrl(String url) {
        if (url.contains("share://")) {
            shareUrl(url.replaceAll("share://", ""));
            return true;
        }
        return false;
    }

    // SHARE URL
    @SuppressWarnings("ConstantConditions")
    private void shareUrl(String msg) {
        // Sends the text as plain text through a chooser titled with the app name.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, msg);
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, getString(R.string.app_name)));
    }

    /**
     * Both overloads route to checkUrl; the String form is called on older platform versions and
     * the request form on newer ones.
     */
    public class MyAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return checkUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return checkUrl(request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ShowWebViewActivity.this);
            String message = getString(R.string.ssl_error);
            // Starts from the generic message; the four listed primary errors get specific text,
            // and any other code keeps the generic one.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.ssl_untrusted);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getString(R.string.ssl_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.ssl_id_mismatch);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.ssl_not_yet_valid);
                    break;
            }
            // The page is not loaded over a connection whose certificate failed: the dialog only tells why
            builder.setTitle(getString(R.string.ssl_error));
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Whichever button is pressed, the handler is cancelled; the choice only
                    // closes the dialog.
                    sslHandler.cancel();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sslHandler.cancel();
                }
            });
            builder.create().show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Defers to the default handling with no extra steps.
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Defers to the default handling with no extra steps.
            super.onPageFinished(view, url);
        }
    }
}
