/*
 * Closes the chat screen when the coupon prompt reports code 1, and consumes every action.
 */
package com.lanretec.flyer;

class CouponPromptListener extends com.lanretec.framework.ui.ItemHandler {
	final CouponSelectHandler parent;
	CouponPromptListener(CouponSelectHandler parent) { this.parent = parent; }

	@Override
	public boolean onAction(int code, Object item) {
		if (code == 1) {
			this.parent.screen.allChatScreen.close();
		}
		return true;
	}
}
