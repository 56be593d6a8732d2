/*
 * Runnable that deletes one GL framebuffer by id when run. It issues a GLES call, so it must run
 * where the GL context is current.
 */
package com.lanretec.framework.ui.layout.impl;

import android.opengl.GLES20;

class FramebufferDeleter implements Runnable {

    final int framebufferId;
    final FramebufferTarget target;

    FramebufferDeleter(FramebufferTarget target, int framebufferId){
        this.target = target;
        this.framebufferId = framebufferId;
    }

    @Override
    public void run() {
        int[] framebuffer = new int[1];
        framebuffer[0] = framebufferId;
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
    }
}
