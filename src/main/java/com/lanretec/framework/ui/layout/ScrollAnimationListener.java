/*
 * On each value, moves a scroll item's content rectangle linearly from startRect toward targetRect
 * over animationDuration milliseconds from animationStart. Once the time is up, it snaps to the
 * target.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class ScrollAnimationListener implements ValueListener {
    private final LayoutScrollItem item;
    ScrollAnimationListener(LayoutScrollItem item) {
        this.item = item;
    }
    @Override
    public void onValue(Object param) {
        long elapsed = System.currentTimeMillis() - item.animationStart;
        if (elapsed >= item.animationDuration) {
            item.content.setRect(item.targetRect);
        } else {
            // Each edge is blended by the elapsed share: a top going from 0 to 100, after 250 of
            // 1000 ms, gives f 0.25 and a top of 25. Edges that do not move are copied from the
            // target.
            float f = (float) elapsed
                    / item.animationDuration;
            float inverse = 1.0F - f;
            LayoutRect rect = item.content
                    .getRect();
            if (item.startRect.top != item.targetRect.top)
                rect.top = (int) (item.startRect.top * inverse + item.targetRect.top * f);
            else
                rect.top = item.targetRect.top;
            if (item.startRect.bottom != item.targetRect.bottom)
                rect.bottom = (int) (item.startRect.bottom * inverse + item.targetRect.bottom * f);
            else
                rect.bottom = item.targetRect.bottom;
            if (item.startRect.left != item.targetRect.left)
                rect.left = (int) (item.startRect.left * inverse + item.targetRect.left * f);
            else
                rect.left = item.targetRect.left;
            if (item.startRect.right != item.targetRect.right)
                rect.right = (int) (item.startRect.right * inverse + item.targetRect.right * f);
            else
                rect.right = item.targetRect.right;
            item.content.setRect(rect);
            // The indicator's show gets frameInterval on every intermediate step but not on the
            // final snap.
            item.scrollIndicator
                    .show(GestureDisplay.frameInterval);
        }
        item.content.invalidate();
    }
}
