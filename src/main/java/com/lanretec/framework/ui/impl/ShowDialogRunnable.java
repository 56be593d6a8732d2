/*
 * Shows the owner's dialog again, but only if that item is still the current item of its UI
 * manager.
 */
package com.lanretec.framework.ui.impl;

class ShowDialogRunnable implements Runnable
{
    final CancelToBackListener listener ;

    ShowDialogRunnable( CancelToBackListener listener )
    {
        this.listener = listener ;
    }

    public void run()
    {
        if ( listener.owner.getUi().getCurrentItem() == listener.owner )
        {
            listener.owner.dialog.show() ;
        }
    }
}
