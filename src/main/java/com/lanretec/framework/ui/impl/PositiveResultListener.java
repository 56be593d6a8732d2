/*
 * Handles the platform positive button of DialogActivity: clears DialogActivity.dialogShowing,
 * reports result 0 to the item's handler when one is set, and finishes the activity, whose
 * onDestroy dismisses the dialog.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class PositiveResultListener implements DialogInterface.OnClickListener
{
    final DialogActivity activity ;
    final ActivityDialog dialogItem ;

    PositiveResultListener( DialogActivity activity, ActivityDialog dialogItem )
    {
        this.activity = activity ;
        this.dialogItem = dialogItem ;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        DialogActivity.dialogShowing = false ;
        if ( dialogItem.getHandler() != null )
        {
            dialogItem.getHandler().onResult( 0, null ) ;
        }
        activity.finish() ;
    }
}
