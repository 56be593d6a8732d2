/*
 * Handles the platform negative button of DialogActivity: clears DialogActivity.dialogShowing,
 * reports result 1 to the item's handler when one is set, and finishes the activity, whose
 * onDestroy dismisses the dialog.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class NegativeResultListener implements DialogInterface.OnClickListener
{
    final DialogActivity activity ;
    final ActivityDialog dialogItem ;

    NegativeResultListener( DialogActivity activity, ActivityDialog dialogItem )
    {
        this.activity = activity ;
        this.dialogItem = dialogItem ;
    }

    public void onClick( DialogInterface dialog, int which )
    {
        DialogActivity.dialogShowing = false ;
        if ( dialogItem.getHandler() != null )
        {
            dialogItem.getHandler().onResult( 1, null ) ;
        }
        activity.finish() ;
    }
}
