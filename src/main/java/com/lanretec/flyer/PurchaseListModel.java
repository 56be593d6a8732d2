/*
 * Feeds the buyer list of a coupon summary from a raw JSON array of purchases, wrapping each
 * element in a Purchase when its row is asked for.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.ListRow;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

import java.util.Objects;

class PurchaseListModel implements ItemSource {
	final AppSell app;
	final JsonArray purchases;
	final LayoutListExItem list;
	/**
	 * One row object is refilled by every getItem call, so each returned row is overwritten by the
	 * next call.
	 */
	ListRow row;
	
	PurchaseListModel(AppSell app, JsonArray purchases, LayoutListExItem list) {
		this.app = app;
		this.purchases = purchases;
		this.list = list;
		row = new ListRow(new String[1], new String[4]);
	}
	
	@Override
	public int size() {
		return purchases.size();
	}
	
	@Override
	public ListRow getItem(int index) {
		Purchase purchase = new Purchase(Objects.requireNonNull(app.appModel), (JsonObject) purchases.get(index));
		String key = purchase.getCustId();
		// Picture and name come from the model by customer id; the list and row index are passed
		// along with the id.
		row.images[0] = app.appModel.getCustomerPic(key, list, index);
		row.texts[0] = app.appModel.getCustomerName(key, list, index);
		row.texts[1] = AppSell.formatFullDateTime(purchase.getPurchaseTime());
		// Status 3 shows the redeemed marker; other statuses leave this slot null.
		row.texts[2] = (purchase.getStatus() == 3) ? "!TXT_COUPONINFO_REDEEMED_INDIC" : null;
		row.texts[3] = app.formatAmount(purchase.getPrice());
		return row;
	}
}
