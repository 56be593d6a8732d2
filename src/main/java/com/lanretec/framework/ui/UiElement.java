/*
 * Base for UI elements that register themselves with the application singleton and look up its
 * manager on each getUi call.
 */
package com.lanretec.framework.ui;

public abstract class UiElement {
    protected UiElement() {
        // Registration runs in the superclass constructor, before any subclass field initializers.
        UiApplication.getApplication().register(this);
    }
    
    protected UiManager getUi() {
        return UiApplication.getApplication().getManager();
    }
    
    public abstract int getState();
    
    public abstract void handleEvent(Object event);
    
    public abstract BaseControl getControl();
    
    public abstract void update();
    
    public void onShow() {}
    
    public void onHide() {}

    public int getFlags() {
        return 0;
    }
}
