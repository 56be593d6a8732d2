/*
 * Offscreen GL render target made of a GLTexture of the requested size and a framebuffer object
 * that uses it as its colour attachment. The constructor only builds the texture object; the
 * framebuffer, the GL texture id and the canvas come from createFramebuffer, which needs a current
 * GL context, and until then getCanvas returns null. release frees the texture, defers framebuffer
 * deletion through the view's event queue and removes this target from view.framebufferTargets.
 */
package com.lanretec.framework.ui.layout.impl;

import static android.opengl.GLES20.*;

class FramebufferTarget  implements RenderTarget, Releasable {

    final GLView view;
    FramebufferCanvas canvas;

    int framebuffer;
    GLTexture texture;

    @Override
    public int getWidth() {
        return texture != null ? texture.width : 0;
    }

    @Override
    public int getHeight() {
        return texture != null ? texture.height : 0;
    }

    FramebufferTarget(GLView view, int width, int height){
        this.view = view;
        // A framebuffer id of 0 means not yet created, and both createFramebuffer and release
        // check for it.
        framebuffer = 0;
        texture = new GLTexture(view, null, 0, width, height);
    }

    @Override
    public Painter getCanvas() {
        return canvas;
    }

    @Override
    public void release() {
        if(texture != null) {
            texture.release();
            texture = null;
        }
        if(framebuffer != 0){
            //Release framebuffer
            view.queueEvent(new FramebufferDeleter(this, framebuffer));
            // Zeroing the id after queueing stops a second release, such as the one from finalize,
            // from queueing the delete again.
            framebuffer = 0;
        }
        view.framebufferTargets.remove(this);
    }

    @Override
    public boolean isReady() {
        if(texture == null){
            return true;
        }
        return framebuffer != 0 && texture.isStale();
    }

    public int getTextureId(){
        return texture != null ? texture.getTextureId() : 0;
    }

    @Override
    protected void finalize() {
        release();
    }

    public void createFramebuffer(){
        if(framebuffer == 0) {
            int[] fb = new int[1];
            // Saves the current framebuffer binding so it can be bound again at the end, leaving
            // the caller's render target unchanged.
            glGetIntegerv(GL_FRAMEBUFFER_BINDING, fb, 0);
            int[] ids = new int[1];
            glGenFramebuffers(1, ids, 0);
            GLView.checkError("glGenFramebuffers", this);
            canvas = new FramebufferCanvas(view, this);
            framebuffer = ids[0];
            glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
            GLView.checkError("glBindFramebuffer init " + framebuffer, this);
            int[] tids = new int[1];
            glGenTextures(1, tids, 0);
            GLView.checkError("glGenTextures", this);
            texture.textureId = tids[0];
            view.uploadTexture(texture);
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, texture.textureId);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
            // Allocates empty RGBA storage of textureWidth×textureHeight with no pixel data for
            // the framebuffer to draw into.
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, texture.textureWidth, texture.textureHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
            GLView.checkError("glTexImage2D", this);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture.textureId, 0);
            GLView.checkError("glFramebufferTexture2D " + framebuffer, this);
            glBindTexture(GL_TEXTURE_2D, 0);
            // Binds the framebuffer that was bound on entry.
            glBindFramebuffer(GL_FRAMEBUFFER, fb[0]);
            GLView.checkError("glBindFramebuffer init back " + fb[0], this);
        } else {
            // On later calls only the texture is uploaded again through the view.
            view.uploadTexture(texture);
        }
    }
}
