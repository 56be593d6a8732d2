/*
 * Container view that can cache its painted children in two off-screen render targets of its own
 * size. When the background has a nonzero state, is not ready, and ImageLoader is supported, paint
 * keeps the last frame in frontBuffer. After a scroll it copies that frame into backBuffer shifted
 * by the scroll delta, repaints only the uncovered strips plus a dirty region, swaps the buffers
 * and draws frontBuffer with the view's combined alpha. Otherwise children are painted straight
 * onto the canvas and any buffers are freed. Views holding buffers are listed in activeCaches, and
 * a shared timer frees those unpainted for 5000 ms.
 */
package com.lanretec.framework.ui.layout.impl;

import com.lanretec.framework.ui.layout.ComponentBase;
import com.lanretec.framework.ui.layout.GridMeasure;
import com.lanretec.framework.ui.layout.LayoutElement;
import com.lanretec.framework.ui.layout.LayoutMeasure;
import com.lanretec.framework.ui.layout.LayoutRect;
import com.lanretec.framework.util.DelayedCallback;

import java.util.Vector;

public class CachedView extends ComponentBase implements ImageHost {

    /**
     * Views currently holding buffers. A view is added when paint allocates its buffers and
     * removed in releaseBuffers, and CacheEvictionTask scans the list.
     */
    protected static Vector activeCaches = new Vector();
    /**
     * Shared timer running CacheEvictionTask. It is scheduled for 5000 ms when a cache is created,
     * and again whenever caches remain after a release.
     */
    protected static DelayedCallback evictTimer = new DelayedCallback(
            new CacheEvictionTask());
    /**
     * Last composed frame, sized to the view. When it is null there is no cache, and
     * releaseBuffers treats it as the marker for all the cache fields below.
     */
    protected RenderTarget frontBuffer;
    /**
     * Scratch target that the next scrolled frame is composed into before it is swapped with
     * frontBuffer. It must be non-null whenever frontBuffer is.
     */
    protected RenderTarget backBuffer;
    /**
     * Scroll position and size of the frame held in frontBuffer, in content coordinates. The next
     * paint uses it to find what the old frame still covers.
     */
    protected LayoutRect lastRect;
    /**
     * The part of the new viewport that the old frame does not cover, as up to two strips in
     * content coordinates, repainted after the shift.
     */
    protected LayoutRect dirtyRectA, dirtyRectB;
    /**
     * Region to repaint inside the cached frame. It starts as a copy of bounds and is replaced by
     * the whole view when the frame cannot be shifted.
     */
    protected LayoutRect clipRect;
    /**
     * Time of the last cached paint; the eviction task frees the buffers once this is over 5000 ms
     * old.
     */
    protected long lastPaintTime;

    /**
     * Frees every registered cache except the given view; passing null frees all of them. The loop
     * runs over a copy because releaseBuffers removes views from activeCaches while it runs. If
     * the excepted view is still registered, the timer is re-armed for it.
     */
    public static void releaseCachesExcept(CachedView except) {
        CachedView views[] = new CachedView[activeCaches.size()];
        activeCaches.copyInto(views);
        for (int k = 0; k < views.length; k++) {
            CachedView view = views[k];
            if (except == null || view != except) {
                view.releaseBuffers();
            }
        }

        if (activeCaches.size() > 0) {
            evictTimer.schedule(5000L);
        }
    }

    public static void releaseAllCaches() {
        releaseCachesExcept(null);
    }

    /**
     * A view that becomes hidden gives up its buffers at once instead of waiting for the eviction
     * timer.
     */
    @Override
    protected boolean notifyVisibilityChanged() {
        if (!isVisible()) {
            releaseBuffers();
        }
        return super.notifyVisibilityChanged();
    }

    /**
     * A detached view drops its buffers and its activeCaches entry, so the static list stops
     * referring to it.
     */
    @Override
    protected void detachFromParent() {
        super.detachFromParent();
        releaseBuffers();
    }

