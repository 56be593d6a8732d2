package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

/**
 * Simple dismiss listener.
 */
class DismissListener implements DialogInterface.OnClickListener
{

    final SettingsDialog owner;

    DismissListener(SettingsDialog c)
    {
        owner = c;
    }

    /**
     * Called when the dialog button is clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        // Closes with result 0, the same code the value-saving listeners use; the setting itself
        // is left unchanged.
        owner.finish(0);
    }
}
