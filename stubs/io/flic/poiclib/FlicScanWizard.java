// Stand-in of the Flic button SDK (not the real library): written from this app's callers.
package io.flic.poiclib;

import android.os.Handler;
import android.os.Looper;

/**
 * Scans for the button placed in range (FlicManager.placeButtonInRange) and reports on the main
 * looper.
 */
public class FlicScanWizard {

    /** onFailed code when no button is in range. */
    public static final int ERROR_NO_BUTTON_FOUND = 1;

    public interface Callback {
        void onDiscovered(FlicScanWizard wizard, String bdAddr, int rssi, boolean isPrivateMode, int btnType);

        void onBLEConnected(FlicScanWizard wizard, String bdAddr);

        void onCompleted(FlicScanWizard wizard, FlicButton button);

        void onFailed(FlicScanWizard wizard, int errorCode);
    }

    private final FlicManager manager;
    private Handler handler;

    FlicScanWizard(FlicManager manager) {
        this.manager = manager;
    }

    /** As on the device the steps come apart: found at once, connected 1 s later, paired 1 s after. */
    public void start(final Callback callback) {
        final FlicButton button = FlicManager.takeButtonInRange();
        handler = new Handler(Looper.getMainLooper());
        if (button == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(FlicScanWizard.this, ERROR_NO_BUTTON_FOUND);
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDiscovered(FlicScanWizard.this, button.getBdAddr(), -50, false, 0);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onBLEConnected(FlicScanWizard.this, button.getBdAddr());
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.addKnownButton(button);
                button.connect();
                callback.onCompleted(FlicScanWizard.this, button);
            }
        }, 2000);
    }

    /** Stops a running scan: none of its remaining steps is reported. */
    public void cancel() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
