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
    public boolean onAction(final int n, final Object o) {
        // Any non-zero action closes the dialog without linking.
        if (n == 0) {
            this.parent.owner.showWaitDialog((String)null);
            final String s = (String)o;
            final JsonObject jsonObject = new JsonObject();
            // The entered text serves as both title and account value.
            jsonObject.put("title", s);
            jsonObject.put("account", s);
            // The wait dialog shown above is dismissed by the result callback.
            this.parent.owner.appModel.updateWithdrawalSettings(this.type, jsonObject, new LinkAccountResult(this));
        }
        return true;
    }
}
