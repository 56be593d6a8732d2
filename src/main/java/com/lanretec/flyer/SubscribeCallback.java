/*
 * Handles the answer of the subscribe page. Action 0 carries a string from which a status number
 * is parsed. Status 0 reloads the app details under a wait dialog and lets
 * SubscribeSuccessCallback show the result, while other statuses show an error with a retry
 * through SubscribeRetryCallback. Any other action counts as a cancel and passes action 1 with the
 * same item to next when it is set.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.StringUtil;

///////////////////////////////////////////////////////////////////////
// ItemHandler for the subscribe page.
// Evaluates the returned "subscribe://status=" result.
//
class SubscribeCallback extends ItemHandler
{
    final AppSell owner;
    final ItemHandler next;
    final String orderId;
    
    SubscribeCallback(final AppSell owner, final ItemHandler next, final String orderId) {
        super();
        this.owner = owner;
        this.next = next;
        this.orderId = orderId;
    }
    
    @Override
    public boolean onAction(final int n, final Object o) {
        if (n == 0) {
            Logger.getInstance().log("APP", "Subscribe callback {0}", new Object[] { o });
            final int status = Integer.parseInt(((String)o).substring("subscribe://status=".length()));
            if (status == 0) {
                this.owner.appModel.logEvent("subscribe succeeded", 1);
                this.owner.showWaitDialog((String)null);
                this.owner.appModel.fetchAppDetails(new SubscribeSuccessCallback(this));
            }
            else {
                this.owner.appModel.logEvent("subscribe failed", 1);
                String s = StringUtil.formatMessage("!TXT_SUBSCRIBE_ERROR", new Object[] { status });
                // Status -19 replaces the formatted message with the timeout text, so the status
                // number is not shown in that case.
                if (status == -19) {
                    s = "!TXT_SUBSCRIBE_TIMEOUT_ERROR";
                }
                AppSell.getInstance().showQueryDialogWithValue(s, "!TXT_SUBSCRIBE_RETRY", "!TXT_SUBSCRIBE_CANCEL", (Object)null, (ItemHandler)new SubscribeRetryCallback(this));
            }
        }
        else {
            this.owner.appModel.logEvent("subscribe canceled", 1);
            if (this.next != null) {
                this.next.onAction(1, o);
            }
        }
        return true;
    }
}
