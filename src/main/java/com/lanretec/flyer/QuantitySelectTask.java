/*
 * Applies the index chosen in the quantity picker: it copies the shared one-element array into
 * quantityIndex and relabels the button.
 */
package com.lanretec.flyer;

class QuantitySelectTask implements Runnable {
	final AddCouponDialog parent;
	final int[] quantities;
	QuantitySelectTask(AddCouponDialog parent, int[] quantities) {this.parent = parent; this.quantities = quantities;}
	@Override
	public void run() {
		this.parent.quantityIndex = quantities[0];
		this.parent.quantityButton.setText(this.parent.quantityLabels[this.parent.quantityIndex]);
	}
}
