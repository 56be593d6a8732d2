/*
 * Opens the input dialog for the account type the user picked. The picked item is an index into
 * three parallel arrays: typeIds, whose entries are parsed as integers, and the titles and
 * descriptions for the dialog. Types 0 and 2 get a single-value query dialog answered by
 * LinkAccountConfirm, type 1 gets the bank form answered by AddAccountConfirm, and any other type
 * opens nothing. Existing data from accountSource is offered only when its linked type equals the
 * picked type.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.JsonObject;

///////////////////////////////////////////////////////////////////////
// ItemHandler for the account type selection.
// Opens the matching input dialog for the selected account type.
//
class LinkAccountAction extends ItemHandler
{
    final AppSell owner;
    final String[] typeIds;
    final AppDetails accountSource;
    final String[] titles;
    final String[] descriptions;
    
    LinkAccountAction(final AppSell owner, final String[] typeIds, final AppDetails accountSource, final String[] titles, final String[] descriptions) {
        super();
        this.owner = owner;
        this.typeIds = typeIds;
        this.accountSource = accountSource;
        this.titles = titles;
        this.descriptions = descriptions;
    }
    
    @Override
    public boolean onAction(final int action, final Object item) {
        if (action == 0) {
            final Integer index = (Integer)item;
            // A non-numeric entry makes parseInt throw; for example typeIds {"0", "1"} with index
            // 1 selects type 1.
            final int type = Integer.parseInt(this.typeIds[index]);
            switch (type) {

                case 0:
                case 2: {
                    // Stays null unless this type is the one already linked; in that case it takes
                    // that account's "account" value.
                    String currentAccount = null;
                    if (type == this.accountSource.getLinkedType()) {
                        currentAccount = this.accountSource.getLinkedAccount().optString("account", null);
                    }
                    int flags = 0;
                    if (type == 0) {
                        flags = 1024;
                    }
                    else if (type == 2) {
                        flags = 256;
                    }
                    this.owner.showMultilineQueryDialog(null, this.titles[index], this.descriptions[index], currentAccount, null, flags, false, "!TXT_LINKACCOUNT_SAVE", "!TXT_LINKACCOUNT_ABORT", new LinkAccountConfirm(this, type));
                    break;
                }
                case 1: {
                    JsonObject account;
                    if (type == this.accountSource.getLinkedType()) {
                        account = this.accountSource.getLinkedAccount();
                    }
                    else {
                        // A fresh object is used when a different type is linked, so the object
                        // AddAccountConfirm later changes in place is not that linked account.
                        account = new JsonObject();
                    }
                    this.owner.showBankDialog(this.titles[index], this.descriptions[index], null, account, "!TXT_LINKACCOUNT_SAVE", "!TXT_LINKACCOUNT_ABORT", new AddAccountConfirm(this, account, type));
                    break;
                }
            }
        }
        return true;
    }
}
