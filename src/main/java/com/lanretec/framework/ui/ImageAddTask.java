package com.lanretec.framework.ui;

class ImageAddTask implements Runnable {
	final AnimatedSizedImage owner;
	final CachedImage oldFrame;
	
	ImageAddTask(AnimatedSizedImage owner, CachedImage oldFrame) {
		this.owner = owner;
		this.oldFrame = oldFrame;
	}
	
	@Override
	public void run() {
		// Adds the frame's size to the owner's byte count after decodeNextFrame posts this task.
		owner.owner.cacheBytes += owner.owner.sizeOf(oldFrame);
	}
}
