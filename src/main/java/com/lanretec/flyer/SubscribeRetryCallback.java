/*
 * Answers the retry dialog after a failed subscription. Action 0 shows the status page for the
 * same order id again; any other action is forwarded unchanged, with its item, to the next handler
 * when one is set.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class SubscribeRetryCallback extends ItemHandler
{
    final SubscribeCallback parent;

    SubscribeRetryCallback(final SubscribeCallback parent) {
        super();
        this.parent = parent;
    }

    @Override
    public boolean onAction(final int n, final Object o) {
        if (n == 0) {
            this.parent.owner.showStatus(this.parent.orderId, this.parent.next);
        }
        else if (this.parent.next != null) {
            this.parent.next.onAction(n, o);
        }
        return true;
    }
}
