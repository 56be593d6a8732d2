/*
 * Callback for attaching a layout container item to a parent ViewGroup, with a release step.
 */
package com.lanretec.framework.ui.impl;

import android.view.ViewGroup;

import com.lanretec.framework.ui.layout.LayoutContainerItem;

interface LayoutCallback {

	void attachItem(LayoutContainerItem item, ViewGroup parent);
	public void release();

}
