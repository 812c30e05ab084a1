// Stand-in of the Flic button SDK (not the real library): written from this app's callers.
package io.flic.poiclib;

/**
 * Receives the events of a FlicButton.
 */
public interface FlicButtonListener {

    void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isClickType, boolean isHoldType);

    void onConnect(FlicButton button);

    void onDisconnect(FlicButton button, int connectionStatus, boolean wasRemoved);
}