    /**
     * Paints each visible child tile by tile. With flag 0x4000 set, children whose sizeHint has
     * bit 0x10 are painted in a first pass and the others in a second. With the flag clear, the
     * do-while ends after one pass over the children without that bit.
     */
    private void paintTiles(Painter painter, LayoutRect rect, int offsetX, int offsetY,
                            int left, int top, int effectiveAlpha,
                            boolean drawQueue[]) {
        LayoutRect subRect = new LayoutRect();
        boolean secondPass = ((flags & 0x4000) != 0);

        do {
            for (int k = 0; k < getChildCount(); k++) {
                LayoutMeasure metrics = children[k];

                if (((metrics.sizeHint & 0x10) != 0) != secondPass) {
                    continue;
                }

                LayoutElement item = metrics.element;

                if (!item.isVisible()) {
                    continue;
                }

                for (int i = 0; i < metrics.getRowCount(); i++) {
                    // Tile origin within the child. For example, minWidth 50 puts tile i = 2 at
                    // tileX 100, and tileY follows the same pattern from j and minHeight.
                    int tileX = i * metrics.getMinWidth();
                    for (int j = 0; j < metrics.getColumnCount(); j++) {
                        int tileY = j * metrics.getMinHeight();
                        subRect.setEdges(item.getLeft(), item.getRight(),
                                item.getTop(), item.getBottom());
                        subRect.offset(tileX, tileY);

                        // Tiles that do not intersect the requested rect are skipped without
                        // painting.
                        if (subRect.intersect(rect).isEmpty()) {
                            continue;
                        }

                        boolean canPaint = true;

                        // For grid measures, an installed clipFilter decides tile by tile whether
                        // to paint.
                        if (metrics instanceof GridMeasure && clipFilter != null) {
                            canPaint = clipFilter.accept(item, i, j);
                        }
                        if (canPaint) {
                            // Each tile's translation and clip sit inside save/restore, so they do
                            // not carry over to the next tile.
                            painter.save();
                            painter.translate(left + tileX, top + tileY);
                            subRect.offset(-tileX, -tileY);
                            painter.clipRect(subRect.left, subRect.top, subRect.right,
                                    subRect.bottom);
                            // drawQueue[0] reports to the caller that a child with flag 0x10 was
                            // painted.
                            if ((item.flags & 0x10) != 0) {
                                drawQueue[0] = true;
                            }
                            ((ImageHost) item).paint(painter, subRect, false, effectiveAlpha,
                                    drawQueue);
                            painter.restore();
                        }
                    }
                }
            }
            secondPass = !secondPass;
        } while (!secondPass);
    }

