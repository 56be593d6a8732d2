/*
 * Handles commands of the subscribe options dialog; only type 2 commands are examined here. The
 * terms link opens the terms page, whose handler reopens this dialog. A plan command logs the tap.
 * For a plan with a url it opens vendor selection with the options list; otherwise it redeems the
 * stored promo code, answered by PromoCodeResult. The promo_code command checks the typed code,
 * answered by PromoRedeemResult. The next handler is carried along to the follow-up dialogs.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

///////////////////////////////////////////////////////////////////////
// InputHandler implementation for "Subscribe Options Dialog"
//
class SubscribePlanHandler extends InputHandler
{
    final AppSell owner;
    final ItemHandler next;
    final LayoutContainerItem container;
    final JsonArray plans;
    final JsonArray options;
    final LayoutTextEditItem promoField;
    
    SubscribePlanHandler(final AppSell owner, final ItemHandler next, final LayoutContainerItem container, final JsonArray plans, final JsonArray options, final LayoutTextEditItem promoField) {
        super();
        this.owner = owner;
        this.next = next;
        this.container = container;
        this.plans = plans;
        this.options = options;
        this.promoField = promoField;
    }
    
    @Override
    public boolean onCommand(final String s, final int n) {
        if (n == 2) {
            if (s.equals("url:terms")) {

                this.owner.showWebDialog("/tnc.html", null, new TermsLinkHandler(this));
                return true;
            }
            else if (s.startsWith("plan")) {
                // The index follows the prefix, so "plan1" selects plans[1]; a non-numeric suffix
                // makes parseInt throw.
                final int planIndex = Integer.parseInt(s.substring("plan".length()));
                if (this.owner.dialogLayout == this.container) {
                    this.owner.dismissDialog(true);
                }
                this.owner.appModel.logEvent("subscribe plan " + planIndex + " tapped", 1);
                final JsonObject jsonObject = (JsonObject)this.plans.get(planIndex);
                if (jsonObject.has("url")) {
                    this.owner.showVendorSelection("!TXT_SUBOP_TITLE", null, null, this.options, jsonObject.getString("url"), "!TXT_SUBOP_CANCEL", this.next);
                }
                else {
                    this.owner.appModel.logEvent("subscribe promo sent", 1);
                    this.owner.showWaitDialog((String)null);
                    // The code read from AppConfig is the one PromoCodeResult clears after a
                    // successful redemption.
                    this.owner.appModel.usePromoCode(AppConfig.getString("SUBSCRIBE_PROMO_CODE", null), new PromoCodeResult(this));
                }
            }
            else if (s.equals("promo_code")) {
                final String code = this.promoField.getText();
                if (code != null && code.length() > 0) {
                    this.owner.appModel.logEvent("use promo tapped", 1);
                    this.owner.showWaitDialog((String)null);
                    this.owner.appModel.fetchSubscribeParams(code, new PromoRedeemResult(this));
                    return true;
                }
                // An empty or missing code is consumed without sending any request.
                return true;
            }
        }
        // A plan command has no return of its own and also ends here.
        return super.onCommand(s, n);
    }
}
