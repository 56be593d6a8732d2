/*
 * Implements Painter on an Android Canvas, turning layout drawing calls into bitmap, rectangle,
 * gradient and text draws. The constructor does not set the canvas field, so the owner must assign
 * it before any drawing or clip call. Bitmap draws reuse one shared paint and the same
 * srcRect/dstRect pair, so calls must not overlap, and each draw sets the alpha on that paint
 * first. Rotation wraps a single draw in a canvas save/restore, while save, restore and clipRect
 * pass straight to the canvas so callers can nest their own clip state.
 */
package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

class CanvasPainter implements Painter {

    /**
     * Size given at construction; getWidth and getHeight report these values, not the canvas size.
     */
    int width;
    int height;

    Canvas canvas;
    /**
     * Shared by the image draws. Bitmap filtering is turned on once here, and alpha is overwritten
     * by each call.
     */
    RenderPaint paint;
    Rect srcRect;
    Rect dstRect;
    final GLView view;

    /**
     * Scratch rect that each getClip* query fills.
     */
    Rect clipBounds;

    public CanvasPainter(GLView view, int width, int height){
        this.view = view;
        clipBounds = new Rect();
        srcRect = new Rect();
        dstRect = new Rect();
        this.width = width;
        this.height = height;
        paint = new RenderPaint();
        paint.setFilterBitmap(true);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void translate(float dx, float dy) {
        canvas.translate(dx, dy);
    }

    @Override
    public void drawNinePatch(Texture texture, int x, int y, int width, int height, int leftoffset, int rightoffset, int topoffset, int bottomoffset, int alpha, int rotation, int patchId) {
        // The texture must be a MaskedBitmap, and its masked composite is what gets sliced; a null
        // composite draws nothing.
        MaskedBitmap bitmap = (MaskedBitmap)texture;
        Bitmap main = bitmap.getComposed();
        if(main == null){
            return;
        }
        float w = main.getWidth();
        float h = main.getHeight();

        // border sizes are given in thousandths of the bitmap size and shrink proportionally when they don't fit
        float boxCenterX = leftoffset / 1000f * w;
        float boxRightOuter = rightoffset / 1000f * w;

        // Example: a 200 px wide bitmap with leftoffset 100 and rightoffset 150 gives 20 px and 30
        // px borders. For a target width of 40 their sum of 50 is too wide, so wRatio = 100/250 =
        // 0.4 and the borders become 16 px and 24 px.
        if(boxCenterX + boxRightOuter > width){
            float wRatio = leftoffset / (float)(leftoffset + rightoffset);
            boxCenterX = width * wRatio;
            boxRightOuter = width - boxCenterX;
        }

        float boxCenterY = topoffset / 1000f * h;
        float boxBottomRight = bottomoffset / 1000f * h;

        if(boxCenterY + boxBottomRight > height){
            float hRatio = topoffset / (float)(topoffset + bottomoffset);
            boxCenterY = height * hRatio;
            boxBottomRight = height - boxCenterY;
        }

        int boxLeft = 0;
        int boxTop = 0;
        // The shrunk border sizes feed both the source and destination edges, so shrinking also
        // narrows the part of the bitmap each corner samples; in the example above srcCenterX is
        // 16 and boxRightX is 176.
        int srcCenterX = (int)boxCenterX;
        int boxRightX = (int) (w - boxRightOuter);
        int boxRight = (int)w;
        int srcCenterY = (int)boxCenterY;
        int boxBottomY = (int) (h - boxBottomRight);
        int boxBottom = (int)h;

        // Destination columns: the corners keep their border widths and only the middle column
        // stretches across the rest of the width; the rows below follow the same rule with height.
        int boxCenterScaledX = (int)boxCenterX + x;
        int boxRightScaledX = (int)(width - boxRightOuter) + x;
        int boxRightScaledOffsetX = x + width;

        int boxTopScaledY = y;
        int boxCenterScaledY = (int)boxCenterY + y;
        int boxBottomScaledY = (int)(height - boxBottomRight) + y;
        int boxBottomScaledOffsetY = y + height;

        // Rotates by the given degrees about the current canvas origin, not about the patch, and
        // is undone after drawing.
        if(rotation != 0) {
            canvas.save();
            canvas.rotate(rotation);
        }

        paint.setAlpha(alpha);

        // The nine slices are drawn row by row (top, bottom, middle), and a row or column of zero
        // size is skipped, so all-zero offsets draw the whole bitmap stretched into the box.
        if(boxCenterY > 0) {
            if(boxCenterX > 0) {
                srcRect.set(boxLeft, boxTop, srcCenterX, srcCenterY);
                dstRect.set(x, boxTopScaledY, boxCenterScaledX, boxCenterScaledY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
            if(boxRightOuter > 0) {
                srcRect.set(boxRightX, boxTop, boxRight, srcCenterY);
                dstRect.set(boxRightScaledX, boxTopScaledY, boxRightScaledOffsetX, boxCenterScaledY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
            // The centre column exists only when the two borders leave part of the bitmap width
            // uncovered.
            if(w > boxCenterX + boxRightOuter) {
                srcRect.set(srcCenterX, boxTop, boxRightX, srcCenterY);
                dstRect.set(boxCenterScaledX, boxTopScaledY, boxRightScaledX, boxCenterScaledY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
        }
        if(boxBottomRight > 0) {
            if(boxCenterX > 0) {
                srcRect.set(boxLeft, boxBottomY, srcCenterX, boxBottom);
                dstRect.set(x, boxBottomScaledY, boxCenterScaledX, boxBottomScaledOffsetY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
            if(boxRightOuter > 0) {
                srcRect.set(boxRightX, boxBottomY, boxRight, boxBottom);
                dstRect.set(boxRightScaledX, boxBottomScaledY, boxRightScaledOffsetX, boxBottomScaledOffsetY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
            if(w > boxCenterX + boxRightOuter) {
                srcRect.set(srcCenterX, boxBottomY, boxRightX, boxBottom);
                dstRect.set(boxCenterScaledX, boxBottomScaledY, boxRightScaledX, boxBottomScaledOffsetY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
        }
        if(h > boxBottomRight + boxCenterY) {
            if(boxCenterX > 0) {
                srcRect.set(boxLeft, srcCenterY, srcCenterX, boxBottomY);
                dstRect.set(x, boxCenterScaledY, boxCenterScaledX, boxBottomScaledY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
            if(boxRightOuter > 0) {
                srcRect.set(boxRightX, srcCenterY, boxRight, boxBottomY);
                dstRect.set(boxRightScaledX, boxCenterScaledY, boxRightScaledOffsetX, boxBottomScaledY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
            if(w > boxCenterX + boxRightOuter) {
                srcRect.set(srcCenterX, srcCenterY, boxRightX, boxBottomY);
                dstRect.set(boxCenterScaledX, boxCenterScaledY, boxRightScaledX, boxBottomScaledY);
                canvas.drawBitmap(main, srcRect, dstRect, paint);
            }
        }
        if(rotation != 0) {
            canvas.restore();
        }
    }

    @Override
    public void fillGradientRect(int x, int y, int width, int height, int startColor, int endColor, int orientation) {

        // A fresh paint keeps the gradient shader off the shared image paint.
        RenderPaint p = new RenderPaint();
        int x1 = x;
        int y1 = y;
        int x2;
        int y2;
        // orientation is in degrees and picks the gradient axis: 0 runs from startColor at the
        // left to the right, 90 from the bottom up, 180 from the right leftwards and 270 from the
        // top down. Any other value makes both end points equal.
        switch (orientation) {
            case 0: {
                x2 = x + width;
                y2 = y;
                break;
            }
            case 90: {
                y1 = y + height;
                x2 = x;
                y2 = y;
                break;
            }
            case 180: {
                x1 = x + width;
                x2 = x;
                y2 = y;
                break;
            }
            case 270: {
                x2 = x;
                y2 = y + height;
                break;
            }
            default: {
                x2 = x;
                y2 = y;
                break;
            }
        }
        // CLAMP holds the end colours beyond the axis. The points are absolute canvas positions
        // that line up with the rect drawn below.
        p.setShader(new LinearGradient(x1, y1, x2, y2, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(x, y, x + width, y + height, p);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, int color, boolean fill) {
        RenderPaint p = new RenderPaint();
        // With fill false only the outline is drawn, using the default stroke width, which gives a
        // hairline.
        if(fill) {
            p.setStyle(Paint.Style.FILL);
        } else {
            p.setStyle(Paint.Style.STROKE);
        }
        p.setColor(color);
        canvas.drawRect(x, y, x + width, y + height, p);
    }

    /**
     * Draws nothing on this painter.
     */
    @Override
    public void drawPlaceholder(int x, int y, int width, int height, int padding, boolean stateRect) {
    }

    @Override
    public void drawTexture(RenderTarget texture, int x, int y, int width, int height, int alpha, int rotation) {
        // The target must be a BitmapSurface. The top-left width×height of its bitmap is drawn 1:1
        // at (x, y), so no scaling takes place.
        BitmapSurface surface = (BitmapSurface)texture;
        Bitmap bitmap = surface.bitmap;
        if(rotation != 0) {
            canvas.save();
            canvas.rotate(rotation);
        }
        paint.setAlpha(alpha);
        srcRect.set(0, 0, width, height);
        dstRect.set(x, y, x + width, y + height);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        if(rotation != 0) {
            canvas.restore();
        }

    }

    @Override
    public void drawLayer(Texture texture, int x, int y, int alpha, int rotation, int reserved) {
        // Draws the whole texture at its own size through drawImage.
        drawImage(texture, x, y, texture.getWidth(), texture.getHeight(), alpha, rotation, reserved);
    }

    @Override
    public void drawLayerRegion(Texture texture, int dstX, int dstY, int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth, int srcHeight, int alpha, int rotation, int reserved) {
        // The same source region is cut from the overlay and from the composite, so both are read
        // in the same pixel coordinates. The overlay is drawn first and so lies underneath.
        MaskedBitmap bitmap = (MaskedBitmap)texture;
        Bitmap main = bitmap.getComposed();
        if(main == null){
            return;
        }
        if(rotation != 0) {
            canvas.save();
            canvas.rotate(rotation);
        }
        paint.setAlpha(alpha);

        dstRect.set(dstX, dstY, dstX + dstWidth, dstY + dstHeight);

        Bitmap bg = bitmap.getOverlay();
        if(bg != null) {
            srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
            canvas.drawBitmap(bg, srcRect, dstRect, paint);
        }
        srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        canvas.drawBitmap(main, srcRect, dstRect, paint);
        if(rotation != 0) {
            canvas.restore();
        }
    }

    @Override
    public int save() {
        // Returns the canvas save count to pair with restore.
        return canvas.save();
    }

    @Override
    public void drawImage(Texture texture, int x, int y, int width, int height, int alpha, int rotation, int reserved) {
        MaskedBitmap bitmap = (MaskedBitmap)texture;
        Bitmap main = bitmap.getComposed();
        if(main == null){
            return;
        }
        if(rotation != 0) {
            canvas.save();
            canvas.rotate(rotation);
        }
        paint.setAlpha(alpha);

        dstRect.set(x, y, x + width, y + height);

        // The overlay goes under the composite. Each is scaled from its full bounds into the same
        // destination, so bitmaps of different sizes still fill the same rect.
        Bitmap bg = bitmap.getOverlay();
        if(bg != null) {
            srcRect.set(0, 0, bg.getWidth(), bg.getHeight());
            canvas.drawBitmap(bg, srcRect, dstRect, paint);
        }
        srcRect.set(0, 0, main.getWidth(), main.getHeight());
        canvas.drawBitmap(main, srcRect, dstRect, paint);
        if(rotation != 0) {
            canvas.restore();
        }
    }

    @Override
    public void drawText(String text, int x, int y, int breakWidth, RenderPaint paint, int alpha, int rotation, float scaleX, float scaleY) {
        // The canvas is saved only when it will be transformed. Rotation and scale are about the
        // canvas origin, so x and y are scaled too.
        if(rotation != 0 || scaleX != 1 || scaleY != 1) {
            canvas.save();
            canvas.rotate(rotation);
            canvas.scale(scaleX, scaleY);
        }
        // Sets alpha on the caller's paint, which keeps that alpha after the call returns.
        paint.setAlpha(alpha);
        // Shifts x by the paint's align offset before drawing.
        float offset = paint.getAlignOffset();
        canvas.drawText(text, x + offset, y, paint);
        if(rotation != 0 || scaleX != 1 || scaleY != 1) {
            canvas.restore();
        }
    }

    @Override
    public boolean clipRect(int x, int y, int x2, int y2) {
        // Intersects with the current clip and returns whether the result is non-empty; bracket it
        // with save/restore to undo it.
        return canvas.clipRect(x, y, x2, y2);
    }

    @Override
    public boolean getClipBounds(Rect r) {
        return canvas.getClipBounds(r);
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    @Override
    public int getClipLeft() {
        // Each getClip* call reads the canvas clip into clipBounds again, so the values follow the
        // latest clipRect, translate or restore.
        canvas.getClipBounds(clipBounds);
        return clipBounds.left;
    }

    @Override
    public int getClipTop() {
        canvas.getClipBounds(clipBounds);
        return clipBounds.top;
    }

    @Override
    public int getClipWidth() {
        canvas.getClipBounds(clipBounds);
        return clipBounds.width();
    }

    @Override
    public int getClipHeight() {
        canvas.getClipBounds(clipBounds);
        return clipBounds.height();
    }

    @Override
    public int getHeight() {
        return height;
    }
}
