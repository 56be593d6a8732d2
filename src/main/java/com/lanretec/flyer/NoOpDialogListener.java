/*
 * Returns true for every dialog action and does nothing else.
 */
package com.lanretec.flyer;

class NoOpDialogListener extends com.lanretec.framework.ui.ItemHandler {
	final NetworkErrorTask parent;
	NoOpDialogListener(NetworkErrorTask parent) {this.parent = parent;}
	@Override
	public boolean onAction(int action, Object source) {return true;}
}
