package com.lanretec.flyer;

import com.lanretec.framework.os.impl.DownloadTarget;
import com.lanretec.framework.os.impl.NativeServices;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.resource.Localizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The owner's edits of the business on the main screen's business tab: the name, about, logo and
 * cover of the app, and the location, phone and opening hours of its branches. The answer of an
 * edit's dialog (action 0) or of the image picker is written into the app details, which are kept
 * as edited and saved to the server; a failed save offers a retry.
 */
class BusinessEditListener extends ItemHandler implements DownloadTarget, ResultCallback, Runnable {

	final MainScreen screen;
	/** The field of the app details or of the branch that the edit sets */
	final String key;
	/** The branch edited, its count for a new one, or -1 for the app's own fields */
	final int branch;
	/** The opening hours the hours dialog edits */
	final Vector hours;

	BusinessEditListener(MainScreen screen, String key, int branch, Vector hours) {
		this.screen = screen;
		this.key = key;
		this.branch = branch;
		this.hours = hours;
	}

	/**
	 * Shows the app's cover, logo and name above the branches; only the owner gets their edit
	 * buttons.
	 */
	static void showDetails(MainScreen screen) {
		LayoutImageItem cover = (LayoutImageItem)screen.view.getLayoutRoot().findItem("app_cover");
		cover.setImage(screen.store.getAppCover(cover, 0));
		LayoutImageItem logo = (LayoutImageItem)screen.view.getLayoutRoot().findItem("app_logo");
		logo.setImage(screen.store.getAppIcon(logo, 0));
		((LayoutTextItem)screen.view.getLayoutRoot().findItem("app_name")).setText(screen.business.getName());
		screen.view.getLayoutRoot().findItem("edit_details").setVisible(screen.isOwner);
	}

