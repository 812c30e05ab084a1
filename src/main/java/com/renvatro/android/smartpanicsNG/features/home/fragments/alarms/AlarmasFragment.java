/*
 * Builds the home screen's grid of alarm buttons and sends each button press to the hosting
 * activity. onCreate creates the adapter and loads two touch sounds. onCreateView waits for the
 * first layout pass to read the container height; then getListButtons fills the shared list from
 * the login response, or from the stored app configuration when there is none, and setupUI picks a
 * grid shape and hands list and height to the adapter. The listener field takes the adapter's
 * callbacks: it plays press and release sounds, and on a trigger it vibrates, logs the click and
 * calls the host's OnAlarmasInteractionListener according to the button id and type.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class AlarmasFragment extends Fragment {

    private static final String TAG = AlarmasFragment.class.getSimpleName();
    /**
     * Button ids stored in each AlarmaModel and switched on in onDispararAlarmaClick;
     * getListButtons adds buttons in this same order.
     */
    public static final int ID_PANICO = 1;
    public static final int ID_FUEGO = 2;
    public static final int ID_ASISTENCIA = 3;
    public static final int ID_EN_CAMINO = 4;
    public static final int ID_ESTOY_AQUI = 5;

    /**
     * Height of the container, read on the first global layout and passed to the adapter in
     * setupUI; it stays 0 until that layout has happened.
     */
    int height;
    Context context;
    RelativeLayout relativeLayout;
    RecyclerView viewAlarmas;
    AlarmasAdapter adapter;

    /**
     * Button states stay -1 until getListButtons runs; there a value of 0 leaves the button out,
     * and any other value is kept in its AlarmaModel.
     */
    int estadoPanicoBtn = -1;
    int estadoAsistenciaBtn = -1;
    int estadoFuegoBtn = -1;
    int estadoEnCaminoBtn = -1;
    int estadoIamHereBtn =-1;
    /**
     * Created in onCreate and rebuilt in place by getListButtons; its size also decides the grid
     * shape in setupUI.
     */
    List<AlarmaModel> list;
    /**
     * When null, getListButtons falls back to the configuration flags and gives each model type 0
     * and empty phone, url and code.
     */
    private LoginResponse loginResponse;


    /**
     * Only created when onCreate has a context; released and set to null in cleanup.
     */
    private SoundPool sp;
    /**
     * Sample ids returned by SoundPool.load, used later by play.
     */
    private int soundPress = 0;
    private int soundRelease= 0;

    /*
    Para evitar reproducir sonido de touch/release cuando alguna alerta se esta cargando
     */
    private boolean blocksoundbuttons = false;


    /**
     * Adapter callbacks, handed to the adapter in onCreate; as a field initializer it already
     * exists when onCreate runs.
     */
    public AlarmasAdapter.DispararAlarmarListener listener = new AlarmasAdapter.DispararAlarmarListener() {
        @Override
        public void onDispararAlarmaClick(AlarmaModel item) {
            // Set before dispatching so touch and release sounds stay silent while the alarm
            // starts; onReleaseAlarm, onResume and onPause clear it again.
            blocksoundbuttons = true;

            switch (item.getId()) {
                case ID_PANICO:
                    vibrate();

                    new ReadWriteLog().logClickAlarm(Constants.SOS, RenvaTroApplication.getAppConfigData().getSosAlarmCode(),"");

                    // Type 1, 2 and 3 pass the item itself so the host can use its phone, URL or
                    // code; any other type, including the 0 used when there was no login response,
                    // starts the plain SOS alarm.
                    if (startAlarmListener != null) {
                        // tipo 1: llamada, 2: url, 3: alerta unica
                        switch (item.getType()){
                            case 1:
                                startAlarmListener.startCall(item);
                                break;
                            case 2:
                                startAlarmListener.startWebView(item);
                                break;
                            case 3:
                                startAlarmListener.startOneTimeAlarm(item);
                                break;
                            default:
                                startAlarmListener.startSosAlarm();
                                break;
                        }
                        break;
                    }
                    // sin listener continua con el caso de fuego

                case ID_FUEGO:
                    // Logs the configured fire button name when one is set, otherwise
                    // Constants.FIRE, always with the fire alarm code.
                    vibrate();
                    // log click fuego
                    if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")){
                        new ReadWriteLog().logClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(), RenvaTroApplication.getAppConfigData().getFireAlarmCode(),"");
                    }else {
                        new ReadWriteLog().logClickAlarm(Constants.FIRE, RenvaTroApplication.getAppConfigData().getFireAlarmCode(), "");
                    }

                    // Same type mapping as the panic case, with startFireAlarm as the default;
                    // when reached from ID_PANICO the listener is null, so this block calls
                    // nothing.
                    if (startAlarmListener != null) {
                        switch (item.getType()){
                            case 1:
                                startAlarmListener.startCall(item);
                                break;
                            case 2:
                                startAlarmListener.startWebView(item);
                                break;
                            case 3:
                                startAlarmListener.startOneTimeAlarm(item);
                                break;
                            default:
                                startAlarmListener.startFireAlarm();
                                break;
                        }

                    }
                    break;

                case ID_ASISTENCIA:
                    vibrate();
                    // si el button Asistencia tiene nombre registro con el nombre
                    if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")){
                        new ReadWriteLog().logClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(), RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(),"");
                    }else {
                        new ReadWriteLog().logClickAlarm(Constants.ASSISTANCE, RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(),"");
                    }

                    if (startAlarmListener != null) {
                        switch (item.getType()){
                            case 1:
                                startAlarmListener.startCall(item);
                                break;
                            case 2:
                                startAlarmListener.startWebView(item);
                                break;
                            case 3:
                                startAlarmListener.startOneTimeAlarm(item);
                                break;
                            default:
                                startAlarmListener.startEmergencyAlarm();
                                break;
                        }

                    }
                    break;

                // Logged under the SOS alarm code, and the item's type is not checked: this button
                // always calls startOnMyWayAlarm.
                case ID_EN_CAMINO:
                    vibrate();
                    new ReadWriteLog().logClickAlarm(Constants.SOS_TIMER, RenvaTroApplication.getAppConfigData().getSosAlarmCode(),"");

                    if (startAlarmListener != null) {
                        startAlarmListener.startOnMyWayAlarm();
                    }
                    break;

                // Does not use the host listener; it opens the compose screen directly, with the
                // localized name, a fixed alert code and a flag marking this button.
                case ID_ESTOY_AQUI:
                    vibrate();
                    Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
                    intent.putExtra("EXTRA_NAME", getString(R.string.here_i_am));
                    intent.putExtra("EXTRA_ALERT_CODE", "SPEA");
                    intent.putExtra("EXTRA_IS_ESTOY_AQUI", true);
                    startActivity(intent);
                    break;
            }
        }

        @Override
        public void onTouchAlarm(AlarmaModel item) {
            if (!blocksoundbuttons)
                if (RenvaTroApplication.getAppGlobalData().getSound() == 1)
                    sp.play(soundPress, 0.5f, 0.5f, 0, 0,  1f);
        }

        @Override
        public void onReleaseAlarm(AlarmaModel item) {
            if (!blocksoundbuttons)
                if (RenvaTroApplication.getAppGlobalData().getSound() == 1)
                    sp.play(soundRelease, 0.5f, 0.5f, 0, 0,  1f);

            snackWithCustomTiming(getView(),getString(R.string.alert_keep_btn_press), 1500);
            blocksoundbuttons = false;
        }
    };


    /**
     * Set in onAttach from the host context; every dispatch in listener checks it for null first.
     */
    OnAlarmasInteractionListener startAlarmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        list= new ArrayList<>();

        context = getContext();
        // The adapter and SoundPool are only built when a context is present; otherwise adapter
        // stays null when onCreateView attaches it.
        if (context != null) {
            adapter = new AlarmasAdapter(context, listener);
            // Two streams let the press and release sounds overlap; the last argument is the
            // sample-rate quality value.
            sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            soundPress = sp.load(context, R.raw.onpress, 1);
            soundRelease = sp.load(context, R.raw.onrelease, 1);
        }

    }

    /**
     * Releases the SoundPool; setting it to null makes a second call do nothing.
     */
    public void cleanup(){
        if (sp != null) {
            sp.release();
            sp = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.alarm_fragment,container,false);
        viewAlarmas = v.findViewById(R.id.list_alarm_frag);
        relativeLayout = v.findViewById(R.id.lay_alarm);

        ViewTreeObserver vto = relativeLayout.getViewTreeObserver();

        // Runs once, after the first layout, because the height the adapter needs is only known
        // then.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = relativeLayout.getHeight();


                // getListButtons calls getString, which needs the fragment to be attached.
                if (getContext() != null) {
                    getListButtons();
                }

                // Runs even when detached, using the list as it last stood.
                setupUI();

                // Removed after the first pass so later layouts do not rebuild the list.
                relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });


        // Attached at once; setupUI fills it after layout.
        viewAlarmas.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the block so sounds are not left off if the screen was left without a release
        // event.
        blocksoundbuttons = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        blocksoundbuttons = false;
    }

    public void getListButtons(){
        AppConfigData appConfigData = RenvaTroApplication.getAppConfigData();

        loginResponse = RenvaTroApplication.getmAppLoginResponse();

        // Seteo estado de los botones de alarma
        if (loginResponse != null){
            estadoIamHereBtn = loginResponse.getBtnEstoyAqui();

            estadoPanicoBtn = loginResponse.getBtnHomePanico();

            estadoAsistenciaBtn = loginResponse.getBtnHomeAsistencia();

            estadoFuegoBtn = loginResponse.getBtnHomeFuego();

            estadoEnCaminoBtn = loginResponse.getBtnHomeEnCamino();

        }else{
            estadoIamHereBtn = appConfigData.getBtnHomeEstoyAquiVisible();

            estadoPanicoBtn = appConfigData.getBtnHomePanicoVisible();

            estadoAsistenciaBtn = appConfigData.getBtnHomeAsistenciaVisible();

            estadoFuegoBtn = appConfigData.getBtnHomeFuegoVisible();

            estadoEnCaminoBtn = appConfigData.getBtnHomeEnCaminoVisible();
        }


        // Supplies the remote image URL for each button's model.
        UrlBtnHomeAlarm urlBtnHomeAlarm = appConfigData.getUrlBtnHomeAlarm();

        // Cleared first so repeated refreshes do not duplicate buttons.
        list.clear();

        AlarmaModel aModel;

        if (estadoPanicoBtn != 0){
            String btPanicoNombre = appConfigData.getBtnHomePanicoNombre();
            int icon;
            // An empty configured name gets the localized default in upper case with the button's
            // own icon; a configured name is kept as is with the shared edited-name icon.
            if (btPanicoNombre.equals("")){
                btPanicoNombre = getString(R.string.panic).toUpperCase();
                icon =R.drawable.alarm_panico;
            }else {
                icon =R.drawable.alarm_name_edited;
            }

            // Without a login response the model gets type 0 and empty phone, url and code, so the
            // listener takes its default branch.
            aModel = new AlarmaModel(ID_PANICO, btPanicoNombre , icon, appConfigData.getBtnHomePanicoColor(), estadoPanicoBtn, urlBtnHomeAlarm.getUrlImgBtnHomeSos(),loginResponse != null ? loginResponse.getBtnHomePanicoTipo() : 0, loginResponse != null ? loginResponse.getBtnHomePanicoTelefono() : "", loginResponse != null ? loginResponse.getBtnHomePanicoUrl() : "", loginResponse != null ? loginResponse.getCIDESOS() : "");
            list.add(aModel);
        }

        if (estadoFuegoBtn != 0){
            String btFuegoNombre = appConfigData.getBtnHomeFuegoNombre();
            int icon;
            if (btFuegoNombre.equals("")){
                btFuegoNombre = getString(R.string.fire).toUpperCase();
                icon =R.drawable.alarm_incendio;
            }else {
                icon =R.drawable.alarm_name_edited;
            }
            aModel = new AlarmaModel(ID_FUEGO, btFuegoNombre , icon, appConfigData.getBtnHomeFuegoColor(), estadoFuegoBtn, urlBtnHomeAlarm.getUrlImgBtnHomeFire(),loginResponse != null ? loginResponse.getBtnHomeFuegoTipo() : 0, loginResponse != null ? loginResponse.getBtnHomeFuegoTelefono() : "", loginResponse != null ? loginResponse.getBtnHomeFuegoUrl() : "", loginResponse != null ? loginResponse.getCIDEFIRE() : "");
            list.add(aModel);
        }

        if (estadoAsistenciaBtn != 0){
            String btnHomeAsistenciaNombre = appConfigData.getBtnHomeAsistenciaNombre();
            int icon;
            if (btnHomeAsistenciaNombre.equals("")){
                btnHomeAsistenciaNombre = getString(R.string.assistance).toUpperCase();
                icon =R.drawable.alarm_asistencia;
            }else {
                icon =R.drawable.alarm_name_edited;
            }
            aModel = new AlarmaModel(ID_ASISTENCIA, btnHomeAsistenciaNombre , icon, appConfigData.getBtnHomeAsistenciaColor(), estadoAsistenciaBtn, urlBtnHomeAlarm.getUrlImgBtnHomeAssistance(),loginResponse != null ? loginResponse.getBtnHomeAsistenciaTipo() : 0, loginResponse != null ? loginResponse.getBtnHomeAsistenciaTelefono() : "", loginResponse != null ? loginResponse.getBtnHomeAsistenciaUrl() : "", loginResponse != null ? loginResponse.getCIDEASSIST() : "");
            list.add(aModel);
        }

        if (estadoEnCaminoBtn != 0){
            String btnEnCamino = appConfigData.getBtnHomeEnCaminoNombre();
            int icon;
            if (btnEnCamino.equals("")){
                btnEnCamino = getString(R.string.on_the_go).toUpperCase();
                icon =R.drawable.alarm_en_camino;
            }else {
                icon =R.drawable.alarm_name_edited;
            }
            // Built with the shorter constructor: no type, phone, url or code, matching the
            // listener, which ignores type for this id.
            aModel = new AlarmaModel(ID_EN_CAMINO, btnEnCamino , icon, appConfigData.getBtnHomeEnCaminoColor(), estadoEnCaminoBtn, urlBtnHomeAlarm.getUrlImgBtnHomeOnMyWay());
            list.add(aModel);
        }

        if (estadoIamHereBtn != 0){
            String btnIamHere = appConfigData.getBtnHomeEstoyAquiNombre();
            // The default name is upper-cased; a configured name is used exactly as stored.
            if (btnIamHere.equals("")){
                aModel = new AlarmaModel(ID_ESTOY_AQUI,
                        getString(R.string.here_i_am).toUpperCase(),
                        R.drawable.alarm_estoy_aqui,
                        appConfigData.getBtnHomeEstoyAquiColor(),
                        estadoIamHereBtn,
                        urlBtnHomeAlarm.getUrlImgBtnHereIam());
            }else{
                aModel = new AlarmaModel(ID_ESTOY_AQUI,
                        btnIamHere,
                        R.drawable.alarm_name_edited,
                        appConfigData.getBtnHomeEstoyAquiColor(),
                        estadoIamHereBtn,
                        urlBtnHomeAlarm.getUrlImgBtnHereIam()
                );
            }

            list.add(aModel);
        }
    }

    /**
     * Rebuilds and redraws the buttons only while attached; viewAlarmas must already exist, so it
     * belongs after onCreateView.
     */
    public void refreshUI(){
        if (getContext() != null) {
            getListButtons();

            setupUI();
        }
    }

    /**
     * Picks columns from the button count: more than 3 uses two columns, otherwise one column with
     * one button per row.
     */
    public void setupUI() {

        GridLayoutManager layoutManager;

        if (list.size() > 3){
            layoutManager = new GridLayoutManager(context, 2);
        }else {
            layoutManager = new GridLayoutManager(context, 1);
        }

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // With 5 buttons the first spans both columns and the other four pair up, giving
                // rows of 1, 2 and 2; with 4 the first two each take a full row and the last two
                // share one, giving rows of 1, 1 and 2.
                switch (list.size()){
                    case 5:
                        switch (position){
                            case 0:
                                return 2;
                            default:
                                return 1;
                        }
                    case 4:
                        switch (position){
                            case 0:
                            case 1:
                                return 2;
                            default:
                                return 1;
                        }
                    default:
                        return 1;
                }

            }
        });

        viewAlarmas.setLayoutManager(layoutManager);
        // Height is set before replaceData so the adapter has it when it binds the new items.
        adapter.setHeight(height);
        adapter.replaceData(list);
    }

    /**
     * Vibrates for 500 ms using the context stored in onCreate.
     */
    public void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnAlarmasInteractionListener; otherwise attaching fails
        // with a message naming the context.
        try {
            startAlarmListener = (OnAlarmasInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAlarmasInteractionListener");
        }
    }



    /**
     * Host actions: the three methods taking an AlarmaModel serve types 1 to 3, and the
     * no-argument ones serve any other type for their button.
     */
    public interface OnAlarmasInteractionListener {
        void startFireAlarm();

        void startSosAlarm();

        void startEmergencyAlarm();

        void startOnMyWayAlarm();

        void startCall(AlarmaModel alarmaModel);

        void startWebView(AlarmaModel alarmaModel);

        void startOneTimeAlarm(AlarmaModel alarmaModel);
    }

    /**
     * Opens ShowWebViewActivity with the given URL and an extra naming where it was opened from.
     */
    private void openWebInternallly(String url) {
        Intent intent = new Intent(getActivity(), ShowWebViewActivity.class);
        intent.putExtra("from_activity", "act_my_alerts");
        intent.putExtra("EXTRA_URL", url);
        startActivity(intent);
    }

    /**
     * Opens the compose screen for a one-time alert with the given name, icon and code.
     */
    private void openOneTimeAlert(String name, String icon, String code) {
        Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
        intent.putExtra("EXTRA_NAME", name);
        intent.putExtra("EXTRA_ICON", icon);
        intent.putExtra("EXTRA_ALERT_CODE", code);
        startActivity(intent);
    }

    /**
     * An indefinite snackbar dismissed by a delayed Runnable allows any display length in
     * milliseconds, not only the fixed Snackbar durations; the Handler posts to the calling
     * thread's looper.
     */
    public void snackWithCustomTiming(final View view, String text, int millis){
        final Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                snackbar.dismiss();
            }
        };

        handler.postDelayed(r, millis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
    }
}
