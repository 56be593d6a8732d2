package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;

/**
 * The admin's chat screen (SCREEN_CHAT): the messages of one room, polled while shown, and a field
 * to answer in it. It opens with a StringPair of the room id and an optional message to show; the
 * room is the public one when its id is the app's, else a customer's private room. The rows and the
 * sending are the main screen's chat tab. The toolbar's bell turns the room's notifications on and
 * off, and a customer's redeem request is redeemed or rejected from its row.
 */
class FeedbackHandler extends MainScreen {

	/** The room shown */
	String roomId;

	@Override
	public int getState() {
		return AppSell.SCREEN_CHAT;
	}

	@Override
	public void handleEvent(Object param) {
		StringPair target = (StringPair)param;
		store = app.getRepository();
		// Without a target the app's public room opens.
		roomId = target != null ? target.primary : store.getAppId();
		// The public room has no thread id; a private room's id is its thread id.
		threadId = roomId == null || roomId.equals(store.getAppId()) ? null : roomId;

		view = getUi().createLayout("TXT_APP_SHORT_CAPTION", "chat", this);
		view.reloadLayout();
		LayoutContainerItem root = view.getLayoutRoot();
		toolbar = (LayoutContainerItem)root.findItem("toolbar");
		// The root's handler routes the commands to onNamedEvent; the back handler sits on the toolbar.
		toolbar.setHandler(backHandler);
		chatList = (LayoutListExItem)root.findItem("chat");
		// The row provider reads the messages Vector, so it must be refilled in place, never
		// replaced.
		chatList.setModel(new MessageRowProvider(this, messages));

		// The messages are loaded first because openThread searches them for the message to scroll
		// to.
		reloadMessages();
		if (target != null && target.secondary != null) {
			openThread(target.secondary);
		}
		// Opening the chat always turns the room's notifications on before the bell is drawn.
		store.roomNotifEnabled = true;
		showNotifState();
		new RoomActionCallback(this, RoomActionCallback.FETCH, null).run();
		store.trackPageView("chat");
	}

	/**
	 * Shows the room's notification setting on the toolbar's bell: struck through when off.
	 */
	void showNotifState() {
		// The bell can be drawn only while the view exists; update drops it.
		if (view != null) {
			((LayoutTextItem)view.getLayoutRoot().findItem("notif")).setText(store.roomNotifEnabled ? "\uf0f3" : "\uf1f6");
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
		stopChat();
	}

	@Override
	public void update() {
		view = null;
		toolbar = null;
		chatList = null;
	}

	/**
	 * Loads the room's cached messages; loading starts its polling.
	 */
	@Override
	void reloadMessages() {
		java.util.Vector source = threadId == null ? store.loadPublicThreads(this) : store.loadPrivateThreads(threadId, this);
		// Copied into messages rather than assigned, as the row provider holds that Vector.
		messages.removeAllElements();
		for (int i = 0; i < source.size(); ++i) {
			messages.addElement(source.elementAt(i));
		}
		updateContent();
	}

	@Override
	void stopChat() {
		// The room cleared follows the same thread id test as reloadMessages.
		if (threadId == null) {
			store.clearPublicThreads();
		} else {
			store.clearPrivateThreads();
		}
	}

	@Override
	void refresh() {
		updateContent();
	}

	/**
	 * Back returns to the screen below, or to the main screen when the chat was opened alone.
	 */
	@Override
	void goBack() {
		if (!app.goBack()) {
			// Opens the main screen with ScreenEvent(1), the same event MainScreen builds for an
			// admin by default.
			app.setScreen(AppSell.SCREEN_MAIN, new ScreenEvent(1));
		}
	}

	@Override
	public boolean onNamedEvent(String name, int type) {
		// A tap on a chat row itself is consumed and does nothing.
		if (type == 4 && name.equals("chat")) {
			return true;
		}
		if (type == 2 && name.equals("notif")) {
			new RoomActionCallback(this, RoomActionCallback.NOTIF, null).run();
			return true;
		}
		// Row 0 is the header, so row n holds message n-1; the range check drops the header and
		// stale selections.
		int index = chatList.getSelectedIndex() - 1;
		if (type == 2 && (name.equals("redeem") || name.equals("reject")) && index >= 0 && index < messages.size()) {
			new RoomActionCallback(this, name.equals("redeem") ? RoomActionCallback.REDEEM : RoomActionCallback.REJECT, (ChatMessage)messages.elementAt(index)).run();
			return true;
		}
		// Anything else, the send button among them, goes to the main screen.
		return super.onNamedEvent(name, type);
	}
}
