/*
 * Mutable record of an item's name, label, index, value and count.
 */
package com.lanretec.framework.ui;

public class ItemInfo {
    public String name;
    public String label;
    public int index;
    public String value;
    public int count;
}
