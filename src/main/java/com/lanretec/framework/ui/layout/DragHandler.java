/*
 * Turns touch events into drag-scrolling of a list item's host view. A type 0 event records the
 * touch point, both relative to the current scroll and raw. Type 1 events start a drag once
 * isDragStarted accepts the distance from the raw point. They then build a viewport-sized
 * rectangle that follows the finger, clamp it to the scroller's range, select the item under its
 * centre and animate the scroller there. Types -1, 2 and 65541 clear the interacting flag, the
 * dragging state and the owner's active state.
 */
package com.lanretec.framework.ui.layout;

class DragHandler extends InputHandler {
    final LayoutListExItem owner;
    /**
     * Touch point minus the scroll at down time. For example, down at x 100 with scrollX 40 gives
     * downX 60, and a later x of 130 gives a left edge of 70, which is the old scroll plus the 30
     * pixels moved.
     */
    int downX, downY;
    /**
     * Raw down coordinates, compared by isDragStarted with the current point to decide when
     * movement counts as a drag.
     */
    int startX, startY;
    boolean dragging = false;
    LayoutRect dragRect = new LayoutRect();

    DragHandler(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(int eventType, int x, int y) {
        switch (eventType) {
            case 0:
                downX = x - owner.host.getScrollX();
                downY = y - owner.host.getScrollY();
                startX = x;
                startY = y;
                break;
            case 1:
                // Once dragging is set, later moves skip the threshold check. The first accepted
                // move also tells the root view that an interaction is under way.
                if ((dragging) || (LayoutListExItem.isDragStarted(owner, x, y,
                        startX, startY))) {
                    if (!dragging) {
                        dragging = true;
                        owner.host.getRootView().setInteracting(true);
                    }
                    // With bit 0x1000000 set, both axes follow the finger. Otherwise bit 0x2000000
                    // picks the locked axis: when it is clear, x stays at the current scroll and y
                    // moves; when it is set, y stays and x moves.
                    if ((owner.flags & 0x1000000) == 0) {
                        if ((owner.flags & 0x2000000) == 0) {
                            dragRect.setRect(owner.host.getScrollX(), y - downY,
                                    owner.host.getViewWidth(),
                                    owner.host.getViewHeight());
                        } else {
                            dragRect.setRect(x - downX, owner.host.getScrollY(),
                                    owner.host.getViewWidth(),
                                    owner.host.getViewHeight());
                        }
                    } else {
                        dragRect.setRect(x - downX, y - downY,
                                owner.host.getViewWidth(),
                                owner.host.getViewHeight());
                    }

                    // Clamp left into [minX, maxX + contentWidth - width] by shifting, not
                    // resizing. For example, minX 0, maxX 0, contentWidth 500 and width 200 keep
                    // left within 0..300.
                    if (dragRect.left < owner.scroller.getMinX()) {
                        dragRect.offset(owner.scroller.getMinX() - dragRect.left,
                                0);
                    } else if (dragRect.left > owner.scroller.getMaxX()
                            + owner.scroller.getContentWidth()
                            - dragRect.width()) {
                        dragRect.offset(
                                owner.scroller.getMaxX()
                                        + owner.scroller.getContentWidth()
                                        - dragRect.width() - dragRect.left, 0);
                    }

                    // Same clamp on the vertical axis, using minY, maxY and contentHeight.
                    if (dragRect.top < owner.scroller.getMinY()) {
                        dragRect.offset(0,
                                owner.scroller.getMinY() - dragRect.top);
                    } else if (dragRect.top > owner.scroller.getMaxY()
                            + owner.scroller.getContentHeight()
                            - dragRect.height()) {
                        dragRect.offset(
                                0,
                                owner.scroller.getMaxY()
                                        + owner.scroller.getContentHeight()
                                        - dragRect.height() - dragRect.top);
                    }

                    // The item under the rectangle's centre becomes selected. A result of -1 (no
                    // item) or the already selected index leaves the selection unchanged.
                    int k = owner.indexAt(dragRect.centerX(), dragRect.centerY());

                    if (k != owner.selectedIndex) {
                        if (k != -1) {
                            owner.setSelected(k, false);
                        }
                    }

                    // The move is consumed. Moves below the drag threshold fall through to the
                    // final return false.
                    owner.scroller.animateTo(owner.host.getPointerId(),
                            dragRect, 0L);

                    return true;
                }
                break;
            // These types end the gesture. Resetting dragging makes the next move go through the
            // threshold check again.
            case -1:
            case 2:
            case 65541:
                owner.host.getRootView().setInteracting(false);
                dragging = false;
                owner.setActive(false);
                break;
        }

        return false;
    }

}
