/*
 * Bitmap-backed texture that combines a content image with an alpha mask and an optional overlay.
 * On first use, getComposed builds a mask-sized bitmap in which the image is centre-cropped to the
 * mask's aspect ratio and then kept only where the mask is opaque. Without a mask it returns the
 * image itself. Size follows the mask when there is one, otherwise the image, and finalize
 * recycles the composite.
 */
package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

class MaskedBitmap implements Texture {

    final GLView view;
    Bitmap image;
    Bitmap mask;
    Bitmap overlay;

    Bitmap composed;

    MaskedBitmap(GLView view, Bitmap image, Bitmap mask, Bitmap overlay){
        this.view = view;
        this.image = image;
        this.mask = mask;
        this.overlay = overlay;
    }

    Bitmap getOverlay(){
        return overlay;
    }

    Bitmap getComposed(){
        if(mask != null) {
            if(composed == null){
                // Built only while composed is null, then reused by every later call.
                composed = Bitmap.createBitmap( mask.getWidth(),  mask.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(composed);
                RenderPaint paint = new RenderPaint();
                paint.setFilterBitmap(true);
                if(image != null) {
                    Rect dst = new Rect(0,0, mask.getWidth(), mask.getHeight());
                    Rect src = new Rect();
                    float ratio = image.getWidth()/(float)image.getHeight();
                    float maskratio = mask.getWidth()/(float)mask.getHeight();
                    // Example of the top-and-bottom crop: a 400×300 image with a 200×100 mask
                    // gives scale 0.5 and newh 200, so offset is 50 and the source is
                    // (0,50)-(400,250). For the side crop, a 400×200 image with a 100×100 mask
                    // gives source (100,0)-(300,200).
                    if (maskratio > ratio) {
                        //cut top & lower
                        float scale = mask.getWidth() / (float) image.getWidth();
                        int newh = (int) (mask.getHeight() / scale);
                        int offset = (image.getHeight() - newh) / 2;
                        src.set(0, offset, image.getWidth(), newh + offset);
                    } else {
                        //cut left & right
                        float scale = mask.getHeight() / (float) image.getHeight();
                        int neww = (int) (mask.getWidth() / scale);
                        int offset = (image.getWidth() - neww) / 2;
                        src.set(offset, 0, neww + offset, image.getHeight());
                    }
                    canvas.drawBitmap(image, src, dst, paint);
                }
                // DST_IN keeps the drawn image only where the mask has alpha and ignores the
                // mask's colour.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(mask, 0, 0, paint);
            }
            return composed;
        }
        return image;
    }

    @Override
    public int getWidth() {
        // The mask size wins, then the image size, then 0.
        return mask != null ? mask.getWidth() : image != null ? image.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return mask != null ? mask.getHeight() : image != null ? image.getHeight() : 0;
    }

    @Override
    public boolean isClipped() {
        return false;
    }

    @Override
    public boolean isPlaceholder() {
        // A downloaded image that has not arrived yet.
        return image == null;
    }

    @Override
    protected void finalize() {
        // Recycles only the composite; image, mask and overlay are left alone.
        if(composed != null) {
            composed.recycle();
            composed = null;
        }
    }
}
