/*
 * Passed to the popup's fade-out after a save; redraws the row at hours.size(), which is the add
 * row again after the append.
 */
package com.lanretec.flyer;

class HoursSaveRefreshTask implements Runnable {
    final OpeningHoursLayer owner;

    HoursSaveRefreshTask(OpeningHoursLayer owner) {
        this.owner = owner;
    }

    @Override
	public void run() {
        this.owner.hoursList.refreshItem(this.owner.hours.size());
    }
}
