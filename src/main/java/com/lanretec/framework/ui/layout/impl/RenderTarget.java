/*
 * Drawable surface contract: size, painter, release and readiness.
 */
package com.lanretec.framework.ui.layout.impl;

public interface RenderTarget {

    public int getWidth();
    public int getHeight();

    public Painter getCanvas();

    public void release();

    boolean isReady();
}
