/*
 * Reports the ProgressDialog's negative button as status 1 through dispatch, until the view
 * listener replaces it after show().
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener
{
    final AlertDialogImpl owner ;

    NegativeClickListener( AlertDialogImpl owner )
    {
        this.owner = owner ;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        owner.dispatch( 1 ) ;
    }
}
