/*
 * Presents the shippings JSON array as a one-column list. Each row shows an entry's address, or
 * the current-location label when the entry has none. One ListRow is reused for every getItem
 * call, so a row must be read before the next is requested.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

class LocationListModel implements com.lanretec.framework.ui.layout.ItemSource {
	final AppSell screen;
	final JsonArray shippings;
	com.lanretec.framework.ui.layout.ListRow row;

	LocationListModel(AppSell screen, JsonArray shippings) {
		this.screen = screen;
		this.shippings = shippings;
		this.row = new com.lanretec.framework.ui.layout.ListRow(new String[1], new String[1]);
	}

	@Override
	public int size() {
		// Reads the array live, so entries added or removed elsewhere show on the next refresh.
		return this.shippings.size();
	}


	@Override
	public com.lanretec.framework.ui.layout.ListRow getItem(int i) {
		JsonObject obj = (JsonObject) this.shippings.get(i);
		String loc = obj.getString("address");
		this.row.images[0] = loc != null ? "list_loc" : "home_loc";
		// Multi-line addresses are flattened to one line joined by ", ".
		this.row.texts[0] = loc != null ? com.lanretec.framework.util.StringUtil.replace(loc, "\n", ", ") : com.lanretec.resource.Localizer.get("TXT_CURRENT_LOCATION");
		return this.row;
	}
}
