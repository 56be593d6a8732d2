/*
 * Base handler in which every callback does nothing and every boolean query returns false, so a
 * subclass overrides just the events it needs.
 */
package com.lanretec.framework.ui.layout;

public abstract class InputHandler {
    public void reset() {

    }

    public boolean onPress(int keyChar, int key) {
        return false;
    }

    public boolean onTouch(int eventType, int x, int y) {
        return false;
    }

    public boolean onCommand(String command, int stage) {
        return false;
    }

    public void onRelease() {

    }

    public void setActive(boolean active) {

    }

    public void onOffset(int deltaX, int deltaY) {

    }

    public void onCancel() {

    }

    public boolean isBusy() {
        return false;
    }

    public void onEnd() {

    }

    public void onUpdate() {

    }

    public void onStart() {

    }

    public boolean canMove() {
        return false;
    }

    public boolean canScroll() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * Defaults to isEnabled, so overriding isEnabled alone also changes what isActive reports.
     */
    public boolean isActive() {
        return isEnabled();
    }
}
