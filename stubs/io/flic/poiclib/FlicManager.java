// Stand-in of the Flic button SDK (not the real library): written from this app's callers.
package io.flic.poiclib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the known buttons in memory. placeButtonInRange is the device side: the next scan
 * completes with that button.
 */
public class FlicManager {

    private static FlicManager manager;
    private static FlicButton buttonInRange;
    private final List<FlicButton> knownButtons = new ArrayList<>();
    private final FlicScanWizard scanWizard = new FlicScanWizard(this);

    public static synchronized void init(Context context, String appId, String secret) {
        if (manager == null) manager = new FlicManager();
    }

    public static synchronized FlicManager getManager() {
        if (manager == null) manager = new FlicManager();
        return manager;
    }

    /** Device side: puts a button in range for the next scan and returns it. */
    public static synchronized FlicButton placeButtonInRange(String uuid, String name, String bdAddr) {
        buttonInRange = new FlicButton(uuid, name, bdAddr);
        return buttonInRange;
    }

    static synchronized FlicButton takeButtonInRange() {
        FlicButton b = buttonInRange;
        buttonInRange = null;
        return b;
    }

    public synchronized List<FlicButton> getKnownButtons() {
        return new ArrayList<>(knownButtons);
    }

    synchronized void addKnownButton(FlicButton button) {
        if (!knownButtons.contains(button)) knownButtons.add(button);
    }

    public void forgetButton(FlicButton button) {
        synchronized (this) {
            knownButtons.remove(button);
        }
        button.disconnect(true);
    }

    public void disconnectAll() {
        for (FlicButton b : getKnownButtons()) b.disconnect(false);
    }

    public FlicScanWizard getScanWizard() {
        return scanWizard;
    }
}
