/*
 * Advances an image's rotation by 10 degrees per call, wrapping at 360, so 350 becomes 0. It makes
 * the image visible, applies the angle and requests layout. It then schedules the display again
 * after GestureDisplay.frameInterval, so the spin continues frame by frame.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class RotateImageTask implements ValueListener {
    final LayoutImageViewItem owner;

    RotateImageTask(LayoutImageViewItem owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(Object data) {
        owner.angle = (owner.angle + 10) % 360;
        owner.image.setVisible(true);
        owner.image.setRotation(owner.angle);
        owner.image.requestLayout(true);
        owner.display.schedule(GestureDisplay.frameInterval);
    }

}
