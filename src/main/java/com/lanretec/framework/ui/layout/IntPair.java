/*
 * Mutable pair of ints, x and y, with no behaviour.
 */
package com.lanretec.framework.ui.layout;

class IntPair {

    int x, y;

}
