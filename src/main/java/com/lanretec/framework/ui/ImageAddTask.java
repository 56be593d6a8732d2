/*
 * Posted by decodeNextFrame; adds the new frame's size to the manager's cacheBytes when it runs.
 */
package com.lanretec.framework.ui;

class ImageAddTask implements Runnable {
	final AnimatedSizedImage owner;
	final CachedImage frame;
	
	ImageAddTask(AnimatedSizedImage owner, CachedImage frame) {
		this.owner = owner;
		this.frame = frame;
	}
	
	@Override
	public void run() {
		owner.owner.cacheBytes += owner.owner.sizeOf(frame);
	}
}
