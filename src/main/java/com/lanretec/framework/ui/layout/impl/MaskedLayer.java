/*
 * GPU counterpart of masked drawing: it combines content, mask and background GLTextures by
 * rendering the content through the mask into an offscreen framebuffer. The result is kept in the
 * view's texture cache under the content and mask ids, so layers with the same pair share one
 * texture. refresh drives the work: it updates each texture, drops the cached result when the
 * content update fails, and renders again when a mask and content exist but no live cache does.
 * All of this issues GL calls and needs a current GL context.
 */
package com.lanretec.framework.ui.layout.impl;

import static android.opengl.GLES20.*;

import android.graphics.RectF;

class MaskedLayer implements Texture {

    final GLView view;
    GLTexture content;
    GLTexture mask;
    GLTexture background;

    GLTexture cache;

    MaskedLayer(GLView view, GLTexture content, GLTexture mask, GLTexture background){
        this.view = view;
        this.content = content;
        this.mask = mask;
        this.background = background;
    }

    @Override
    public int getWidth() {
        // The mask size wins; otherwise the content size, or its clip size when that clip is
        // enabled.
        return mask != null ? mask.width : content != null ? (content.clip != null && content.clip.isEnabled() ? content.clip.getWidth() : content.width) : 0;
    }

    @Override
    public int getHeight() {
        return mask != null ? mask.height : content != null ? (content.clip != null && content.clip.isEnabled() ? content.clip.getHeight() : content.height) : 0;
    }

    private void renderCache(){
        String key = content.id + "," + mask.id;
        cache = view.textureCache.get(key);
        // Renders only when the key is missing from the cache or its texture is stale.
        if(cache == null || cache.isStale()) {
            // The scissor test is off while drawing offscreen so the current scissor rect cannot
            // cut the render; it is turned back on at the end.
            glDisable(GL_SCISSOR_TEST);
            FramebufferTarget fb = new FramebufferTarget(view, mask.textureWidth, mask.textureHeight);
            view.framebufferTargets.put(fb, fb);
            FramebufferCanvas canvas = ((FramebufferCanvas) view.openCanvas(fb, false));
            RectF dstRect = new RectF();
            // The destination covers the whole mask in coordinates centred on the viewport,
            // shifted by the canvas offset.
            dstRect.left = canvas.offset.x - view.viewportWidth / 2.0f;
            dstRect.top = canvas.offset.y - view.viewportHeight / 2.0f;
            dstRect.right = canvas.offset.x + mask.textureWidth - view.viewportWidth / 2.0f;
            dstRect.bottom = canvas.offset.y + mask.textureHeight - view.viewportHeight / 2.0f;
            RectF srcRect = new RectF();
            {
                float ratio = content.textureWidth / (float) content.textureHeight;
                float maskratio = mask.textureWidth / (float) mask.textureHeight;
                // Same centre crop as the bitmap path, in 0–1 texture coordinates: 400×300 content
                // with a 200×100 mask gives offset 50 and a source of (0, 0.167)-(1, 0.833).
                if (maskratio > ratio) {
                    //cut top & lower
                    float scale = mask.textureWidth / (float) content.textureWidth;
                    float newh = mask.textureHeight / scale;
                    float offset = (content.textureHeight - newh) / 2;
                    srcRect.set(0, offset / content.textureHeight, 1, (newh + offset) / content.textureHeight);
                } else {
                    //cut left & right
                    float scale = mask.textureHeight / (float) content.textureHeight;
                    float neww = mask.textureWidth / scale;
                    float offset = (content.textureWidth - neww) / 2;
                    srcRect.set(offset / content.textureWidth, 0, (neww + offset) / content.textureWidth, 1);
                }
            }
            //draw texture, then mask
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            view.drawTexture(content.getTextureId(),
                    canvas.transform,
                    srcRect.left, srcRect.top, srcRect.right,
                    srcRect.bottom,
                    dstRect.left, dstRect.top, dstRect.right,
                    dstRect.bottom, 255, 1);
            // With GL_ZERO and GL_SRC_ALPHA the result is the drawn content times the mask's
            // alpha, so the mask colour is ignored.
            glBlendFunc(GL_ZERO, GL_SRC_ALPHA);
            view.drawTexture(mask.getTextureId(),
                    canvas.transform,
                    0, 0, 1, 1,
                    dstRect.left, dstRect.top, dstRect.right,
                    dstRect.bottom, 255, 1);
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            // The texture returned for the framebuffer under this key becomes the cache.
            cache = view.cacheFramebuffer(fb, key);
            glEnable(GL_SCISSOR_TEST);
        }
    }

    @Override
    public boolean isClipped() {
        return content != null && content.clip != null ? content.clip.isEnabled() : false;
    }

    protected void refresh(){
        if(content != null) {
            boolean ok = content.update();
            // A failed content update releases the cached result, so it is rendered again below.
            if(cache != null && !ok) {
                view.releaseTexture(cache);
                cache = null;
            }
        }
        if(mask != null) {
            mask.update();
        }
        if(background != null) {
            background.update();
        }
        // A cache whose textureId is 0 also forces a new render.
        if(mask != null && (cache == null || cache.textureId == 0) && content != null) {
            renderCache();
        }
    }

    @Override
    public String toString() {
        return String.format("MainId:%s mask:%b bg:%b masked:%b", content != null ? content.id : null, mask != null, background != null, cache != null);
    }
}
