/*
 * Reads the major and minor price fields when input ends, clamps the major part to
 * minPrice..maxPrice, and combines both into one value.
 */
package com.lanretec.flyer;

class PriceInputCallback implements com.lanretec.framework.util.ValueListener {
	final FlyerEditor owner;
	final long[] value;
	final Runnable task;

	PriceInputCallback(FlyerEditor owner, long[] value, Runnable task) {
		this.owner = owner;
		this.value = value;
		this.task = task;
	}

	@Override
	public void onValue(Object source) {
		this.owner.layersContainer.animateTo(null, 250L, null);
		// A leading "0" makes an emptied field count as 0.
		long val = Long.parseLong("0" + this.owner.priceMajor.getText());
		if (val > this.owner.maxPrice) {
			val = this.owner.maxPrice;
		} else if (val < this.owner.minPrice) {
			val = this.owner.minPrice;
		}

		// The clamp applies only to the major part; e.g. priceStep 100, major 12 and minor 50 give
		// 1250.
		val = val * this.owner.priceStep + Long.parseLong("0" + this.owner.priceMinor.getText());
		if (val != this.value[0]) {
			this.value[0] = val;
		}

		// Runs even when the value is unchanged, because the task compares it itself.
		this.task.run();
	}
}
