/*
 * Supplies rows for the permission list from parallel arrays. permIds picks a name key, permStates
 * picks the icons, and mandatory, when given, adds a mandatory or optional label. State 0 shows
 * the ask icon, 1 the granted icon, and any other value the denied icon. One ListRow is reused for
 * every row.
 */
package com.lanretec.flyer;

class PermissionListModel implements com.lanretec.framework.ui.layout.ItemSource {
	final AppSell screen;
	final int[] permIds;
	final int[] permStates;
	final boolean[] mandatory;
	String[] permNames;
	com.lanretec.framework.ui.layout.ListRow rowItem;
	PermissionListModel(AppSell screen, int[] permIds, int[] permStates, boolean[] mandatory) {
		this.screen = screen;
		this.permIds = permIds;
		this.permStates = permStates;
		this.mandatory = mandatory;
		// Looked up by permission id, so ids must lie in 0..4.
		this.permNames = new String[]{"TXT_DEVICE_PERM_CAMERA", "TXT_DEVICE_PERM_MIC", "TXT_DEVICE_PERM_LOCATION", "TXT_DEVICE_PERM_PUSH", "TXT_DEVICE_PERM_PHOTOS"};
		this.rowItem = new com.lanretec.framework.ui.layout.ListRow(new String[3], new String[2]);
	}

	@Override
	public int size() {return this.permIds.length;}

	@Override
	public com.lanretec.framework.ui.layout.ListRow getItem(int index) {
		int state = this.permStates[index];
		this.rowItem.images[0] = state == 1 ? "#0x31a8e0,180" : "#0x31a8e0";
		this.rowItem.images[1] = state == 1 ? "#0x31a8e0,180" : "#0x31a8e0,100";
		this.rowItem.images[2] = state == 0 ? "perm_ask" : state == 1 ? "perm_granted" : "perm_denied";
		this.rowItem.texts[0] = com.lanretec.resource.Localizer.get(this.permNames[this.permIds[index]]);
		// Without a mandatory array the second text stays null.
		this.rowItem.texts[1] = this.mandatory != null ? com.lanretec.resource.Localizer.get(this.mandatory[index] ? "TXT_DEVICE_PERM_MANDATORY" : "TXT_DEVICE_PERM_OPTIONAL") : null;
		return this.rowItem;
	}
}
