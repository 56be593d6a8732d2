package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.BaseControl;
import com.lanretec.framework.ui.LayoutControl;
import com.lanretec.framework.ui.NamedControlHost;
import com.lanretec.framework.ui.TrackInfo;
import com.lanretec.framework.ui.UiElement;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.ui.layout.ListEntry;
import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.framework.util.ValueListener;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The main screen (SCREEN_MAIN): a pager of three tabs, the business with its branches (0), the
 * flyers (1) and the chat (2). It opens with a ScreenEvent: code 0 shows the shop as its customers
 * see it, any other code as its owner; mode is the tab. The admin's chat tab lists the inbox, the
 * customer's the public room, or the private thread once one is opened.
 */
class MainScreen extends UiElement implements NamedControlHost, RefreshListener, ThreadListener, MessageStore, ValueListener {

	static final int TAB_BUSINESS = 0;
	static final int TAB_FLYERS = 1;
	static final int TAB_CHAT = 2;

	/** The state of the view: the tab shown */
	static class ViewState {
		/**
		 * -1 is no tab yet, so the first selectTab always runs.
		 */
		int tabIndex = -1;
	}

	/** Whether one of the app's dialogs or popups covers the screen */
	class DialogState {
		/**
		 * Asked on each call, so it follows the dialogs as they open and close.
		 */
		boolean isOpen() {
			return app.isDialogShown();
		}
	}

	final AppSell app;
	AppRepository store;
	AppDetails business;
	/**
	 * loadState replaces it with the repository's Vector.
	 */
	Vector flyers = new Vector();
	final Vector branchRows = new Vector();
	/**
	 * Filled in place; the row providers hold this Vector.
	 */
	final Vector messages = new Vector();
	boolean isPublished;
	boolean isOwner;
	/** Held back while a popup is shown, run when it is answered */
	Runnable pendingAction;
	/** The private thread shown in the customer's chat tab, or null for the public room */
	String threadId;

	LayoutControl view;
	LayoutContainerItem toolbar;
	LayoutListExItem tabBar, pager, branchList, flyerList, chatList;
	final ViewState viewState = new ViewState();
	final DialogState dialog = new DialogState();
	/** Goes back unless a dialog is open; the toolbar's back button */
	final ScreenBackHandler backHandler = new ScreenBackHandler(this);
	/** Redraws the flyer list while a deal's countdown runs */
	DelayedCallback refreshTimer;
	private final TrackInfo[] layouts = {new TrackInfo(2, 1, null, null)};

	MainScreen() {
		app = AppSell.getInstance();
	}

	@Override
	public int getState() {
		return AppSell.SCREEN_MAIN;
	}

