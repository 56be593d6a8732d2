/*
 * Handles a cancel of the DialogActivity dialog like its negative button: clears
 * DialogActivity.dialogShowing, reports result 1 to the item's handler when one is set, and
 * finishes the activity.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class CancelResultListener implements DialogInterface.OnCancelListener
{
    final DialogActivity activity ;
    final ActivityDialog dialogItem ;

    CancelResultListener( DialogActivity activity, ActivityDialog dialogItem )
    {
        this.activity = activity ;
        this.dialogItem = dialogItem ;
    }

    public void onCancel( DialogInterface dialog )
    {
        DialogActivity.dialogShowing = false ;
        if ( dialogItem.getHandler() != null )
        {
            dialogItem.getHandler().onResult( 1, null ) ;
        }
        activity.finish() ;
    }
}
