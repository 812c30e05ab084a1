// Stand-in of the Flic button SDK (not the real library): written from this app's callers.
package io.flic.poiclib;

/**
 * FlicButtonListener with empty methods, so callers override only what they need.
 */
public abstract class FlicButtonAdapter implements FlicButtonListener {

    @Override
    public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isClickType, boolean isHoldType) {
    }

    @Override
    public void onConnect(FlicButton button) {
    }

    @Override
    public void onDisconnect(FlicButton button, int connectionStatus, boolean wasRemoved) {
    }
}
