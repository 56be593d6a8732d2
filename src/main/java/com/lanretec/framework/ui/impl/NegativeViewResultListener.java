/*
 * Handles a click on the layout's negative button in DialogActivity: clears dialogShowing, reports
 * result 1 to the item's handler if there is one, and finishes the activity.
 */
package com.lanretec.framework.ui.impl;

import android.view.View;

class NegativeViewResultListener implements View.OnClickListener
{
    final DialogActivity activity ;
    final ActivityDialog dialogItem ;

    NegativeViewResultListener( DialogActivity activity, ActivityDialog dialogItem )
    {
        this.activity = activity ;
        this.dialogItem = dialogItem ;
    }

    public void onClick( View v )
    {
        DialogActivity.dialogShowing = false ;
        if ( dialogItem.getHandler() != null )
        {
            dialogItem.getHandler().onResult( 1, null ) ;
        }
        activity.finish() ;
    }
}
