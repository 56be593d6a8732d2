package com.lanretec.framework.ui;

import com.lanretec.framework.os.Lifecycle;
import com.lanretec.framework.ui.impl.UIManagerHolder;

import java.util.Vector;

/**
 * The application singleton with its screens. Every UiElement registers itself on construction
 * and is found by its getState() id; the shown screens form a stack, the top one is current.
 * The hosting activity calls the lifecycle hooks.
 */
public abstract class UiApplication {
	private static UiApplication application;

	/** The host's lifecycle; start() ends the application */
	protected final Lifecycle lifecycle;

	/** The registered screen elements */
	private final Vector screens = new Vector();

	/** The screen stack: elements and the data each was opened with, the top one last */
	private final Vector stack = new Vector();
	private final Vector stackData = new Vector();

	private String[] arguments;
	private boolean suspended;

	protected UiApplication(Lifecycle lifecycle) {
		this.lifecycle = lifecycle;
		// The last instance constructed becomes the global one; a second one replaces it.
		application = this;
	}

	public static UiApplication getApplication() {
		return application;
	}

	public void register(UiElement element) {
		screens.addElement(element);
	}

	public UiManager getManager() {
		return UIManagerHolder.getInstance();
	}

	/**
	 * The image and download cache
	 */
	public UiManager getStorage() {
		return getManager();
	}

	/**
	 * @return the registered element with this id, or null
	 */
	public UiElement findScreen(int id) {
		// Searched from the newest, so an element registered later with a duplicate id wins.
		for (int i = screens.size() - 1; i >= 0; --i) {
			UiElement e = (UiElement)screens.elementAt(i);
			if (e.getState() == id) {
				return e;
			}
		}
		return null;
	}

	public UiElement getCurrentScreen() {
		return stack.isEmpty() ? null : (UiElement)stack.lastElement();
	}

	public Object getCurrentScreenData() {
		return stackData.isEmpty() ? null : stackData.lastElement();
	}

	/**
	 * Shows a screen on top of the current one; going back returns to the one below.
	 */
	public void pushScreen(int id, Object data) {
		UiElement e = findScreen(id);
		if (e != null) {
			UiElement top = getCurrentScreen();
			if (top != null) {
				// The covered screen stays on the stack and keeps its views.
				hide(top, false);
			}
			// stack and stackData always grow and shrink together; their indexes must stay
			// aligned.
			stack.addElement(e);
			stackData.addElement(data);
			show(e, data);
		}
	}

	/**
	 * Replaces the top screen with this one.
	 */
	public void replaceScreen(int id, Object data) {
		UiElement e = findScreen(id);
		if (e != null) {
			if (!stack.isEmpty()) {
				// Popped before it is hidden, so its views are dropped unless it is still further
				// down the stack.
				hide(pop(), true);
			}
			stack.addElement(e);
			stackData.addElement(data);
			show(e, data);
		}
	}

	/**
	 * Clears the stack and shows this screen alone.
	 */
	public void setScreen(int id, Object data) {
		UiElement e = findScreen(id);
		if (e != null) {
			// Runs before the push, so a screen that was on the stack has its views dropped and is
			// built again by show.
			clear();
			stack.addElement(e);
			stackData.addElement(data);
			show(e, data);
		}
	}

	private UiElement pop() {
		UiElement top = (UiElement)stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		stackData.removeElementAt(stackData.size() - 1);
		return top;
	}

	/**
	 * Hides the current screen and removes every screen from the stack, dropping their views.
	 */
	private void clear() {
		UiElement top = getCurrentScreen();
		// A copy of the old stack is kept so its screens can be updated after the stack is
		// emptied.
		Vector old = (Vector)stack.clone();
		stack.removeAllElements();
		stackData.removeAllElements();
		if (top != null) {
			hide(top, false);
		}
		for (int i = 0; i < old.size(); ++i) {
			// Only the first occurrence counts, so a screen pushed twice is updated once.
			if (old.indexOf(old.elementAt(i)) == i) {
				((UiElement)old.elementAt(i)).update();
			}
		}
	}

	/**
	 * Removes the current screen and shows the one below it again, as it was left.
	 * 
	 * @return false when there was no screen to go back to
	 */
	public boolean goBack() {
		// Going back needs a screen below the current one; the last screen is never removed here.
		if (stack.size() < 2) {
			return false;
		}
		hide(pop(), true);
		UiElement e = getCurrentScreen();
		// The screen below is shown again without handleEvent, so it keeps the control and state
		// it had.
		getManager().showControl(e.getControl());
		e.onShow();
		return true;
	}

	/**
	 * Forgets the screens below the current one.
	 */
	public void reset() {
		// Removes from the bottom; when done the current screen is the only one left.
		while (stack.size() > 1) {
			UiElement e = (UiElement)stack.elementAt(0);
			stack.removeElementAt(0);
			stackData.removeElementAt(0);
			// A screen that is still higher up the stack keeps its views.
			if (!stack.contains(e)) {
				e.update();
			}
		}
	}

	/**
	 * Activates a screen: the event builds its control, which is put on the display.
	 */
	private void show(UiElement e, Object data) {
		// handleEvent must run first: it builds the control that is then put on the display.
		e.handleEvent(data);
		getManager().showControl(e.getControl());
		e.onShow();
	}

	/**
	 * Covers a screen, or removes it, which drops its views until it is shown again.
	 */
	private void hide(UiElement e, boolean removed) {
		e.onHide();
		getManager().hideControl(e.getControl());
		// A removed screen that is still lower in the stack keeps its views.
		if (removed && !stack.contains(e)) {
			e.update();
		}
	}

	public void switchScreen(int id, Object data) {
		setScreen(id, data);
	}

	public void showScreen(int id, Object data) {
		setScreen(id, data);
	}

	public ScreenNavigator getNavigator() {
		return new ScreenNavigator(this);
	}

	public UiElement getDialogElement() {
		return getCurrentScreen();
	}

	public Object getDialogValue() {
		return getCurrentScreenData();
	}

	/**
	 * Ends the application through its host.
	 */
	public void exit() {
		lifecycle.start();
	}

	/**
	 * Brings the application's task to the front.
	 */
	public void activate() {
		getManager().activate();
	}

	public boolean isSuspended() {
		return suspended;
	}

	/**
	 * @return the launch arguments (a deep link or a notification's data), or null
	 */
	public String[] getArguments() {
		return arguments;
	}

	public void setArguments(String[] arguments) {
		this.arguments = arguments;
	}

	public int getFeatureFlags() {
		return 0;
	}

	public String getAppKey() {
		return null;
	}

	protected String getAppName() {
		return null;
	}

	public void onCreate() {
	}

	public void onFocusChanged(boolean focused) {
	}

	public void onResume() {
		// Only onResume clears the flag; onPause and onSuspend both set it.
		suspended = false;
	}

	public void onPause() {
		suspended = true;
	}

	public void onSuspend() {
		suspended = true;
	}

	public void onLowMemory() {
		getManager().freeMemory();
	}

	public void onExit() {
		// Hides the current screen and drops the views of every screen on the stack.
		clear();
	}
}
