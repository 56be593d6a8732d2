/*
 * After a summary fetch, repaints the summary texts only on result 0 and only while that summary's
 * panel is still the dialog shown.
 */
package com.lanretec.flyer;

class SummaryLoadedCallback implements ResultCallback {
	final CouponSummaryScreen screen;
	
	SummaryLoadedCallback(CouponSummaryScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onResult(int result) {
		if (result == 0 && screen.app.dialogLayout == screen.panel) {
			screen.refreshTexts();
		}
	}
}
