/*
 * Reports the result of linking a bank account: it first closes the wait dialog opened by
 * AddAccountConfirm, then shows a success note for status 0 and an error dialog for any other
 * status.
 */
package com.lanretec.flyer;

///////////////////////////////////////////////////////////////////////
// ResultCallback for linking a bank account.
// Shows an error or a success note.
//
class AddAccountResult implements ResultCallback
{
    final AddAccountConfirm parent;
    
    AddAccountResult(final AddAccountConfirm parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public void onResult(final int status) {
        this.parent.parent.owner.dismissWait();
        if (status != 0) {
            this.parent.parent.owner.showQueryDialogWithValue("!TXT_LINKACCOUNT_ERROR", "!TXT_OK", null, null, null);
        }
        else {
            this.parent.parent.owner.showNoteSimple("!TXT_LINKACCOUNT_SUCCESS");
        }
    }
}
