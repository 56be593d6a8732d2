/*
 * Dialog button handler that calls finish(1) on its owning SettingsDialog, ignoring which button
 * was pressed.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class ActionClickListener implements DialogInterface.OnClickListener
{

    final SettingsDialog owner;

    ActionClickListener(SettingsDialog c)
    {
        owner = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice)
    {
        owner.finish(1);
    }
}
