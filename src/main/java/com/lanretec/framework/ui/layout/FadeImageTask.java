package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class FadeImageTask implements ValueListener {
    final LayoutImageViewItem owner;
    FadeImageTask(LayoutImageViewItem owner) {
        this.owner = owner;
    }
    @Override
    public void onValue(Object data) {
        // Both fade targets are animated to alpha 0 over the same 500 ms.
        owner.animator.animateTo(owner.fadeOut.getAlpha(), 0, 500L);
        owner.animator.animateTo(owner.fadeIn.getAlpha(), 0, 500L);
    }
}