	/**
	 * Builds the view from the "main" layout with the lists of the three tabs.
	 */
	@Override
	public void handleEvent(Object param) {
		ScreenEvent event = param instanceof ScreenEvent ? (ScreenEvent)param : new ScreenEvent(app.isAdmin ? 1 : 0);
		store = app.getRepository();
		// Both an admin and a non-zero code are needed: code 0 shows even an admin the customer's
		// view.
		isOwner = app.isAdmin && event.code != 0;
		// AppSell opens the customer's chat tab (mode 2) for the private thread with the business.
		threadId = !app.isAdmin && event.mode == TAB_CHAT ? store.getCustId() : null;

		view = getUi().createLayout("TXT_APP_SHORT_CAPTION", "main", this);
		view.reloadLayout();
		LayoutContainerItem root = view.getLayoutRoot();
		toolbar = (LayoutContainerItem)root.findItem("toolbar");
		// The root's handler routes the commands to onNamedEvent; the back handler sits on the toolbar.
		toolbar.setHandler(backHandler);
		// Only the owner gets the menu.
		toolbar.findItem("menu").setVisible(isOwner);
		tabBar = (LayoutListExItem)root.findItem("tabs");
		// The tab bar's rows are the titles of the three tabs.
		Vector tabs = new Vector();
		String[] titles = {"!TXT_MAIN_TAB_BUSINESS", "!TXT_MAIN_TAB_FLYERS", "!TXT_MAIN_TAB_CHAT"};
		for (int i = 0; i < titles.length; i++) {
			tabs.addElement(new ListEntry(null, new String[]{titles[i]}));
		}
		tabBar.setModel(new EntryListAdapter(app, tabs));
		pager = (LayoutListExItem)root.findItem("pager");
		branchList = (LayoutListExItem)root.findItem("branches");
		flyerList = (LayoutListExItem)root.findItem("flyers");
		chatList = (LayoutListExItem)root.findItem("chat");
		refreshTimer = new DelayedCallback(this);

		// The state is loaded before the lists get their models.
		loadState();
		String[] tierImages = {"tier0", "tier1", "tier2", "tier3"};
		String[] tierTexts = {"!TXT_TIER_0", "!TXT_TIER_1", "!TXT_TIER_2", "!TXT_TIER_3"};
		// The owner's business tab adds the edit buttons and the add-branch row.
		branchList.setModel(new BranchRowProvider(this, isOwner, isOwner ? 1 : 0));
		BusinessEditListener.showDetails(this);
		// The owner edits and deletes a flyer in its dialog, so the rows carry no action buttons.
		flyerList.setModel(new FlyerRowProvider(this, isOwner, tierImages, tierTexts, "empty_pic", false));
		// The layout may have no chat list, so its model is set only when one exists.
		if (chatList != null) {
			chatList.setModel(new MessageRowProvider(this, messages));
		}

		// Reset so selectTab doesn't skip the tab of a rebuilt view.
		viewState.tabIndex = -1;
		// A mode outside 0 to 2 opens the flyers tab.
		selectTab(event.mode >= TAB_BUSINESS && event.mode <= TAB_CHAT ? event.mode : TAB_FLYERS);
		store.trackPageView("main");
	}

	/**
	 * Reads the business and its flyers from the repository.
	 */
	private void loadState() {
		business = store.getAppDetails();
		if (business == null) {
			// No details yet, as before the first answer of the server: an empty business.
			business = new AppDetails(store, new JsonObject());
		}
		flyers = store.getFlyers();
		// Only a publish state of 3 counts as published; it gates the owner's popups.
		isPublished = business.getPublishState() == 3;
		// Branch rows are dropped on each load.
		branchRows.removeAllElements();
	}

	@Override
	public BaseControl getControl() {
		return view;
	}

	@Override
	public void onShow() {
		store.addRefreshListener(this);
		new PanelScrollCallback(this).onValue(Boolean.TRUE);
		// The once-only popups are for the owner only.
		if (isOwner) {
			showOncePopup();
		}
	}

	@Override
	public void onHide() {
		// Undoes onShow, then stops the chat's polling and the countdown.
		store.removeRefreshListener(this);
		stopChat();
		refreshTimer.cancel();
	}

	/**
	 * Drops the view; handleEvent builds it again.
	 */
	@Override
	public void update() {
		// refreshTimer is null before the first handleEvent.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		view = null;
		toolbar = null;
		tabBar = pager = branchList = flyerList = chatList = null;
	}

	/**
	 * The owner is asked once after the app went live whether to promote it, once whether to poll
	 * the Facebook page for posts, and once, when there are flyers, to promote one.
	 */
	private void showOncePopup() {
		// At most one popup per show: the first in this order whose flag is unset and whose
		// conditions hold.
		if (isPublished && !AppConfig.getBoolean("WAS_LAUNCHED_POPUP_SHOWN", false)) {
			app.showQueryDialogWithValue("!TXT_LAUNCHED_POPUP", "!TXT_YES", "!TXT_NO", null, new LaunchPopupListener(this));
		} else if (!AppConfig.getBoolean("WAS_FB_POPUP_SHOWN", false)) {
			app.showQueryDialogWithValue("!TXT_FB_POLL_POPUP", "!TXT_YES", "!TXT_NO", null, new FbPollPopupListener(this));
		} else if (isPublished && flyers.size() > 0 && !AppConfig.getBoolean("WAS_PROMOTE_POPUP_SHOWN", false)) {
			app.showQueryDialogWithValue("!TXT_PROMOTE_POPUP", "!TXT_YES", "!TXT_NO", null, new PromotePopupListener(this));
		}
	}

