/*
 * On touch release, shows the send label when the content sits at its maximum scroll position and
 * the continue label otherwise.
 */
package com.lanretec.flyer;

class SendButtonStateListener extends com.lanretec.framework.ui.layout.InputHandler {
	final FlyerEditor owner;
	SendButtonStateListener(FlyerEditor owner) {this.owner = owner;}

	@Override
	public void onRelease() {
		boolean top = this.owner.contentContainer.getScrollPosition() == this.owner.contentContainer.getMaxScroll();
		// contentScrolled keeps the text from being set again on every release.
		if (top && this.owner.contentScrolled) {
			this.owner.contentScrolled = false;
			this.owner.sendButton.setText("!TXT_ADDFLYER_SEND");
		} else if (!top && !this.owner.contentScrolled) {
			this.owner.contentScrolled = true;
			this.owner.sendButton.setText("!TXT_CONTINUE");
		}
		super.onRelease();
	}
}
