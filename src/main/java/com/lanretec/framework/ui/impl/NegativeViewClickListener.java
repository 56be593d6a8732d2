/*
 * Handles a click on the negative button view of an AlertDialogImpl: reports status 1 and
 * dismisses the dialog only when dispatch returns true.
 */
package com.lanretec.framework.ui.impl;

import android.view.View;

class NegativeViewClickListener implements View.OnClickListener
{
    final AlertDialogImpl owner ;

    NegativeViewClickListener( AlertDialogImpl owner )
    {
        this.owner = owner ;
    }

    @Override
    public void onClick( View v )
    {
        if ( owner.dispatch( 1 ) )
        {
            owner.dialog.dismiss() ;
        }
    }
}