	/**
	 * Opens the promotion editor; the held back action runs when it closes.
	 */
	void openPromotion(Runnable action) {
		// Only one action is held; a second call replaces the first.
		pendingAction = action;
		// Both answers dismiss the popup the same way.
		new PromoteDialog(app).showPromote(new ConfirmDialogListener(app, new DismissPopupTask(this), new DismissPopupTask(this)));
	}

	/**
	 * AppSell's route to a room: the customer's chat tab then shows its private thread.
	 */
	void showTab(int index) {
		if (!app.isAdmin && index == TAB_CHAT) {
			openRoom(store.getCustId());
		} else {
			selectTab(index);
		}
	}

	/**
	 * Shows a tab in the tab bar and the pager. The chat tab polls its messages while shown.
	 */
	void selectTab(int index) {
		// Selecting the current tab does nothing, so the chat is not restarted.
		if (index == viewState.tabIndex) {
			return;
		}
		// Leaving the chat stops its polling before the index changes.
		if (viewState.tabIndex == TAB_CHAT) {
			stopChat();
		}
		viewState.tabIndex = index;
		tabBar.setSelectedIndex(index);
		// The pager moves only when it isn't already there, as when a swipe chose the tab.
		if (pager.getCurrentIndex() != index) {
			pager.setCurrentIndex(index);
		}
		if (index == TAB_CHAT) {
			startChat();
		}
	}

	private void startChat() {
		// Only the admin listens for inbox threads; a customer's room starts when it is loaded.
		if (app.isAdmin) {
			store.setThreadListener(this);
			store.fetchMessageThreads(null);
		}
		reloadMessages();
	}

	void stopChat() {
		// Mirrors startChat: the admin drops the listener, a customer clears the room that was
		// loaded.
		if (app.isAdmin) {
			store.setThreadListener(null);
		} else if (threadId != null) {
			store.clearPrivateThreads();
		} else {
			store.clearPublicThreads();
		}
	}

	/**
	 * Fills the chat rows: the admin's inbox threads, or the messages of the customer's room.
	 */
	void reloadMessages() {
		Vector source;
		if (app.isAdmin) {
			source = store.getRecentMessages();
		} else if (threadId != null) {
			source = store.loadPrivateThreads(threadId, this);
		} else {
			source = store.loadPublicThreads(this);
		}
		// Refilled in place, since the row provider holds this Vector.
		messages.removeAllElements();
		for (Enumeration e = source.elements(); e.hasMoreElements();) {
			messages.addElement(e.nextElement());
		}
		updateContent();
	}

	/**
	 * Scrolls to a message of the room shown.
	 */
	void openThread(String messageId) {
		// Does nothing when the id is not among the loaded messages; messageId must not be null.
		for (int i = 0; i < messages.size(); ++i) {
			if (messageId.equals(((ChatMessage)messages.elementAt(i)).getId())) {
				// The first row is the header.
				chatList.scrollToItem(i + 1);
				break;
			}
		}
	}

	/**
	 * Opens a private thread in the customer's chat tab.
	 */
	void openRoom(String id) {
		// The old room is stopped while threadId still names it.
		if (viewState.tabIndex == TAB_CHAT) {
			stopChat();
		}
		threadId = id;
		// Already on the chat tab, only the rows are reloaded; otherwise selecting the tab loads
		// them.
		if (viewState.tabIndex == TAB_CHAT) {
			reloadMessages();
		} else {
			selectTab(TAB_CHAT);
		}
	}

	/**
	 * Opens the flyer dialog of a flyer by its id.
	 */
	void open(String flyerId) {
		Flyer flyer = store.getFlyerById(flyerId);
		if (flyer != null) {
			app.showFlyerDialog(flyer);
		}
	}

