package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.ListRow;

import java.util.Vector;

/**
 * One ListRow is reused for every index, so a returned row is valid only until the next getItem
 * call.
 */
class CouponListModel implements ItemSource {
	final AppSell app;
	final Vector rows;
	ListRow row;
	
	CouponListModel(AppSell app, Vector rows) {
		this.app = app;
		this.rows = rows;
		this.row = new ListRow(null, new String[5]);
	}
	
	@Override
	public int size() {
		return rows.size();
	}
	
	@Override
	public ListRow getItem(int index) {
		Purchase purchase = (Purchase) rows.elementAt(index);
		row.texts[0] = AppSell.formatDateTime(purchase.getPurchaseTime());
		// Commission is shown negated in parentheses, e.g. a commission of 50 formats as "(-" +
		// formatted 50 + ")".
		row.texts[1] = "(-" + app.formatAmount(purchase.getCommission()) + ")";
		row.texts[2] = app.formatAmount(purchase.getPrice());
		row.texts[3] = AppSell.couponTitle(purchase);
		// add a "Coupon redeemed" indicator if applicable
		// Status 3 marks a redeemed coupon; other statuses leave the indicator slot null.
		row.texts[4] = (purchase.getStatus() == 3) ? "!TXT_COUPONINFO_REDEEMED_INDIC" : null;
		return row;
	}
}
