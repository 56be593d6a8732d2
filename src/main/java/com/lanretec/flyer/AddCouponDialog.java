/*
 * Runs the coupon editor dialog on top of FlyerEditor. loadCoupon opens the dialog and builds the
 * validity and quantity pick lists. It then restores pickup branches and shipping options from the
 * edited flyer or from the last values saved in AppConfig, and snapshots the state so
 * hasUnsavedChanges can compare against it. Roller pickers write the chosen index back through
 * ValidForSelectTask and QuantitySelectTask. The delivery handler edits the shared branches table
 * and shippings array. saveFlyer turns the chosen indexes into an expiry time and a quantity,
 * stores the delivery choices as defaults, and passes everything to the app model.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.JsonParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;

class AddCouponDialog extends FlyerEditor {
	int validForIndex;
	int quantityIndex;
	LayoutButtonItem validForButton;
	LayoutButtonItem quantityButton;
	LayoutTextItem deliveryText;
	LayoutContainerItem deliveryContainer;
	LayoutContainerItem deliveryContent;
	com.lanretec.framework.ui.layout.InputHandler deliveryHandler;
	LayoutContainerItem previewButtons;
	String[] validForLabels;
	long[] validForMillis;
	String[] quantityLabels;
	long[] quantityValues;
	JsonArray shippings;
	Hashtable branches;
	int savedValidForIndex;
	int savedQuantityIndex;
	String savedBranches;
	int savedShippings;

	final AppSell screen;

	public AddCouponDialog(AppSell screen) {
		super(screen, "add_coupon_dialog", 2);
		// New coupons start at index 23, which the list built in loadCoupon maps to 24 hours. When
		// a flyer is edited, loadCoupon overwrites both defaults from that flyer.
		this.validForIndex = 23;
		// Index 9 is a quantity of 10.
		this.quantityIndex = 9;
		this.screen = screen;
	}

	/**
	 * Returns the first index whose value is at least target, so it rounds up, and falls back to
	 * the last index when every value is smaller. For a target of 90 minutes in validForMillis it
	 * returns 1 (2 hours); a negative target returns 0. values must not be empty.
	 */
	private int findNearestIndex(long[] values, long target) {
		int idx = 0;
		while (idx < values.length && values[idx] < target) idx++;
		if (idx >= values.length) idx = values.length - 1;
		return idx;
	}

	/**
	 * Builds the delivery summary: pickup allowed or not, then each shipping option's description
	 * with its formatted price, or the no-shipping text.
	 */
	private void updateDeliveryText() {
		StringBuilder sb = new StringBuilder();
		if (this.branches.size() == 0) {
			sb.append(com.lanretec.resource.Localizer.get("TXT_DELIVERY_PICKUP_NOT_ALLOWED"));
		} else {
			sb.append(com.lanretec.resource.Localizer.get("TXT_DELIVERY_PICKUP_ALLOWED"));
		}

		if (this.shippings.size() > 0) {
			// One ShippingOption is reused for every entry; its values are swapped for each JSON
			// entry before the price and description are read.
			ShippingOption option = new ShippingOption(Objects.requireNonNull(this.screen.appModel), null);
			Enumeration e = this.shippings.elements();
			while (e.hasMoreElements()) {
				option.values = (JsonObject) e.nextElement();
				long price = option.getPrice();
				String priceText = this.screen.formatAmount(price);
				sb.append(", " + com.lanretec.framework.util.StringUtil.formatMessage("!TXT_DELIVERY_SHIPPING_FORMAT", new Object[]{option.getDesc(), priceText}));
			}
		} else {
			sb.append(", " + com.lanretec.resource.Localizer.get("TXT_DELIVERY_SHIPPING_NO_SHIPPING"));
		}

		this.deliveryText.setText(sb.toString());
	}

	@Override
	public void reset() {
		super.reset();
		// deliveryHandler is only created by loadCoupon, so reset must not run before it.
		this.deliveryHandler.reset();
	}

	@Override
	protected void saveFlyer(String flyerId, String notifTitle, String title, byte[] picture, JsonObject values, String theme, Hashtable pendingImages, String details, boolean fbPost, ResultCallback callback) {
		// Expiry is measured from save time, e.g. index 23 gives now plus 86,400,000 ms.
		long expiry = System.currentTimeMillis() + this.validForMillis[this.validForIndex];
		long price = values.getLong(priceKey, 0L);
		// A missing price reads as 0 and rejects the save with -1 before anything is stored.
		if (price == 0L) {
			com.lanretec.framework.os.impl.Logger.get().log(1, "Coupon is missing mandatory price");
			callback.onResult(-1);
		} else {
			// These become the defaults loadCoupon reads for the next new coupon.
			AppConfig.put("LAST_PICKUP_BRANCHES", this.getBranchesString());
			AppConfig.put("LAST_SHIPPINGS", this.shippings.toString());
			AppConfig.save();
			// A null editedFlyer marks a new flyer; the quantity comes from the chosen index, e.g.
			// index 9 sends 10.
			this.screen.appModel.addOrUpdateFlyer(flyerId, this.editedFlyer == null, 3, notifTitle, title, picture, values, theme, this.morePics, pendingImages, details, fbPost, price, expiry, (int) this.quantityValues[this.quantityIndex], this.getBranchesString(), this.shippings, null, callback);
		}
	}

	/**
	 * Must run before reset and onCommand, because it creates deliveryHandler; it also takes the
	 * snapshot that hasUnsavedChanges compares against.
	 */
	public boolean loadCoupon(Flyer flyer, com.lanretec.framework.ui.ItemHandler handler) {
		this.openDialog(flyer == null ? "!TXT_ADDCOUPON_TITLE" : "!TXT_ADDCOUPON_EDIT_TITLE", flyer, handler);
		this.validForButton = (LayoutButtonItem) this.dialog.findItem("valid_for_but");
		this.quantityButton = (LayoutButtonItem) this.dialog.findItem("quantity_but");
		this.deliveryText = (LayoutTextItem) this.dialog.findItem("delivery_text");
		this.previewButtons = (LayoutContainerItem) this.dialog.findItem("preview_buttons");
		// 123 entries: 24 hourly steps plus 99 daily steps.
		this.validForLabels = new String[123];
		this.validForMillis = new long[123];

		// entries 0..23 are 1..24 hours, the rest are 2..100 days
		int i;
		for (i = 0; i < this.validForLabels.length; i++) {
			if (i == 0) {
				this.validForLabels[i] = com.lanretec.framework.util.StringUtil.formatMessage("{0} {1}", new Object[]{String.valueOf(i + 1), com.lanretec.resource.Localizer.get("TXT_ADDCOUPON_VALID_HOUR")});
				// Only the first entry uses the singular hour label.
				this.validForMillis[i] = 1L * 60L * 60L * 1000L;
			} else if (i <= 23) {
				this.validForLabels[i] = com.lanretec.framework.util.StringUtil.formatMessage("{0} {1}", new Object[]{String.valueOf(i + 1), com.lanretec.resource.Localizer.get("TXT_ADDCOUPON_VALID_HOURS")});
				this.validForMillis[i] = (i + 1L) * 60L * 60L * 1000L;
			} else {
				this.validForLabels[i] = com.lanretec.framework.util.StringUtil.formatMessage("{0} {1}", new Object[]{String.valueOf(i - 22), com.lanretec.resource.Localizer.get("TXT_ADDCOUPON_VALID_DAYS")});
				// i - 22 turns index 24 into 2 days (172,800,000 ms) and index 122 into 100 days.
				this.validForMillis[i] = (i - 22L) * 24L * 60L * 60L * 1000L;
			}
		}

		this.quantityLabels = new String[100];
		this.quantityValues = new long[100];

		for (i = 0; i < this.quantityLabels.length; i++) {
			this.quantityLabels[i] = "" + (i + 1);
			this.quantityValues[i] = (long) (i + 1);
		}

		// An edited flyer's own shippings are used when present; otherwise the last saved list is
		// used, defaulting to an empty JSON array.
		this.shippings = flyer != null && flyer.getShippings() != null ? (JsonArray) flyer.getShippings().copy() : (JsonArray) JsonParser.parse(AppConfig.get("LAST_SHIPPINGS", "[]"));
		this.branches = new Hashtable();
		String branches;
		if (flyer != null) {
			branches = flyer.getPickupBranches();
		} else {
			branches = AppConfig.get("LAST_PICKUP_BRANCHES", "");
		}

		if (branches != null) {
			// all is kept as a single entry rather than split.
			if (branches.equals("all")) {
				this.branches.put("all", "all");
			} else {
				// Pipe-separated ids, the same format getBranchesString produces; each id is
				// stored as both key and value.
				String[] ids = com.lanretec.framework.util.StringUtil.split(branches, '|');

				for (int j = 0; j < ids.length; j++) {
					this.branches.put(ids[j], ids[j]);
				}
			}
		}
		// With no shipping and no pickup at all, pickup from all branches is selected, so the
		// coupon opens with some delivery option.
		if (this.shippings.size() == 0 && this.branches.size() == 0) {
			this.branches.put("all", "all");
		}

		this.deliveryContainer = (LayoutContainerItem) this.dialog.findItem("delivery");
		this.deliveryContent = (LayoutContainerItem) this.dialog.findItem("delivery_content");
		// The handler gets the same branches table and shippings array, so its edits show up in
		// getBranchesString, in modCount and in the summary text.
		this.deliveryHandler = this.screen.createDeliveryOptionsHandler(this.dialog, this.deliveryContent, this.branches, this.shippings);
		if (this.editedFlyer != null) {
			// Remaining time picks the first entry at least that long: 30 hours left gives index
			// 24, which is 2 days.
			this.validForIndex = this.findNearestIndex(this.validForMillis, this.editedFlyer.getExpiry() - System.currentTimeMillis());
			this.quantityIndex = this.findNearestIndex(this.quantityValues, this.editedFlyer.getQuantity());
		}

		this.quantityButton.setText(this.quantityLabels[this.quantityIndex]);
		this.validForButton.setText(this.validForLabels[this.validForIndex]);
		this.updateDeliveryText();
		this.savedValidForIndex = this.validForIndex;
		this.savedQuantityIndex = this.quantityIndex;
		this.savedBranches = this.getBranchesString();
		// Changes to shippings are detected by modCount, not by content.
		this.savedShippings = this.shippings.modCount();
		return this.showDialog();
	}

	@Override
	public boolean onCommand(String input, int type) {
		boolean handled = false;
		// The delivery handler sees every command first.
		if (this.deliveryHandler.onCommand(input, type)) {
			handled = true;
		} else {
			switch (type) {
				case 2:
					if (input.equals("open_delivery")) {
						this.screen.appModel.logEvent(this.getActionPrefix() + this.getScreenName() + " delivery tapped", 1);
						this.deliveryContainer.animateTo("deliveryon", 250L, null);
						handled = true;
					} else if (input.equals("close_delivery")) {
						// The summary is rebuilt on close because the delivery panel may have
						// changed branches or shippings.
						this.updateDeliveryText();
						this.deliveryContainer.animateTo(null, 250L, null);
						handled = true;
					} else if (input.equals("valid_for")) {
						this.screen.appModel.logEvent(this.getActionPrefix() + this.getScreenName() + " validfor tapped", 1);
						int x = this.validForButton.getX() + this.validForButton.getWidth() / 2;
						int y = this.validForButton.getY();
						// The one-element array is shared with the picker and the select task,
						// which reads back the chosen index.
						int[] value = new int[]{this.validForIndex};
						this.showRollerPicker(x, y, 22, this.validForLabels, value, null, null, new ValidForSelectTask(this, value));
						handled = true;
					} else if (input.equals("quantity")) {
						this.screen.appModel.logEvent(this.getActionPrefix() + this.getScreenName() + " quantity tapped", 1);
						int x = this.quantityButton.getX() + this.quantityButton.getWidth() / 2;
						int y = this.quantityButton.getY();
						int[] value = new int[]{this.quantityIndex};
						this.showRollerPicker(x, y, 22, this.quantityLabels, value, null, null, new QuantitySelectTask(this, value));
						handled = true;
					} else if (input.equals("preview") && super.onCommand(input, type)) {
						// handled is still false here, so the buttons are shown exactly when
						// previewButton is not checked.
						this.previewButtons.setVisible(!this.previewButton.isChecked() ? true : handled);
						handled = true;
					} else {
						handled = super.onCommand(input, type);
					}
					break;
				default:
					handled = super.onCommand(input, type);
			}
		}

		return handled;
	}

	@Override
	protected String getScreenName() {
		return "coupon";
	}

	@Override
	protected void releaseDialog() {
		super.releaseDialog();
		// Layout item references are dropped with the dialog; loadCoupon looks them up again.
		this.validForButton = null;
		this.quantityButton = null;
		this.deliveryText = null;
		this.deliveryContainer = null;
		this.deliveryContent = null;
		this.previewButtons = null;
	}

	@Override
	protected boolean validateRequiredFields() {
		boolean valid = false;
		if (!super.validateRequiredFields()) {
			// Preview buttons are hidden while required fields are missing.
			this.previewButtons.setVisible(false);
		} else {
			valid = true;
		}

		return valid;
	}

	@Override
	protected boolean hasUnsavedChanges() {
		// Compares against the snapshot taken in loadCoupon; branches are compared as their joined
		// string.
		return super.hasUnsavedChanges() || this.savedValidForIndex != this.validForIndex || this.savedQuantityIndex != this.quantityIndex || !this.savedBranches.equals(this.getBranchesString()) || this.savedShippings != this.shippings.modCount();
	}

	/**
	 * Joins branch values with '|' and drops the last separator, e.g. ids a and b give a|b or b|a,
	 * following Hashtable order.
	 */
	protected String getBranchesString() {
		StringBuilder sb = new StringBuilder();
		if (this.branches.size() > 0) {
			Enumeration e = this.branches.elements();

			while (e.hasMoreElements()) {
				sb.append((String) e.nextElement());
				sb.append('|');
			}

			// Only reached with at least one entry, so there is always a trailing '|' to remove.
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}
}
