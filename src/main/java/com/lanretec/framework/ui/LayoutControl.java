/*
 * A control whose content is a layout loaded by name from GestureDisplay's layout folders.
 * reloadLayout loads again only when the folder array reference has changed, installs a
 * LayoutControlListener that sends input to the host, and calls the subclass's onLayoutReloaded
 * hook when the layout it replaces was enabled.
 */
package com.lanretec.framework.ui;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.util.FormatException;

import java.io.IOException;

public abstract class LayoutControl extends BaseControl {
    private String layoutName;
    LayoutContainerItem layoutRoot;
    String[] layoutFolders;
    
    /**
     * One listener per control; it is attached again to each newly loaded root.
     */
    private InputHandler layoutListener = new LayoutControlListener(this);
    
    public LayoutControl(String title, String name, NamedControlHost host, UiManager owner) {
        super(host, owner);
        setTitle(title);
        this.layoutName = name;
    }

    public LayoutContainerItem getLayoutRoot() {
        return this.layoutRoot;
    }
    
    public void reloadLayout() {
        // Compares references, so only a new folder array from GestureDisplay forces a reload.
        if (layoutFolders != GestureDisplay.instance().getLayoutFolders()) {
            // Taken before the load replaces layoutRoot, so it reflects the old layout; the value
            // is false when there was none.
            boolean wasEnabled = layoutRoot != null? layoutRoot.isEnabled(): false;
            try {
                layoutRoot = LayoutItem.load("ControlLayout", layoutName);
                // Recorded only after a load succeeds, so a failed load is tried again next time.
                layoutFolders = GestureDisplay.instance().getLayoutFolders();
            } catch (FormatException e) {
                Logger.getInstance().log("Error parsing layout " + layoutName);
                e.printStackTrace();
            } catch (IOException e) {
                Logger.getInstance().log("Error opening layout file " + layoutName);
                e.printStackTrace();
            }
            // After a failed load layoutRoot keeps its previous value, so the method only returns
            // here when no layout was ever loaded.
            if (layoutRoot == null) {
                return;
            }
            layoutRoot.setInputHandler(layoutListener);
            // The first load, or a reload after a disabled layout, does not call the hook.
            if (wasEnabled) {
                onLayoutReloaded();
            }
        }
    }

    protected abstract void onLayoutReloaded();
}
