/*
 * Records one permission result for its row, refreshes that row, and closes the popup once nothing
 * is pending.
 */
package com.lanretec.flyer;

class PermissionResultCallback implements com.lanretec.framework.os.impl.PermissionCallback {
	final PermissionDialogListener parent;
	final int index;
	PermissionResultCallback(PermissionDialogListener parent, int index) { this.parent = parent; this.index = index; }

	@Override
	public void onResult(int state) {
		// A mandatory row stays pending until granted, so a denial keeps the popup open; optional
		// rows clear on any result.
		if (state == 1 || this.parent.mandatory == null || !this.parent.mandatory[this.index]) this.parent.pending[this.index] = false;
		this.parent.states[this.index] = state;
		this.parent.list.refreshItem(this.index);
		if (!this.parent.anyPending()) {
			this.parent.screen.dismissPopup(true);
			if (this.parent.onDone != null) this.parent.onDone.run();
		}
	}
}
