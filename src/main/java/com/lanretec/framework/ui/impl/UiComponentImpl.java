package com.lanretec.framework.ui.impl;

/**
 * The notification component under the name the app asks for it by.
 */
public class UiComponentImpl extends MediaUiProvider {
}
