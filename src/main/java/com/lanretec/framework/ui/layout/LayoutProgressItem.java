package com.lanretec.framework.ui.layout;

/**
 * A progress bar.
 */
public class LayoutProgressItem extends LayoutItem {
}
