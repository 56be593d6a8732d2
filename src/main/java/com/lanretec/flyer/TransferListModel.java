/*
 * Supplies the transfers list from the Transfer objects that loadTransfers puts in a vector; each
 * row gives time, formatted amount and the transferred-to text.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.ListRow;

import java.util.Vector;

class TransferListModel implements ItemSource {
	final AppSell app;
	final Vector rows;
	/**
	 * One row object is reused, so each getItem call overwrites the previous result.
	 */
	ListRow row;
	
	TransferListModel(AppSell app, Vector rows) {
		this.app = app;
		this.rows = rows;
		this.row = new ListRow(null, new String[3]);
	}
	
	@Override
	public int size() {
		return rows.size();
	}
	
	@Override
	public ListRow getItem(int index) {
		Transfer transfer = (Transfer) rows.elementAt(index);
		row.texts[0] = AppSell.formatDateTime(transfer.getTransferTime());
		row.texts[1] = app.formatAmount(transfer.getAmount());
		row.texts[2] = transfer.getTransferredTo();
		return row;
	}
}
