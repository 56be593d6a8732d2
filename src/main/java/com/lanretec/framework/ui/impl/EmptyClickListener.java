/*
 * Does nothing; it lets setButton create the ProgressDialog button whose view listener setIconPath
 * replaces after show().
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener
{
    final AlertDialogImpl owner ;

    EmptyClickListener( AlertDialogImpl owner )
    {
        this.owner = owner ;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
    }
}
