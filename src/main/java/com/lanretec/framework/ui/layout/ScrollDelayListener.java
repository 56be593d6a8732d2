/*
 * On any value, schedules the scroll item's hide task through the timer the task returns, with no
 * delay and a 500 ms period; the value itself is ignored.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class ScrollDelayListener implements ValueListener {
    private final LayoutScrollItem item;
    ScrollDelayListener(LayoutScrollItem item) {
        this.item = item;
    }
    @Override
    public void onValue(Object param) {
        item.hideTask
                .getTimer()
                .schedule(item.hideTask, 0, 500L);
    }
}
