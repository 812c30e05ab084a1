// Stand-in of the Flic button SDK (not the real library): written from this app's callers.
package io.flic.poiclib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A button kept in memory. hold() and click() are the device side: they press the button.
 */
public class FlicButton {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final String uuid, name, bdAddr;
    private int state = STATE_DISCONNECTED;
    private final List<FlicButtonListener> listeners = new CopyOnWriteArrayList<>();

    FlicButton(String uuid, String name, String bdAddr) {
        this.uuid = uuid;
        this.name = name;
        this.bdAddr = bdAddr;
    }

    public String getButtonUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getBdAddr() {
        return bdAddr;
    }

    public int getConnectionState() {
        return state;
    }

    public void addEventListener(FlicButtonListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeEventListener(FlicButtonListener listener) {
        listeners.remove(listener);
    }

    public void connect() {
        state = STATE_CONNECTED;
        for (FlicButtonListener l : listeners) l.onConnect(this);
    }

    void disconnect(boolean removed) {
        state = STATE_DISCONNECTED;
        for (FlicButtonListener l : listeners) l.onDisconnect(this, 0, removed);
    }

    public void setLED(int a, int b, int c, int d) {
        Log.d("FlicButton", "LED " + a + "," + b + "," + c + "," + d + " on " + bdAddr);
    }

    /** Device side: the button is held down. */
    public void hold() {
        for (FlicButtonListener l : listeners) l.onButtonClickOrHold(this, false, 0, false, true);
    }

    /** Device side: the button is clicked. */
    public void click() {
        for (FlicButtonListener l : listeners) l.onButtonClickOrHold(this, false, 0, true, false);
    }
}