    @Override
    public void paint(Painter canvas, LayoutRect rect, boolean flip,
                      int effectiveAlpha, boolean drawQueue[]) {
        // In debug drawing, the view is outlined, with a different colour when it has focus.
        if (AppContext.debugDraw) {
            if (isFocused()) {
                canvas.drawRect(x, y, width, height, 0xFF0000FF, false);
            } else {
                canvas.drawRect(x, y, width, height, 0xFF0000AA, false);
            }
        }

        int paintAlpha = 255;
        // Combined alpha is the product scaled back to 0..255; for example, alpha 128 and
        // effectiveAlpha 128 give 64. A result of 0 returns at once, which also skips
        // layoutItem.draw.
        if (alpha < 255 || effectiveAlpha < 255) {
            paintAlpha = (alpha * effectiveAlpha) / 255;
            if (paintAlpha == 0) {
                return;
            }
        }

        // With no children nothing is painted, and layoutItem.draw is skipped as well.
        if (getChildCount() == 0) {
            return;
        }

        // The caller's rect is moved into content coordinates here. The reverse offset near the
        // end puts it back, and every path below reaches it.
        rect.offset(scrollX - x, scrollY - y);

        // Where content point (0, 0) lands in the parent's coordinates; the direct-paint path
        // translates children by this.
        int offsetX = x - scrollX;
        int offsetY = y - scrollY;
        // The buffers are always sized to the view's current width and height.
        int scissorWidth = width;
        int scissorHeight = height;

        // Caching is used only while the background has a nonzero state, is not ready, and
        // ImageLoader is supported.
        if (background != null && background.state != 0
                && !background.ready && ImageLoader.isSupported()) {

            ImageLoader loader = AppContext.getInstance().imageLoader;

            Painter sceneCanvas = null;

            // Existing buffers are reused only when both exist and neither reports isReady. Any
            // other case rebuilds the cache in the else branch below.
            if (frontBuffer != null && backBuffer != null
                    && !frontBuffer.isReady() && !backBuffer.isReady()) {
                clipRect.set(bounds);

                markClean();

                // The scroll-reuse logic runs only if the dirty region does not already cover the
                // whole view and the scroll position or size changed since the last frame.
                if (!clipRect.covers(x, x + width, y, y + height)
                        && (lastRect.left != scrollX || lastRect.top != scrollY
                        || lastRect.width() != scissorWidth || lastRect.height() != scissorHeight)) {
                    dirtyRectA.clear();
                    dirtyRectB.clear();

                    // Each corner case sets the uncovered L shape as two strips. For example, an
                    // old frame spanning (0,0)-(100,100) and a new 100x100 view at (20,30) leave
                    // the top-left corner inside. Strip A is then x 100..120 by y 30..130, and
                    // strip B is x 20..100 by y 100..130.
                    if (lastRect.contains(scrollX, scrollY)) {
                        dirtyRectA.setEdges(lastRect.right,
                                scrollX + scissorWidth, scrollY, scrollY
                                        + scissorHeight);
                        dirtyRectB.setEdges(scrollX, lastRect.right,
                                lastRect.bottom, scrollY + scissorHeight);
                    } else if (lastRect.contains(scrollX + scissorWidth - 1,
                            scrollY)) {
                        dirtyRectA.setEdges(scrollX, lastRect.left, scrollY,
                                scrollY + scissorHeight);
                        dirtyRectB.setEdges(lastRect.left, scrollX + scissorWidth,
                                lastRect.bottom, scrollY + scissorHeight);
                    } else if (lastRect.contains(scrollX, scrollY + scissorHeight
                            - 1)) {
                        dirtyRectA.setEdges(lastRect.right,
                                scrollX + scissorWidth, scrollY, scrollY
                                        + scissorHeight);
                        dirtyRectB.setEdges(scrollX, lastRect.right, scrollY,
                                lastRect.top);
                    } else if (lastRect.contains(scrollX + scissorWidth - 1, scrollY
                            + scissorHeight - 1)) {
                        dirtyRectA.setEdges(scrollX, lastRect.left, scrollY,
                                scrollY + scissorHeight);
                        dirtyRectB.setEdges(lastRect.left, scrollX + scissorWidth,
                                scrollY, lastRect.top);
                    } else if (lastRect.left <= scrollX
                            && lastRect.right >= scrollX + scissorWidth) {
                        dirtyRectA.setEdges(scrollX, scrollX + scissorWidth,
                                scrollY, lastRect.top);
                        dirtyRectB.setEdges(scrollX, scrollX + scissorWidth,
                                lastRect.bottom, scrollY + scissorHeight);
                    } else if (lastRect.top <= scrollY
                            && lastRect.bottom >= scrollY + scissorHeight) {
                        dirtyRectA.setEdges(scrollX, lastRect.left, scrollY,
                                scrollY + scissorHeight);
                        dirtyRectB.setEdges(lastRect.right, scrollX + scissorWidth,
                                scrollY, scrollY + scissorHeight);
                    } else {
                        // The old frame supplies nothing: both strips cover the whole viewport.
                        dirtyRectA.setRect(scrollX, scrollY, scissorWidth, scissorHeight);
                        dirtyRectB.setRect(scrollX, scrollY, scissorWidth, scissorHeight);
                    }

                    // When both strips report isFilled, as in the no-overlap case, nothing is
                    // shifted. The whole view becomes the dirty region, and both buffers are
                    // recreated if the view's size changed.
                    if (dirtyRectA.isFilled() && dirtyRectB.isFilled()) {
                        clipRect.setRect(x, y, scissorWidth,
                                scissorHeight);

                        if (frontBuffer.getWidth() != scissorWidth
                                || frontBuffer.getHeight() != scissorHeight) {
                            frontBuffer.release();
                            frontBuffer = null;
                            frontBuffer = loader.createTarget(scissorWidth,
                                    scissorHeight);
                            backBuffer.release();
                            backBuffer = null;
                            backBuffer = loader.createTarget(scissorWidth,
                                    scissorHeight);
                        }
                    } else {

                        /* reuse the previous frame shifted by the scroll delta,
                           then paint only the uncovered strips */

                        if (backBuffer.getWidth() != scissorWidth
                                || backBuffer.getHeight() != scissorHeight) {
                            backBuffer.release();
                            backBuffer = null;
                            backBuffer = loader.createTarget(scissorWidth,
                                    scissorHeight);
                        }

                        sceneCanvas = loader.beginPaint(backBuffer, false);

                        // The old frame is drawn at its content position minus the new scroll. For
                        // example, lastRect.left 0 and scrollX 20 place it 20 pixels to the left.
                        int backX = lastRect.left - scrollX;
                        int backY = lastRect.top - scrollY;

                        sceneCanvas.drawTarget(frontBuffer, backX, backY,
                                lastRect.width(), lastRect.height(), 255,
                                0);

                        // Each strip is clipped in buffer coordinates (content minus scroll) and
                        // painted at full alpha. The view's alpha is applied only when frontBuffer
                        // is drawn to the canvas.
                        if (!dirtyRectA.isEmpty()) {
                            sceneCanvas.save();
                            sceneCanvas.clipRect(dirtyRectA.left - scrollX,
                                    dirtyRectA.top - scrollY,
                                    dirtyRectA.right - scrollX, dirtyRectA.bottom
                                            - scrollY);
                            paintTiles(sceneCanvas, dirtyRectA, offsetX, offsetY, -scrollX, -scrollY,
                                    255, drawQueue);
                            sceneCanvas.restore();
                        }

                        if (!dirtyRectB.isEmpty()) {
                            sceneCanvas.save();
                            sceneCanvas.clipRect(dirtyRectB.left - scrollX,
                                    dirtyRectB.top - scrollY,
                                    dirtyRectB.right - scrollX, dirtyRectB.bottom
                                            - scrollY);
                            paintTiles(sceneCanvas, dirtyRectB, offsetX, offsetY, -scrollX, -scrollY,
                                    255, drawQueue);
                            sceneCanvas.restore();
                        }

                        // The newly composed frame becomes the front. The old front becomes the
                        // next scratch target and is recreated below if its size is stale.
                        RenderTarget temp = frontBuffer;
                        frontBuffer = backBuffer;
                        backBuffer = temp;

                        if (backBuffer.getWidth() != scissorWidth
                                || backBuffer.getHeight() != scissorHeight) {

                            backBuffer.release();
                            backBuffer = null;
                            backBuffer = loader.createTarget(scissorWidth,
                                    scissorHeight);

                        }
                    }
                }

                /* paint just the dirty region */
                if (!clipRect.isEmpty()
                        && !clipRect.intersection(x, x + width, y, y + height).isEmpty()) {
                    // Reuses the canvas already open on the composed frame, which is now
                    // frontBuffer after the swap; otherwise a canvas is opened on frontBuffer.
                    if (sceneCanvas == null) {
                        sceneCanvas = loader.beginPaint(frontBuffer, true);
                    }

                    // clipRect is in the parent's coordinates, like the setRect(x, y, ...) above.
                    // Subtracting x and y gives buffer coordinates for clearing it with colour 0,
                    // and adding the scroll then gives content coordinates for paintTiles.
                    clipRect.offset(-x, -y);
                    sceneCanvas.drawRect(
                            clipRect.left,
                            clipRect.top,
                            clipRect.width(),
                            clipRect.height(),
                            0, true);

                    clipRect.offset(scrollX, scrollY);

                    paintTiles(sceneCanvas, clipRect, offsetX, offsetY,
                            -scrollX, -scrollY, 255, drawQueue);
                }

                // endPaint is called once, and only if either path opened a canvas.
                if (sceneCanvas != null) {
                    loader.endPaint();
                }
            } else {

                // Builds a new cache. Releasing first removes this view from activeCaches if it
                // held buffers, so the addElement below does not list it twice. Both targets are
                // then made at view size, and the front is filled with the visible content range.
                releaseBuffers();
                markClean();

                clipRect = new LayoutRect();
                frontBuffer = loader.createTarget(scissorWidth, scissorHeight);
                backBuffer = loader.createTarget(scissorWidth, scissorHeight);
                lastRect = new LayoutRect();
                dirtyRectA = new LayoutRect();
                dirtyRectB = new LayoutRect();

                paintTiles(
                        loader.beginPaint(frontBuffer, false),
                        LayoutRect.of(scrollX, scrollY, scissorWidth, scissorHeight),
                        offsetX, offsetY, -scrollX, -scrollY, 255, drawQueue);
                loader.endPaint();

                activeCaches.addElement(this);
                evictTimer.schedule(5000L);
            }

            // Records the frame's scroll position and size for the next paint's overlap test.
            lastRect.setRect(scrollX, scrollY, scissorWidth, scissorHeight);

            canvas.drawTarget(frontBuffer, x, y, scissorWidth, scissorHeight, paintAlpha,
                    0);

            // Timestamp read by CacheEvictionTask; it is updated only on the cached path.
            lastPaintTime = System.currentTimeMillis();
        } else {
            // Uncached path: any buffers are freed, and children are drawn straight onto the
            // canvas, translated to the view's position with the combined alpha.
            releaseBuffers();
            markClean();
            paintTiles(canvas, rect, 0, 0, offsetX, offsetY, paintAlpha,
                    drawQueue);
        }

        rect.offset(x - scrollX, y - scrollY);
        // The item's own part (LayoutItem.draw) goes over the children, in this view's container's
        // coordinates.
        if (layoutItem != null) {
            layoutItem.draw(canvas, effectiveAlpha);
        }
    }

    /**
     * Frees both targets and drops the cache rectangles and the activeCaches entry. Only
     * frontBuffer is checked, so backBuffer must exist whenever frontBuffer does, as paint creates
     * them together.
     */
    protected void releaseBuffers() {
        if (frontBuffer != null) {
            frontBuffer.release();
            frontBuffer = null;
            backBuffer.release();
            backBuffer = null;
            clipRect = null;
            lastRect = null;
            dirtyRectA = null;
            dirtyRectB = null;
            activeCaches.removeElement(this);
        }
    }

    /**
     * Any state change frees the cache, so the next cached paint rebuilds it from scratch.
     */
    @Override
    protected void notifyStateChanged() {
        releaseBuffers();
        super.notifyStateChanged();
    }

}
