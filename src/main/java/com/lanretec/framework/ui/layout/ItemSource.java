/*
 * Indexed source of ListEntry values: size() gives the count and getItem returns the entry at an
 * index.
 */
package com.lanretec.framework.ui.layout;

public interface ItemSource {

    int size();

    ListEntry getItem(int index);

}