	/**
	 * Closes the flyer dialog.
	 */
	void close() {
		app.closePopup(true);
	}

	/**
	 * Back from a private thread returns to the public room; otherwise to the previous screen.
	 */
	void goBack() {
		// With a thread open on the chat tab, back first leaves the thread; only then the screen.
		if (threadId != null && viewState.tabIndex == TAB_CHAT) {
			stopChat();
			threadId = null;
			reloadMessages();
		} else {
			app.goBack();
		}
	}

	void onRequestReceived(String roomId, String text) {
		app.showNote(text, true);
	}

	void onPurchaseReceived(String purchaseId, String text) {
		app.showNote(text, true);
		// A purchase reloads everything from the server.
		store.refreshAll(null);
	}

	void onMessageReceived(String roomId, String text) {
		app.showNote(text, true);
		// The rows are reloaded only while the chat tab is shown.
		if (viewState.tabIndex == TAB_CHAT) {
			reloadMessages();
		}
	}

	/**
	 * Reads the repository again and redraws the three lists.
	 */
	void refresh() {
		// Nothing to redraw once update dropped the view.
		if (view == null) {
			return;
		}
		loadState();
		BusinessEditListener.showDetails(this);
		branchList.refresh();
		flyerList.refresh();
		updateContent();
	}

	/**
	 * Redraws the chat rows.
	 */
	void updateContent() {
		if (chatList != null) {
			chatList.refresh();
		}
	}

	/**
	 * Appends the opening hours, one window a line, and tells whether the branch is open now.
	 */
	boolean formatOpeningHours(Enumeration hours, StringBuilder text) {
		boolean open = false;
		if (hours == null) {
			return open;
		}
		Calendar now = Calendar.getInstance();
		// Days count from 0 for Sunday, as dayNames is indexed.
		int day = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Minutes since midnight: 14:30 gives 870.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		while (hours.hasMoreElements()) {
			TimeWindow window = (TimeWindow)hours.nextElement();
			int fd = window.fromDow();
			int td = window.toDow();
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(StringUtil.formatMessage(fd == td ? "!TXT_OPENINGHOURS_SINGLEDAY" : "!TXT_OPENINGHOURS_MULTIDAY", new Object[]{app.dayNames[fd], app.dayNames[td],
					new Integer(window.fromHour()), new Integer(window.fromMin()), new Integer(window.toHour()), new Integer(window.toMin())}));

			// The days may wrap past Saturday, and the hours past midnight.
			boolean onDay = fd <= td ? day >= fd && day <= td : day >= fd || day <= td;
			// Days from 5 to 1 cover 5, 6, 0 and 1.
			int from = window.fromHour() * 60 + window.fromMin();
			int to = window.toHour() * 60 + window.toMin();
			// From 22:00 to 02:00 gives from 1320 and to 120, so 23:00 (1380) and 01:00 (60) are
			// in, and 02:00 is not.
			boolean inHours = from < to ? minute >= from && minute < to : minute >= from || minute < to;
			// Open when any window holds now; every window is still written out.
			open |= onDay && inHours;
		}
		return open;
	}

	/** The repository changed */
	@Override
	public void onRefresh() {
		// The redraw is queued with AppConfig.runLater rather than run inside the listener call.
		AppConfig.runLater(new PageRefreshTask(this));
	}

	/** The admin's inbox changed */
	@Override
	public void onChanged() {
		AppConfig.runLater(new ContentUpdateTask(this));
	}

	@Override
	public void onReset() {
		reloadMessages();
	}

	@Override
	public void onNewMessages(Vector newMessages) {
		// New messages go to the end of the rows.
		for (Enumeration e = newMessages.elements(); e.hasMoreElements();) {
			messages.addElement(e.nextElement());
		}
		updateContent();
	}

	/** A tick of the countdown timer */
	@Override
	public void onValue(Object value) {
		if (flyerList != null) {
			flyerList.refresh();
		}
	}

