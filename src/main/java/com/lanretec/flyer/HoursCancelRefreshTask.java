/*
 * Passed to the popup's fade-out on cancel; redraws the trailing add row, which sits at index
 * hours.size().
 */
package com.lanretec.flyer;

class HoursCancelRefreshTask implements Runnable {
    HoursCancelRefreshTask(OpeningHoursLayer owner) {
        this.owner = owner;
    }

    final OpeningHoursLayer owner;

    @Override
	public void run() {
        this.owner.hoursList.refreshItem(this.owner.hours.size());
    }
}
