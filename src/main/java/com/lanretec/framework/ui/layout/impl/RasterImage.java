package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;

/**
 * A decoded image as its size, pixels or bitmap, sample size, rotation and an optional tag.
 */
public interface RasterImage {
    // Get pixels
    public int[] getPixels();
    
    // Get width
    public int getWidth();
    
    // Get height
    public int getHeight();
    
    // Get SampleSize
    public int getSampleSize();
    
    // Get bitmap
    public Bitmap getBitmap();
    
    // Indicate if disposed
    public boolean isDisposed();

    // Get rotation
    public int getRotation();

    /**
     * Opaque value attached to the source, may be null.
     */
    public Object getTag();
}
