/*
 * Handles a click on the layout's positive button in DialogActivity: clears dialogShowing, reports
 * result 0 to the item's handler if there is one, and finishes the activity.
 */
package com.lanretec.framework.ui.impl;

import android.view.View;

class PositiveViewListener implements View.OnClickListener
{
    final DialogActivity activity ;
    final ActivityDialog dialogItem ;

    PositiveViewListener( DialogActivity activity, ActivityDialog dialogItem )
    {
        this.activity = activity ;
        this.dialogItem = dialogItem ;
    }

    @Override
    public void onClick( View v )
    {
        DialogActivity.dialogShowing = false ;
        if ( dialogItem.getHandler() != null )
        {
            dialogItem.getHandler().onResult( 0, null ) ;
        }
        activity.finish() ;
    }
}
