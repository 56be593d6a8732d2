/*
 * Runs the setup wizard: handleEvent builds the view, then a login tap starts a chain of callbacks
 * (settings, Facebook login, signup, page fetch, email update, app creation) that each call back
 * into this screen through package fields. The screen holds the state those callbacks share: the
 * service, the pages vector behind the picker, the chosen appId and the active popup. Every
 * failure offers a retry that restarts at loginWithFacebook, and the time spent in setup is
 * reported at most once per show.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.app.SellApp;
import com.lanretec.framework.os.impl.Connectivity;
import com.lanretec.framework.os.impl.PlatformServices;
import com.lanretec.framework.ui.BaseControl;
import com.lanretec.framework.ui.LayoutControl;
import com.lanretec.framework.ui.NamedControlHost;
import com.lanretec.framework.ui.TrackInfo;
import com.lanretec.framework.ui.UiElement;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;

import java.util.Vector;

public class SetupScreen extends UiElement implements NamedControlHost {

  private LayoutControl view;
  /**
   * Popup currently shown; hidePopup fades it out before another opens, and search results
   * relayout it.
   */
  LayoutContainerItem popupContainer;
  LayoutListExItem pageList;
  /**
   * Pages or apps behind the picker; AppListAdapter reads it and list picks index into it, so it
   * is replaced before showPickPopup is called.
   */
  Vector pages;
  private LayoutTextEditItem emailField;
  private LayoutButtonItem confirmEmailButton;
  AppRepository service;
  /**
   * Id used by the createApp request; set from the profile, a single purchased app or a list pick.
   */
  String appId;

  /** Email entered by the user in the email popup, sent to the server on confirm */
  private String email;
  /**
   * Long.MIN_VALUE marks the timing as already reported.
   */
  private long startTime;
  private TrackInfo[] layouts = {new TrackInfo(2, 1, null, null) };

  /**
   * The confirm dialog runs listener on its positive action; callers pass a retry task.
   */
  void showErrorPopup(String message, final Runnable listener, Runnable onCancel) {
    AppSell.getInstance().confirm(message, listener, onCancel);
  }

  /**
   * Shows a modal popup with a list of items.
   */
  final void showPickPopup(String layoutId, String title, String caption, String bottomLabel) {
    // Fades out the previous popup before looking up the new one by layout id.
    hidePopup();
    popupContainer = (LayoutContainerItem) view.getLayoutRoot().findItem(layoutId);
    popupContainer.reset();
    pageList = (LayoutListExItem) popupContainer.findItem("list");
    ((LayoutTextItem) popupContainer.findItem("title")).setText(title);
    ((LayoutTextItem) popupContainer.findItem("desc")).setText(caption);
    LayoutContainerItem buttonContainer = (LayoutContainerItem) popupContainer.findItem("button_container");
    // Popups without a button container get no button; a null label leaves the cleared container
    // empty.
    if (buttonContainer != null) {
      buttonContainer.clear();
      if (bottomLabel != null) {
        ((LayoutButtonItem) ((LayoutContainerItem) buttonContainer.inflate("button", "button")).findItem("bottom_but")).setText(bottomLabel);
      }
    }
    pageList.setSource(new AppListAdapter(this));
    LayoutContainerItem search = (LayoutContainerItem) popupContainer.findItem("search");
    // The search box stays visible only in marketing mode.
    if (search != null && !service.isMarketing()) {
      search.hide();
    }
    popupContainer.relayout();
    popupContainer.fadeTo(255, 500);
  }

  /**
   * Reports to statistics the time spent on page.
   */
  private void reportSetupTime() {
    if (startTime != Long.MIN_VALUE) {
      // Example: shown at 1000 and hidden at 61000 reports 60000, after which the MIN_VALUE mark
      // blocks a second report.
      service.trackTiming("time in setup", System.currentTimeMillis() - startTime);
      startTime = Long.MIN_VALUE;
    }
  }

  public int getState() {
    return AppSell.SCREEN_SETTINGS;
  }

  public void onEvent(int event, Object detail) {
    switch (event)  {
    // Event 1 goes back to the previous screen; all other events are ignored.
    case 1 :
      SellApp.getInstance().goBack();
      break;
    }
  }

  /**
   * Saves the email by calling the server
   */
  final void updateEmail() {
    ResultCallback callback = new EmailUpdateCallback(this);
    AppSell.getInstance().showWaitDialog("!TXT_PLEASE_WAIT");
    // With no confirmed email the callback runs at once with status 0, going straight to app
    // creation while the wait dialog stays up.
    if (email != null) {
      service.trackEventCount("setup email update", 1);
      service.updateEmail(email, callback);
    } else {
      callback.onResult(0);
    }
  }

  /**
   * Starts the Facebook login process.
   */
  final void loginWithFacebook() {
    // Connection type 0 is handled as offline; the retry task calls this method again.
    if (Connectivity.current().getType() == 0) {
      showErrorPopup("!TXT_NETWORK_ERROR", new RetryNetworkTask(this), null);
      return;
    }
    service.trackEventCount("setup fb login tapped", 1);
    String appId = AppConfig.getString("FB_APPLICATION", null);
    AppSell.getInstance().showWaitDialog("!TXT_PLEASE_WAIT");
    // Without a configured Facebook app id the settings are fetched first, and LoginCallback calls
    // back into this method on success.
    if (appId == null) {
      service.fetchSettings(new LoginCallback(this));
    } else {
      PlatformServices.facebookLogin(appId,
          AppSell.splitPipe(AppConfig.getString("FB_READ_PERMISSIONS", null)), null,
          new FacebookLoginListener(this));
    }
  }

  private void hidePopup() {
    if (popupContainer != null) {
      popupContainer.fadeTo(0, 500);
    }
  }

  /**
   * Opens the email popup to ask the user for an optional contact e-mail.
   */
  final void showEmailPopup() {
    hidePopup();
    service.trackEventCount("setup show email popup", 1);
    popupContainer = (LayoutContainerItem) view.getLayoutRoot().findItem("email_popup");
    emailField = (LayoutTextEditItem) popupContainer.findItem("email");
    confirmEmailButton = (LayoutButtonItem) popupContainer.findItem("confirm_email_but");
    String email = service.getEmail();
    // A prefilled email enables confirm with state 0; otherwise state 2 holds until text is typed.
    if (email != null && email.length() > 0) {
      emailField.setText(email);
      confirmEmailButton.setState(0);
    } else {
      confirmEmailButton.setState(2);
    }
    popupContainer.fadeTo(255, 500);
  }

  public void onShow() {
    super.onShow();
    // The timer restarts on every show, so each show is timed separately.
    startTime = System.currentTimeMillis();
  }

  /**
   * Reports the time since the screen was shown when it is hidden.
   */
  public void onHide() {
    super.onHide();
    reportSetupTime();
  }

  public void onRefresh() {}

  public void handleEvent(Object arg) {
    // Must run before any other method uses service or view; it also starts the setup timer.
    service = AppSell.getInstance().getRepository();
    view = getUi().createView("TXT_APP_SHORT_CAPTION",
        "setup_view", this);
    view.reloadLayout();
    service.trackPageView("setup");
    startTime = System.currentTimeMillis();
    service.trackEventCount("setup launched", 1);
  }

  public boolean onKeyPress(int keyCode, int keyType) {
    return false;
  }

  public void onCommit() {}

  public boolean onPointerEvent(int action, int x, int y) {
    return false;
  }

  /**
   * Type 2 handles taps, type 3 text changes and type 4 list selections; unmatched names return
   * false.
   */
  public boolean onNamedEvent(String name, int type) {
    switch (type) {
    case 2 :
      if (name.equals("login")) {
        loginWithFacebook();
        return true;
      }
      if (name.equals("email")) {
        emailField.setEditing(false);
        return true;
      }
      if (name.equals("confirm_email")) {
        // Only a confirm stores the email, so without one updateEmail skips the server update.
        email = emailField.getText();
        updateEmail();
        return true;
      }
      // The create-new button of the apps picker switches to the pages picker.
      if (name.equals("bottom_but")) {
        pages = service.getPages();
        service.trackEvent("setup show pick page", "count=" + pages.size(), 1);
        showPickPopup("pages_popup", "!TXT_SETUP_TITLE", "!TXT_PICK_PAGE_TITLE", null);
        return true;
      }
      if (name.equals("search_text")) {
        LayoutTextEditItem search = (LayoutTextEditItem) popupContainer.findItem("search_text");
        String query = search.getText();
        // An empty query starts no search, but the event is still consumed.
        if (query != null && query.length() > 0) {
          search.setEditing(false);
          AppSell.getInstance().showWaitDialog("!TXT_PLEASE_WAIT");
          service.searchPages(query, new SearchResultCallback(this));
        }
        return true;
      }
      if (name.equals("close_popup")) {
        hidePopup();
        return true;
      }
    break;

    case 3:
      if (name.equals("email")) {
        String text = emailField.getText();
        if (text != null && text.length() > 0) {
          confirmEmailButton.setState(0);
        } else {
          confirmEmailButton.setState(2);
        }
        return true;
      }
    break;

    case 4:
      if (name.equals("list")) {
        int selected = pageList.getSelectedIndex();
        if (selected >= 0) {
          // The bounds check yields a null appId for an index past the end of pages.
          appId = selected < 0 || selected >= pages.size() ?
            null : ((PageInfo) pages.elementAt(selected)).getPageId();
          service.trackEvent("setup pick page", appId, 1);
          showEmailPopup();
        }
        return true;
      }
    break;
    }
    return false;
  }

  public BaseControl getControl() {
    return view;
  }

  public TrackInfo[] loadItems(Object context) {
    return layouts;
  }

  public void refreshAll() {
    // Fades the login button fully in.
    view.getLayoutRoot().findItem("fb_but").fadeTo(255, 500);
  }

  /**
   * Reports pending timing, then drops every view reference, so handleEvent must run again before
   * the screen is used.
   */
  public void update() {
    reportSetupTime();
    view = null;
    popupContainer = null;
    pageList = null;
    pages = null;
    emailField = null;
    confirmEmailButton = null;
  }

}
