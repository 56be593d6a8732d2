/*
 * Confirms the bank account dialog. On action 0 it shows a wait dialog, writes a combined title
 * into the account object and sends the object with the account type to updateWithdrawalSettings,
 * and AddAccountResult reports the outcome. Every other action is consumed without effect.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.JsonObject;

///////////////////////////////////////////////////////////////////////
// ItemHandler for 'showBankDialog'
// Builds the account title and links the bank account.
//
class AddAccountConfirm extends ItemHandler
{
    final LinkAccountAction parent;
    final JsonObject account;
    final int type;
    
    AddAccountConfirm(final LinkAccountAction parent, final JsonObject account, final int type) {
        super();
        this.parent = parent;
        this.account = account;
        this.type = type;
    }
    
    @Override
    public boolean onAction(final int action, final Object item) {
        if (action == 0) {
            this.parent.owner.showWaitDialog(null);
            // The account object is changed in place; for example account_name "Shop", bank "001",
            // branch "23" and account "4567" give the title "Shop 001-23-4567".
            this.account.put("title", this.account.getString("account_name") + " " + this.account.getString("bank") + "-" + this.account.getString("branch") + "-" + this.account.getString("account"));
            this.parent.owner.appModel.updateWithdrawalSettings(this.type, this.account, new AddAccountResult(this));
        }
        return true;
    }
}
