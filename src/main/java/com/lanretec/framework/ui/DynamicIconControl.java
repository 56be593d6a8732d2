package com.lanretec.framework.ui;

public abstract class DynamicIconControl extends BaseControl {
    /**
     * Kind name for dynamic icons.
     */
    private static String iconKind = "dyn_icon";
    
    /**
     * Instantiate a dynamic icon control without host or context
     */
    protected DynamicIconControl() {
        // No host or context; sendEvent, getItems, refresh and commit would fail on the null host.
        super(null, null);
    }
}