	/**
	 * Opens the edit of a command of the business tab: an edit button, or the add-branch row.
	 * Returns false for the commands of the other tabs.
	 */
	static boolean open(MainScreen screen, String command, int type) {
		AppSell app = screen.app;
		AppDetails business = screen.store.getAppDetails();
		int row = screen.branchList.getSelectedIndex();
		// No selection or a row outside branchRows counts as no node.
		Object node = row >= 0 && row < screen.branchRows.size() ? screen.branchRows.elementAt(row) : null;
		// A row that is not a branch index, as the add-branch row, gives the branch count, so
		// saving appends a new branch.
		int branch = node instanceof Integer ? ((Integer)node).intValue() : business.getBranchCount();
		// Type 4 on the branches list is a row chosen; only the add-branch row opens the location
		// search.
		if (type == 4 && command.equals("branches") && "add_branch".equals(node)) {
			app.showSearchDialog("!TXT_EDIT_LOCATION", null, "!TXT_EDIT_LOCATION_HINT", "!TXT_CANCEL", new BusinessEditListener(screen, "address", branch, null));
		} else if (type != 2) {
			return false;
		} else if (command.equals("edit_name") || command.equals("edit_about")) {
			// Dropping "edit_" leaves "name" or "about", the field of the app details.
			String field = command.substring(5);
			app.showMultilineQueryDialog(null, field.equals("name") ? "!TXT_EDIT_NAME" : "!TXT_EDIT_ABOUT", null, business.data.getString(field), null, 0, field.equals("about"), "!TXT_SAVE", "!TXT_CANCEL",
					new BusinessEditListener(screen, field, -1, null));
		} else if (command.equals("edit_logo") || command.equals("edit_cover")) {
			boolean logo = command.equals("edit_logo");
			// The logo is picked at most 256 by 256, the cover 640 by 360; the keys are the fields
			// getPicture and getCover read.
			NativeServices.pickImage("image/*", Localizer.get("TXT_PICK_PHOTO"), logo ? 256 : 640, logo ? 256 : 360, new BusinessEditListener(screen, logo ? "picture" : "cover", -1, null));
		} else if (command.equals("edit_location")) {
			app.showSearchDialog("!TXT_EDIT_LOCATION", business.getBranch(branch).getLocation(), "!TXT_EDIT_LOCATION_HINT", "!TXT_CANCEL", new BusinessEditListener(screen, "address", branch, null));
		} else if (command.equals("edit_phone")) {
			app.showMultilineQueryDialog(null, "!TXT_EDIT_PHONE", null, business.getBranch(branch).getPhone(), null, 0, false, "!TXT_SAVE", "!TXT_CANCEL", new BusinessEditListener(screen, "phone", branch, null));
		} else if (command.equals("edit_hours")) {
			Vector hours = new Vector();
			// getOpeningHours returns null when no hours are set, so the loop checks for it.
			for (Enumeration e = business.getBranch(branch).getOpeningHours(); e != null && e.hasMoreElements();) {
				hours.addElement(e.nextElement());
			}
			app.showHoursDialog("!TXT_EDIT_HOURS", "!TXT_SAVE", "!TXT_CANCEL", hours, new BusinessEditListener(screen, "opening_hours", branch, hours));
		} else if (command.equals("del_branch")) {
			// Deleting needs no dialog: the branch is removed and the details saved at once.
			business.getBranches().remove(branch);
			new BusinessEditListener(screen, null, -1, null).save();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Action 0 sets the field to the dialog's answer: a text, a place of the location search, or
	 * the hours edited; a new branch is added first.
	 */
	@Override
	public boolean onAction(int action, Object value) {
		if (action == 0) {
			JsonArray branches = screen.store.getAppDetails().getBranches();
			JsonObject target = screen.store.getAppDetails().data;
			if (branch >= 0) {
				// An index equal to the size is a new branch, appended before it is looked up.
				if (branch == branches.size()) {
					branches.add(new JsonObject());
				}
				target = (JsonObject)branches.get(branch);
			}
			// The hours dialog edits the hours vector in place, so its windows are written as they
			// stand now.
			if (hours != null) {
				JsonArray windows = new JsonArray();
				for (Enumeration e = hours.elements(); e.hasMoreElements();) {
					windows.add(((TimeWindow)e.nextElement()).values);
				}
				target.put(key, windows);
			} else if (value instanceof JsonObject) {
				JsonObject place = (JsonObject)value;
				target.put("address", place.getString("address"));
				target.put("latitude", place.getFloat("latitude", 0f));
				target.put("longitude", place.getFloat("longitude", 0f));
			} else {
				// Any other value must be a String, as a typed text or the cache key of a picked
				// image.
				target.put(key, (String)value);
			}
			save();
		}
		return true;
	}

	/**
	 * Keeps the details as edited, shows them, and sends them to the server.
	 */
	void save() {
		// The details are kept locally and shown before the server answers; a failed send leaves
		// them edited.
		screen.store.saveEditedApp();
		screen.refresh();
		run();
	}

	/** Sends the edited details; also the retry of a failed save */
	@Override
	public void run() {
		screen.app.showWaitDialog(null);
		screen.store.saveApp(this);
	}

	@Override
	public void onResult(int status) {
		screen.app.hideWaitDialog();
		if (status == 0) {
			screen.refresh();
		} else {
			// This object is the confirm's Runnable, so accepting retries the send through run.
			screen.app.confirm("!TXT_SAVE_DETAILS_ERROR", this, null);
		}
	}

	/** The picked image is kept in the image cache; its key stands for the image until it is saved */
	@Override
	public OutputStream openStream() {
		return new ByteArrayOutputStream();
	}

	@Override
	public void onComplete(String uri, byte[] localData) {
		// A key unique per edit and time, as "edited_cover_" followed by the milliseconds.
		String image = "edited_" + key + "_" + System.currentTimeMillis();
		screen.app.getStorage().putImage(image, new ByteArrayInputStream(localData));
		// The type field is set before the key is written, so both reach the same save.
		screen.store.getAppDetails().data.put(key + "_type", "image/jpeg");
		onAction(0, image);
	}

	@Override
	public void onFailed() {
	}
}
