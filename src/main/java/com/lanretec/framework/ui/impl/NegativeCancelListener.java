/*
 * Reports a cancel of the AlertDialogImpl dialog, such as the back key, as status 1 through
 * dispatch.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class NegativeCancelListener implements DialogInterface.OnCancelListener
{
    final AlertDialogImpl owner ;

    NegativeCancelListener( AlertDialogImpl owner )
    {
        this.owner = owner ;
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        owner.dispatch( 1 ) ;
    }
}
