/*
 * Pairs a layout item with an int index, both set once at construction.
 */
package com.lanretec.framework.ui.layout;

public class ItemRef {
    
    LayoutItem item;
    int index;
    
    ItemRef(LayoutItem currentItem, int currentIndex) {
        item = currentItem;
        index = currentIndex;
    }
    
}
