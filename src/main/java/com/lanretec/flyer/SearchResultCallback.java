/*
 * After a page search, whatever its status, replaces the screen's pages with the service's list,
 * reloads the picker and relayouts its popup.
 */
package com.lanretec.flyer;

class SearchResultCallback implements ResultCallback {
  final SetupScreen screen;
  SearchResultCallback(SetupScreen wizardScreen) {
    screen = wizardScreen;
  }
  public void onResult(int status) {
    AppSell.getInstance().dismissWait();
    screen.pages = screen.service.getPages();
    screen.pageList.reload();
    screen.popupContainer.relayout();
  }
}
