/*
 * A layout-backed control that also acts as a layout callback. attachItem places a layout item's
 * component into this view's root element, and layout reloads and title changes are forwarded to
 * the UI manager context.
 */
package com.lanretec.framework.ui.impl;

import android.view.ViewGroup;

import com.lanretec.framework.ui.LayoutControl;
import com.lanretec.framework.ui.NamedControlHost;
import com.lanretec.framework.ui.UiManager;
import com.lanretec.framework.ui.layout.ComponentBase;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutElement;

public class ManagedView extends LayoutControl implements LayoutCallback {
	public ManagedView(String identifier, String layoutType, NamedControlHost parent, UiManager context) {
		super(identifier, layoutType, parent, context);
	}
	@Override
	protected void onLayoutReloaded() {
		getContext().refreshLayout(this);
	}
	public LayoutContainerItem getLayoutItem() {
		return getLayoutRoot();
	}
	@Override
	public void attachItem(LayoutContainerItem layoutItem, ViewGroup parent) {
		LayoutElement topContainer = getLayoutRoot().getElement();
		// This is skipped when the item's element already holds the root element as its container.
		if (topContainer.getContainer() != layoutItem.getElement()) {
			ComponentBase root = layoutItem.getComponent();
			root.beginLayout();
			root.place(topContainer, root.getOffsetX(5), 
				root.getOffsetY(5), 1000, 1000, null, 
				2);
			// The layout is finished and redrawn only when placement produced a nonzero width and
			// height.
			if (root.getWidth() != 0 && root.getHeight() != 0) {
				root.endLayout();
				root.invalidate();
			}
		}
	}
	@Override
	public void setTitle(String title) {
		// The context must be an OSUIManager, or this cast throws ClassCastException.
		super.setTitle(title);
		((OSUIManager)getContext()).setTitle(title);
	}
	@Override
	public void release() {
		getLayoutItem().release();
	}
}