	@Override
	public boolean onNamedEvent(String name, int type) {
		// The owner's edit buttons are tried first.
		if (isOwner && BusinessEditListener.open(this, name, type)) {
			return true;
		}
		if (type == 4 && (name.equals("tabs") || name.equals("pager"))) {
			new ItemSelectionListener(this).onValue(name.equals("tabs") ? tabBar : pager);
			return true;
		}
		if (type == 4 && name.equals("flyers")) {
			openFlyerRow(flyerList.getSelectedIndex());
			return true;
		}
		// Only a customer's flyer row has these buttons; the event is consumed even when the row
		// is out of range.
		if (type == 2 && !app.isAdmin && (name.equals("like") || name.equals("buy_flyer"))) {
			// A button of a customer's flyer row; the row is selected first.
			int position = flyerList.getSelectedIndex() - 1;
			// Row 0 is the header, so row n is flyer n-1.
			if (position >= 0 && position < flyers.size()) {
				Flyer flyer = (Flyer)flyers.elementAt(position);
				if (name.equals("like")) {
					flyer.like();
					flyerList.refresh();
				} else {
					app.openPurchase(flyer);
				}
			}
			return true;
		}
		if (type == 4 && name.equals("chat")) {
			// The header offsets the rows by one; a customer's tap on a message does nothing.
			int index = chatList.getSelectedIndex() - 1;
			if (app.isAdmin && index >= 0 && index < messages.size()) {
				ChatMessage thread = (ChatMessage)messages.elementAt(index);
				// A thread without an id is the public room, opened under the app's id.
				app.openRoom(thread.getThreadId() != null ? thread.getThreadId() : store.getAppId());
			}
			return true;
		}
		if (type == 2 && name.equals("menu")) {
			OwnerMenuListener menu = new OwnerMenuListener(app);
			// The menu's x is 200 left of the layout's right edge, its y 48.
			app.showMenu(view.getLayoutRoot().getWidth() - 200, 48, menu.entries, menu);
			return true;
		}
		if (type == 2 && name.startsWith("url:")) {
			// a link in the about text
			AppConfig.openUrl(name.substring(4));
			return true;
		}
		if (type == 2 && name.equals("back")) {
			// Goes back through the handler, which does nothing while a dialog is open.
			backHandler.isBusy();
			return true;
		}
		if (type == 2 && name.equals("send")) {
			LayoutTextEditItem input = (LayoutTextEditItem)view.getLayoutRoot().findItem("chat_text");
			String text = input.getText();
			// Empty input sends nothing; the field is cleared before the message goes out.
			if (text != null && text.length() > 0) {
				input.setText(null);
				// The message is appended at once as sendMessage returns it.
				messages.addElement(store.sendMessage(store.createMessage(text, threadId), null));
				updateContent();
			}
			return true;
		}
		// Unhandled events return false.
		return false;
	}

	/**
	 * A flyer row opens its dialog; the owner's last row adds a coupon.
	 */
	private void openFlyerRow(int index) {
		// Rows before the flyers: the header, and the owner's statistics.
		int position = index - (isOwner ? 2 : 1);
		// For the owner, flyers start at row 2: with 3 flyers, rows 2 to 4 open them and row 5
		// adds a coupon.
		if (position >= 0 && position < flyers.size()) {
			app.showFlyerDialog((Flyer)flyers.elementAt(position));
		} else if (isOwner && position == flyers.size()) {
			app.showNewCouponDialog(new ConfirmDialogListener(app, new PageRefreshTask(this), null));
		}
	}

	@Override
	public void refreshAll() {
		refresh();
	}

	@Override
	public void onEvent(int id, Object param) {
	}

	@Override
	public boolean onKeyPress(int scanCode, int type) {
		return false;
	}

	@Override
	public boolean onPointerEvent(int code, int x, int y) {
		return false;
	}

	@Override
	public TrackInfo[] loadItems(Object context) {
		return layouts;
	}

	@Override
	public void onCommit() {
	}
}
