/*
 * List-item handler that copies the chosen entry's value into the owning dialog's setting, then
 * calls finish(0). The click index selects the entry directly.
 */
package com.lanretec.framework.ui.impl;

import android.content.DialogInterface;

class ListSelectionListener implements DialogInterface.OnClickListener
{

    final SettingsDialog owner;

    ListSelectionListener(SettingsDialog c)
    {
        owner = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice)
    {
        owner.getSetting().value = owner.getSetting().entries[choice].value;
        owner.finish(0);
    }
}
