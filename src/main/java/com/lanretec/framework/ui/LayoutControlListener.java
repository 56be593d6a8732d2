/*
 * Sends layout input to the owning control's host. It also handles the end of layout processing,
 * either by reloading when the folders changed or by refreshing the host.
 */
package com.lanretec.framework.ui;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.InputHandler;

class LayoutControlListener extends InputHandler {
    final LayoutControl owner;
    
    LayoutControlListener(LayoutControl owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onPress(int type, int clicks) {
        return owner.getHost().onKeyPress(type, clicks);
    }
    
    @Override
    public boolean onTouch(int type, int x, int y) {
        return owner.getHost().onPointerEvent(type, x, y);
    }
    
    @Override
    public boolean onCommand(String key, int value) {
        // The cast holds because LayoutControl's constructor only accepts a NamedControlHost.
        return ((NamedControlHost)owner.getHost()).onNamedEvent(key, value);
    }
    
    @Override
    public void onEnd() {
        // The layout folders changed after the layout loaded; reload instead of refreshing.
        if (owner.layoutFolders != GestureDisplay.instance().getLayoutFolders()) {
            Logger.getInstance().log("Layout path changed but layout was switched too late (this is a bug)");
            owner.reloadLayout();
        } else {
            ((NamedControlHost)owner.getHost()).refreshAll();
            // Reapplies the root's current offset to an active input state after the refresh.
            if (owner.layoutRoot.getInputState().isActive()) {
                owner.layoutRoot.getInputState().onOffset(owner.layoutRoot.getOffsetX(), owner.layoutRoot.getOffsetY());
            }
        }
        // Runs in both branches, after the reload or the refresh.
        super.onEnd();
    }
}
