/*
 * Handles the vendor list. Action 0 takes the picked index, fills that vendor's id into the
 * template and shows the status page for the result with the next handler. Action 1 forwards
 * action 1 to next, and any other action does nothing.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.StringUtil;

///////////////////////////////////////////////////////////////////////
// ItemHandler for the vendor list.
// Opens the template with the selected vendor's id filled in.
//
class VendorDetailCallback extends ItemHandler
{
    final AppSell owner;
    final JsonArray list;
    final String vendorIdTemplate;
    final ItemHandler next;
    
    VendorDetailCallback(final AppSell owner, final JsonArray list, final String vendorIdTemplate, final ItemHandler next) {
        super();
        this.owner = owner;
        this.list = list;
        this.vendorIdTemplate = vendorIdTemplate;
        this.next = next;
    }
    
    @Override
    public boolean onAction(final int n, final Object o) {
        switch (n) {
            default: {
                return true;
            }
            case 0: {
                final Integer index = (Integer)o;
                final JsonObject jsonObject = (JsonObject)this.list.get((int)index);
                // The "[vendor_id]" placeholder is replaced with the entry's id; for template
                // "pay/[vendor_id]" and id "7" the page shown is "pay/7".
                this.owner.showStatus(StringUtil.replace(this.vendorIdTemplate, "[vendor_id]", jsonObject.getString("id")), this.next);
                return true;
            }
            case 1: {
                this.next.onAction(1, null);
                return true;
            }
        }
    }
}
