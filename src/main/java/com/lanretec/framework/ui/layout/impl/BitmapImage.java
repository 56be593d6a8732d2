/*
 * Wraps an Android Bitmap as a RasterImage. Width, height and the bitmap itself come from the
 * wrapped object, while the other accessors return fixed values: null pixels and tag, zero sample
 * size and rotation, and never disposed.
 */
package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;

class BitmapImage implements RasterImage {
    private Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        super();
        this.bitmap = bitmap;
    }

    @Override
    public int[] getPixels() {
        return null;
    }

    @Override
    public int getWidth() {
        // A null bitmap is allowed and reports a size of 0×0.
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public int getSampleSize() {
        return 0;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public Object getTag() {
        return null;
    }
}
