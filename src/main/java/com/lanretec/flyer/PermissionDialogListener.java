package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutListExItem;

/**
 * Handles the permission popup: a close button, and row taps that request the tapped permission.
 */
class PermissionDialogListener extends com.lanretec.framework.ui.layout.InputHandler {
	final AppSell screen;
	final boolean[] granted;
	final LayoutListExItem list;
	final int[] permIds;
	final int[] permResults;
	final boolean[] mandatory;
	final Runnable onDone;
	PermissionDialogListener(AppSell screen, boolean[] granted, LayoutListExItem list, int[] permIds, int[] permResults, boolean[] mandatory, Runnable onDone) {
		this.screen = screen;
		this.granted = granted;
		this.list = list;
		this.permIds = permIds;
		this.permResults = permResults;
		this.mandatory = mandatory;
		this.onDone = onDone;
	}

	/**
	 * A true entry in granted marks a row still waiting on a result. The popup closes once none
	 * are left.
	 */
	final boolean anyPending() {
		boolean pending = false;
		for (int i = 0; i < this.granted.length; i++) {
			if (this.granted[i]) {
				pending = true;
				break;
			}
		}
		return pending;
	}

	@Override
	public boolean onCommand(String input, int type) {
		switch (type) {
			case 2:
				if (input.equals("perm_close")) {
					this.screen.dismissPopup(true);
					// Closing by hand also runs onDone, so the caller continues either way.
					if (this.onDone != null) this.onDone.run();
					return true;
				}
				break;
			case 4:
				if (input.equals("permission")) {
					int idx = this.list.getSelectedIndex();
					// Rows whose state is 1 are skipped. The request uses permResults for the
					// platform id.
					if (this.permIds[idx] != 1) com.lanretec.framework.os.impl.Platform.requestPermission(this.permResults[idx], new PermissionResultCallback(this, idx));
					return true;
				}
				break;
		}
		return super.onCommand(input, type);
	}
}
