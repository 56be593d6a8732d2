/*
 * Declares two methods: load, which reads from an InputStream, and getLength, which returns an
 * int.
 */
package com.lanretec.framework.ui.impl;

import java.io.InputStream;

public interface PdfDecoder {
    void load(InputStream input);

    int getLength();
}
