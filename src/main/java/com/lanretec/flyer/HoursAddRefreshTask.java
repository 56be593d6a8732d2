/*
 * Passed to the popup's fade-in on add; redraws the trailing add row, which sits at index
 * hours.size().
 */
package com.lanretec.flyer;

class HoursAddRefreshTask implements Runnable {
    HoursAddRefreshTask(OpeningHoursLayer owner) {
        this.owner = owner;
    }

    final OpeningHoursLayer owner;

    @Override
    public void run() {
        this.owner.hoursList.refreshItem(this.owner.hours.size());
    }
}
