/*
 * Consumes search key events with a repeat count of 0, so the dialog never handles them; every
 * other key, and repeated search events, pass on unchanged.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlocker implements DialogInterface.OnKeyListener
{
    final DialogActivity activity ;

    SearchKeyBlocker( DialogActivity activity )
    {
        this.activity = activity ;
    }

    @Override
    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
    {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0 ;
    }
}
