package com.lanretec.framework.ui.layout.impl;

/**
 * Stand-in: a GL texture of the OpenGL back end, which is not rebuilt (see GLView). It keeps the
 * sizes and ids the GL classes read; it uploads and frees nothing.
 */
class GLTexture {

	int width, height, textureWidth, textureHeight, textureId;

	String id;

	Clip clip;

	GLTexture(GLView view, Object source, int textureId, int width, int height) {
		this.textureId = textureId;
		// The texture is the image's size, with no padding.
		this.width = textureWidth = width;
		this.height = textureHeight = height;
		id = String.valueOf(System.identityHashCode(this));
	}

	int getTextureId() {
		return textureId;
	}

	/**
	 * Never stale and always updated, so callers never upload again.
	 */
	boolean isStale() {
		return false;
	}

	void release() {
		// Only the id is cleared; 0 marks a released texture.
		textureId = 0;
	}

	boolean update() {
		return true;
	}

	/** The part of the texture in use, when enabled. */
	static class Clip {
		boolean enabled;
		int width, height;

		boolean isEnabled() {
			return enabled;
		}

		int getWidth() {
			return width;
		}

		int getHeight() {
			return height;
		}
	}
}
