/*
 * Drives the permission popup. Tapping a row asks the platform for that permission, and
 * PermissionResultCallback writes the result into the shared pending and states arrays. The popup
 * closes and onDone runs either when close is tapped or once no row is pending. Every array is
 * indexed by list row.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutListExItem;

class PermissionDialogListener extends com.lanretec.framework.ui.layout.InputHandler {
	final AppSell screen;
	final boolean[] pending;
	final LayoutListExItem list;
	final int[] states;
	final int[] permissions;
	final boolean[] mandatory;
	final Runnable onDone;
	PermissionDialogListener(AppSell screen, boolean[] pending, LayoutListExItem list, int[] states, int[] permissions, boolean[] mandatory, Runnable onDone) {
		this.screen = screen;
		this.pending = pending;
		this.list = list;
		this.states = states;
		this.permissions = permissions;
		this.mandatory = mandatory;
		this.onDone = onDone;
	}

	/**
	 * A true entry in pending marks a row still waiting on a result. The popup closes once none
	 * are left.
	 */
	final boolean anyPending() {
		boolean pending = false;
		for (int i = 0; i < this.pending.length; i++) {
			if (this.pending[i]) {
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
				// Closing works even while rows are still pending.
				if (input.equals("perm_close")) {
					this.screen.dismissPopup(true);
					if (this.onDone != null) this.onDone.run();
					return true;
				}
				break;
			case 4:
				if (input.equals("permission")) {
					// The selected row index is used for every parallel array.
					int idx = this.list.getSelectedIndex();
					// Rows whose state is 1 (granted) are skipped.
					if (this.states[idx] != 1) com.lanretec.framework.os.impl.Platform.requestPermission(this.permissions[idx], new PermissionResultCallback(this, idx));
					return true;
				}
				break;
		}
		return super.onCommand(input, type);
	}
}
