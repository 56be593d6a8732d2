/*
 * Host that also takes named layout commands and full refresh requests.
 */
package com.lanretec.framework.ui;

public interface NamedControlHost extends ControlHost {
    
    void refreshAll();

    boolean onNamedEvent(String name, int value);
}
