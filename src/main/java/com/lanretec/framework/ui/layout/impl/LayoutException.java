/*
 * Unchecked error whose message formats an error code and text through GLView.errorFormat.
 */
package com.lanretec.framework.ui.layout.impl;

class LayoutException extends RuntimeException {
    public LayoutException(String msg, int error) {
        super(String.format(GLView.errorFormat,
                error,
                msg));
    }
}
