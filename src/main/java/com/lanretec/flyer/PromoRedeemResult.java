/*
 * Handles the result of checking a typed promo code. Success reopens the subscribe dialog with the
 * same next handler. Failure shows a note: the expired text for status -13, otherwise the generic
 * text, formatted with the status.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.StringUtil;
import com.lanretec.resource.Localizer;

class PromoRedeemResult implements ResultCallback
{
    final SubscribePlanHandler parent;

    PromoRedeemResult(final SubscribePlanHandler parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onResult(final int n) {
        this.parent.owner.dismissWait();
        if (n == 0) {
            this.parent.owner.showSubscribeDialog(this.parent.next);
        }
        else {
            final String message = StringUtil.formatMessage(Localizer.getString((n == -13) ? "TXT_PROMO_CODE_EXPIRED" : "TXT_PROMO_CODE_ERROR"), new Object[] { new Integer(n) });
            AppSell.getInstance().showNoteSimple(message);
        }
    }
}
