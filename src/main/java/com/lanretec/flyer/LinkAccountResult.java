/*
 * Ends a single-value account link started by LinkAccountConfirm: it closes the wait dialog first,
 * then shows a success note when status is 0 and an error dialog for any other status.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

///////////////////////////////////////////////////////////////////////
// ResultCallback for linking an account.
// Shows an error or a success note.
//
class LinkAccountResult implements ResultCallback
{
    final LinkAccountConfirm parent;
    
    LinkAccountResult(final LinkAccountConfirm parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public void onResult(final int status) {
        this.parent.parent.owner.dismissWait();
        if (status != 0) {
            this.parent.parent.owner.showQueryDialogWithValue("!TXT_LINKACCOUNT_ERROR", "!TXT_OK", (String)null, (Object)null, (ItemHandler)null);
        }
        else {
            this.parent.parent.owner.showNoteSimple("!TXT_LINKACCOUNT_SUCCESS");
        }
    }
}
