/*
 * Confirms the single-value account dialog. On action 0 the entered text becomes both title and
 * account of a new JSON object, which is sent with the type to updateWithdrawalSettings while a
 * wait dialog shows; LinkAccountResult reports the outcome.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.JsonObject;

///////////////////////////////////////////////////////////////////////
// ItemHandler for the single-value account input dialog.
// Links the entered account.
//
class LinkAccountConfirm extends ItemHandler
{
    final LinkAccountAction parent;
    final int type;
    
    LinkAccountConfirm(final LinkAccountAction parent, final int type) {
        super();
        this.parent = parent;
        this.type = type;
    }
    
    @Override
    public boolean onAction(final int action, final Object item) {
        if (action == 0) {
            this.parent.owner.showWaitDialog((String)null);
            // The item is the dialog's text; for example "12345" yields title "12345" and account
            // "12345".
            final String text = (String)item;
            final JsonObject jsonObject = new JsonObject();
            jsonObject.put("title", text);
            jsonObject.put("account", text);
            this.parent.owner.appModel.updateWithdrawalSettings(this.type, jsonObject, new LinkAccountResult(this));
        }
        return true;
    }
}
