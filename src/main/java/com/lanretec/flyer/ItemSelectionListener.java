/*
 * Reacts to value changes from the tab bar or, for any other sender, the pager, and switches
 * MainScreen to the reported tab.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class ItemSelectionListener implements ValueListener {

    final MainScreen screen;

    ItemSelectionListener(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onValue(Object sender) {
        int selected = sender == screen.tabBar ?
            screen.tabBar.getSelectedIndex() :
            screen.pager.getCurrentIndex();
        
        // A negative index (no selection) and the already-current tab are both ignored.
        if (selected < 0 || selected == screen.viewState.tabIndex) {
            return;
        }

        screen.selectTab(selected);
    }
}
