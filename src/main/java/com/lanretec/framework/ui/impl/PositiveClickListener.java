/*
 * Handles a click on the positive button view of an AlertDialogImpl: reports status 0 and
 * dismisses the dialog only when dispatch returns true.
 */
package com.lanretec.framework.ui.impl;

import android.view.View;

class PositiveClickListener implements View.OnClickListener
{
    final AlertDialogImpl owner ;

    PositiveClickListener( AlertDialogImpl owner )
    {
        this.owner = owner ;
    }

    @Override
    public void onClick( View v )
    {
        if ( owner.dispatch( 0 ) )
        {
            owner.dialog.dismiss() ;
        }
    }
}
