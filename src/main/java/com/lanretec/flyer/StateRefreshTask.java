/*
 * On each refresh, an admin owner that has no app details is sent to the settings screen when no
 * screen is shown or the current one is not settings. Checking the current state keeps the
 * settings screen from being shown again while it is already up.
 */
package com.lanretec.flyer;

///////////////////////////////////////////////////////////////////////
// RefreshListener that switches to the settings screen
// while no profile is available.
//
class StateRefreshTask implements RefreshListener
{
    final AppSell owner;
    
    StateRefreshTask(final AppSell owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onRefresh() {
        if (this.owner.isAdmin && this.owner.appModel.getAppDetails() == null && (this.owner.getCurrentScreen() == null || this.owner.getCurrentScreen().getState() != AppSell.SCREEN_SETTINGS)) {
            this.owner.showScreen(AppSell.SCREEN_SETTINGS, null);
        }
    }
}
