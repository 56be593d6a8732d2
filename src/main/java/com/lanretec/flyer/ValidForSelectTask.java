/*
 * Applies the index chosen in the validity picker: it copies the shared one-element array into
 * validForIndex and shows that label on the button.
 */
package com.lanretec.flyer;

class ValidForSelectTask implements Runnable {
	final AddCouponDialog parent;
	final int[] values;
	ValidForSelectTask(AddCouponDialog parent, int[] values) {this.parent = parent; this.values = values;}
	@Override
	public void run() {
		this.parent.validForIndex = values[0];
		this.parent.validForButton.setText(this.parent.validForLabels[this.parent.validForIndex]);
	}
}
