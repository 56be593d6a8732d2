package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class FadeImageTask implements ValueListener {
    final LayoutImageViewItem owner;
    FadeImageTask(LayoutImageViewItem owner) {
        this.owner = owner;
    }
    @Override
    public void onValue(Object data) {
        // Over the same 500 ms the fade-out target goes to alpha 0 and the fade-in target to 255.
        owner.animator.animateTo(owner.fadeOut.getAlpha(), 0, 500L);
        owner.animator.animateTo(owner.fadeIn.getAlpha(), 255, 500L);
    }
}
