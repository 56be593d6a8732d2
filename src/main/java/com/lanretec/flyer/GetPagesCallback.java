/*
 * Decides what setup shows after pages are fetched, reaching the screen through the SignupCallback
 * and FacebookLoginListener chain. With a profile present it takes the profile's app id and goes
 * straight to the email update. Otherwise it uses the purchases cache and the pages list to
 * auto-pick a single app, show an app or page picker, or offer the website when nothing is
 * available. A failed fetch offers a retry of the whole login.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

import java.util.Vector;

class GetPagesCallback implements ResultCallback {
  final SignupCallback parent;
  GetPagesCallback(SignupCallback signupCallback) {
    parent = signupCallback;
  }
  public void onResult(int status) {
    // The wait dialog is dismissed before branching because every path either shows a popup or
    // calls updateEmail, which shows its own wait dialog.
    AppSell.getInstance().dismissWait();
    if (status == 0) {
      Vector apps = parent.parent.screen.service.getPurchasesCache();
      Vector pages = parent.parent.screen.service.getPages();
      if (parent.parent.screen.service.getProfile() != null) {
        JsonObject profile = parent.parent.screen.service.getProfile();
        parent.parent.screen.appId = profile.getString("app_id");
        parent.parent.screen.service.trackEvent("setup managed app",
            parent.parent.screen.appId, 1);
        parent.parent.screen.updateEmail();
      } else {
        // Example: one purchased app, zero pages and marketing off selects that app without asking
        // and moves straight to the email popup.
        if (apps.size() == 1 && pages.size() == 0
            && !parent.parent.screen.service.isMarketing()) {
          PageInfo app = (PageInfo) apps.elementAt(0);
          parent.parent.screen.appId = app.getPageId();
          parent.parent.screen.service.trackEvent("setup managed app", parent.parent.screen.appId, 1);
          parent.parent.screen.showEmailPopup();
        } else if (apps.size() > 0) {
          String title, caption, button;
          parent.parent.screen.service.trackEvent("setup show pick app", "count=" + apps.size(), 1);
          title = apps.size() > 1 ? "!TXT_SETUP_APPS_TITLE" : "!TXT_SETUP_APP_TITLE";
          // With no pages and marketing off there is nothing to create from, so the caption only
          // asks for a pick and no create-new button is added.
          caption = pages.size() <= 0 && !parent.parent.screen.service.isMarketing()
            ? "!TXT_SETUP_APP_PICK_TITLE" : "!TXT_SETUP_APP_PICK_CREATE_TITLE";
          button = pages.size() <= 0 && !parent.parent.screen.service.isMarketing()
            ? null : "!TXT_SETUP_APP_CREATENEW";
          // The picker reads screen.pages through AppListAdapter, so the vector is set before the
          // popup is shown.
          parent.parent.screen.pages = apps;
          parent.parent.screen.showPickPopup("apps_popup", title, caption, button);
        } else if (pages.size() <= 0  && !parent.parent.screen.service.isMarketing()) {
          AppSell.getInstance().showQueryDialogWithValue(
              "!TXT_SETUP_APP_NO_APPS", "!TXT_SETUP_APP_NO_APPS_WEB", 
              "!TXT_SETUP_APP_NO_APPS_CANCEL", null, new OpenWebsiteListener(this));
        } else {
          parent.parent.screen.service.trackEvent("setup show pick page", "count=" + pages.size(), 1);
          parent.parent.screen.pages = pages;
          parent.parent.screen.showPickPopup("pages_popup", "!TXT_SETUP_TITLE", "!TXT_PICK_PAGE_TITLE", null);
        }
      }
    } else {
      parent.parent.screen.service.trackEvent("setup get pages error", "status=" + status, 1);
      parent.parent.screen.showErrorPopup("!TXT_LOGIN_ERROR", new RetryGetPagesTask(this), null);
    }
  }
}
