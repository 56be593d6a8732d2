/*
 * Holds two text items, first and second, with no behaviour; only package code and subclasses can
 * construct it.
 */
package com.lanretec.framework.ui.layout;

public class TextItemPair {
    LayoutTextItem first;
    LayoutTextItem second;
    protected TextItemPair() {}
}
