/*
 * Treats every action from the terms page the same way, by reopening the subscribe dialog with the
 * plan handler's next handler.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class TermsLinkHandler extends ItemHandler {
	final SubscribePlanHandler parent;



	TermsLinkHandler(final SubscribePlanHandler parent) {
		super();
		this.parent = parent;

	}

	@Override
	public boolean onAction(int n, Object o) {

		this.parent.owner.showSubscribeDialog(this.parent.next);
		return true;
	}
}
