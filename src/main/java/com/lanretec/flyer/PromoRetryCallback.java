/*
 * Answers the retry dialog after a failed promo code: action 0 reopens the subscribe dialog, and
 * any other action passes action 1 with no item to the next handler when one is set.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class PromoRetryCallback extends ItemHandler
{
    final PromoCodeResult parent;

    PromoRetryCallback(final PromoCodeResult parent) {
        super();
        this.parent = parent;
    }

    @Override
    public boolean onAction(final int n, final Object o) {
        if (n == 0) {
            this.parent.parent.owner.showSubscribeDialog(this.parent.parent.next);
        }
        else if (this.parent.parent.next != null) {
            this.parent.parent.next.onAction(1, (Object)null);
        }
        return true;
    }
}
