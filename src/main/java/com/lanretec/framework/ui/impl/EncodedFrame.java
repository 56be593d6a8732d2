/*
 * Mutable holder with no behaviour: a flag, a timestamp, a byte array and a size.
 */
package com.lanretec.framework.ui.impl;

class EncodedFrame {
    boolean hasData;
    double timestamp;
    byte[] data;
    int size;
}
