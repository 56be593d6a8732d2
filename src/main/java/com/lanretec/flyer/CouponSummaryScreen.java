/*
 * Handles a flyer's coupon summary dialog. Reset fills the counters from the Flyer it already
 * holds, then asks the model to fetch that flyer again. SummaryLoadedCallback repaints the texts
 * when that fetch succeeds. Commands either close the dialog through the listener or open order
 * actions for a tapped buyer row.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;

class CouponSummaryScreen extends InputHandler {
	final AppSell app;
	final Flyer summary;
	final LayoutContainerItem panel;
	final ItemHandler listener;
	
	CouponSummaryScreen(AppSell app, Flyer summary,
		LayoutContainerItem panel, ItemHandler listener) {
		this.app = app;
		this.summary = summary;
		this.panel = panel;
		this.listener = listener;
	}
	
	/**
	 * Items are looked up in app.dialogLayout rather than in panel, so this must run while the
	 * summary is the dialog shown. panel.layout() reflows after the text changes.
	 */
	final void refreshTexts() {
		((LayoutTextItem) app.dialogLayout.findItem("title")).setText(AppSell.describePromotion(summary));
		((LayoutTextItem) app.dialogLayout.findItem("purchased_text")).setText(
			AppSell.formatCompactNumber(summary.getPurchasedCount(), 4));
		((LayoutTextItem) app.dialogLayout.findItem("redeemed_text")).setText(
			AppSell.formatCompactNumber(summary.getRedeemedCount(), 4));
		((LayoutTextItem) app.dialogLayout.findItem("left_text")).setText(
			AppSell.formatCompactNumber(summary.getLeftCount(), 4));
		((LayoutTextItem) app.dialogLayout.findItem("revenues_text")).setText(
			app.formatCompactAmount(summary.getRevenues(), 6));
		panel.layout();
	}
	
	@Override
	public void reset() {
		refreshTexts();
		super.reset();
		// load the summary
		app.appModel.fetchFlyer(summary.getId(), new SummaryLoadedCallback(this));
	}
	
	@Override
	public boolean onCommand(String cmd, int value) {
		boolean handled = true;
		
		switch (value) {
		case 2:
			if (cmd.equals("close_dialog")) {
				// With no listener the dialog closes; otherwise the listener's return value
				// decides, and dismissal happens only if panel is still the dialog shown.
				if (listener == null || listener.onAction(1, null)) {
					if (panel == app.dialogLayout) {
						app.dismissDialog(true);
					}
				}
			} else {
				handled = false;
			}
			break;
		case 4:
			// a tap on a buyer row offers the actions on that order
			if (cmd.equals("purchases_list")) {
				com.lanretec.framework.ui.layout.LayoutListExItem list = (com.lanretec.framework.ui.layout.LayoutListExItem) panel.findItem(cmd);
				// The selected row's raw JSON is read from the list's source, which must be a
				// PurchaseListModel, and wrapped in a new Purchase for the action menu.
				OrderActionsListener.show(app, new Purchase(app.appModel, (com.lanretec.framework.util.JsonObject) ((PurchaseListModel) list.getSource()).purchases.get(list.getSelectedIndex())));
			} else {
				handled = false;
			}
			break;
		default:
			handled = false;
			break;
		}
		
		if (!handled) {
			handled = super.onCommand(cmd, value);
		}
		
		return handled;
	}
}
