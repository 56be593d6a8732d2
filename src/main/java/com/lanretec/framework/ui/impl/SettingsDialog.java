package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.lanretec.framework.ui.ItemGroup;
import com.lanretec.framework.ui.ItemWithData;
import com.lanretec.framework.ui.UiManager;

/**
 * A setting edited in a native dialog: a choice among the setting's entries, or a text field
 * when it has none. The chosen value is written into the setting; the handler then gets 0, or 1
 * for the action button (labelled by the icon path). The tooltip labels the dismiss button.
 */
class SettingsDialog extends ItemWithData {
	EditText inputField;
	private AlertDialog dialog;

	SettingsDialog(String title, ItemGroup setting, String actionLabel, String dismissLabel, UiManager ui) {
		super(title, setting, actionLabel, dismissLabel, ui);
	}

	ItemGroup getSetting() {
		return getData();
	}

	/**
	 * Closes the dialog and reports the result to the handler.
	 */
	void finish(int result) {
		dispatch(result);
	}

	@Override
	protected void onShow() {
		// A dialog still open from an earlier show is dismissed first, so at most one is open.
		onHide();
		Activity activity = ((OSUIManager)getUi()).getActivity();
		// Without a current activity nothing is shown and the handler gets no result.
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(getTitle());
			// A setting with entries is picked from a list; otherwise its value is typed and
			// confirmed with OK.
			if (getSetting().entries != null) {
				builder.setItems(getSetting().getEntryNames(), new ListSelectionListener(this));
			} else {
				inputField = new EditText(activity);
				if (getSetting().value != null) {
					inputField.setText(getSetting().value.toString());
				}
				builder.setView(inputField).setPositiveButton(android.R.string.ok, new TextInputListener(this));
			}
			if (getIconPath() != null) {
				builder.setNeutralButton(getIconPath(), new ActionClickListener(this));
			}
			if (getTooltip() != null) {
				builder.setNegativeButton(getTooltip(), new DismissListener(this));
			}
			// Not cancelable: back and outside touches do not close it, so it closes only through
			// its buttons.
			dialog = builder.setCancelable(false).show();
		}
	}

	@Override
	protected void onHide() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
