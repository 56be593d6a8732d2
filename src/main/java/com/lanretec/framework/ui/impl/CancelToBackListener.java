/*
 * On cancel of a button-less alert, sends the current activity's task to the back and, 500 ms
 * later on the main thread, lets ShowDialogRunnable show the dialog again.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

class CancelToBackListener implements DialogInterface.OnCancelListener
{
    final AlertDialogImpl owner ;

    CancelToBackListener( AlertDialogImpl owner )
    {
        this.owner = owner ;
    }

    public void onCancel( DialogInterface dialog )
    {
        new Handler( Looper.getMainLooper() ).postDelayed( new ShowDialogRunnable( this ), 500 ) ;

        OSUIApplication.getCurrentActivity().moveTaskToBack( true ) ;
    }
}
