/*
 * Callback interface for an activity's start, stop and activity-result events.
 */
package com.lanretec.framework.ui.impl;

import android.content.Intent;

public interface ActivityListener {

    void onStart();
    void onActivityResult(int requestCode, int resultCode, Intent data);
	void onStop();

}
