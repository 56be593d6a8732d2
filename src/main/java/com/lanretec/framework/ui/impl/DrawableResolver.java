package com.lanretec.framework.ui.impl;

import android.content.Context;

import com.lanretec.framework.os.impl.AppContextHolder;

/**
 * Finds the app's drawables by name.
 */
class DrawableResolver {
	/**
	 * @param name a drawable name such as "app_icon"
	 * @return its resource id, or 0 when there is none
	 */
	static int resolveDrawable(String name) {
		Context context = AppContextHolder.getContext();
		// getIdentifier answers 0 for an unknown name; a null name also gives 0 without a lookup.
		return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
