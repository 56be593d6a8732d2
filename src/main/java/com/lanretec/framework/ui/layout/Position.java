/*
 * Mutable point with a selected flag, which the constructor always starts as false.
 */
package com.lanretec.framework.ui.layout;

public class Position {
    public int x;
    public int y;
    public boolean selected;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
        this.selected = false;
    }
}
