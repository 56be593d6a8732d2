/*
 * Feeds the setup screen's pick list from its pages vector, refilling one shared row on each
 * request, so every call overwrites the image and name returned by the previous call.
 */
package com.lanretec.flyer;

class AppListAdapter implements com.lanretec.framework.ui.layout.ItemSource {
  final SetupScreen screen;
  com.lanretec.framework.ui.layout.ListRow rows;
  AppListAdapter(SetupScreen wizardScreen) {
    screen = wizardScreen;
    rows = new com.lanretec.framework.ui.layout.ListRow(new String[1], new String[2]);
  }
  /**
   * Zero while no pages have been loaded, so the list shows empty instead of failing.
   */
  public int size() {
    return screen.pages != null ? screen.pages.size() : 0;
  }
  public com.lanretec.framework.ui.layout.ListRow getItem(int position) {
    PageInfo app = (PageInfo) screen.pages.elementAt(position);
    rows.images[0] = AppSell.getInstance().loadImage(app.getPic(),
        "unknown", screen.pageList, position);
    rows.texts[0] = app.getName();
    return rows;
  }
}
