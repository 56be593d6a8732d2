/*
 * Button handler that copies the owner's input field text into its setting's value, then calls
 * finish(0), whichever button was clicked.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class TextInputListener implements DialogInterface.OnClickListener
{

    final SettingsDialog owner;

    TextInputListener(SettingsDialog c)
    {
        owner = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        owner.getSetting().value = owner.inputField.getText().toString();
        owner.finish(0);
    }
}
