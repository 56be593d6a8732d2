/*
 * Runs after price input. If the price differs from the old one, it logs the change, stores it
 * under PRICE, redraws the preview and updates the price button.
 */
package com.lanretec.flyer;

class PriceChangedTask implements Runnable {
	final FlyerEditor owner;
	final long[] currentPrice;
	final long oldPrice;
	PriceChangedTask(FlyerEditor owner, long[] currentPrice, long oldPrice) {
		this.owner = owner;
		this.currentPrice = currentPrice;
		this.oldPrice = oldPrice;
	}

	@Override
	public void run() {
		// currentPrice is the array PriceInputCallback writes into.
		if (this.currentPrice[0] != this.oldPrice) {
			this.owner.app.appModel.logEvent(this.owner.getActionPrefix() + this.owner.getScreenName() + " price changed", 1);
			this.owner.fieldValues.put("PRICE", this.currentPrice[0]);
			this.owner.updatePreview();
			this.owner.priceButton.setText(this.owner.app.formatAmount(this.currentPrice[0]));
		}
	}
}
