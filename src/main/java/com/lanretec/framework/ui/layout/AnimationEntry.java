/*
 * Pairs an Animation with an integer priority; both fields are package-private, so only code in
 * this package reads them.
 */
package com.lanretec.framework.ui.layout;

public class AnimationEntry {

	int priority;

	Animation animation;

	public AnimationEntry(int priority, Animation animation) {
		this.priority = priority;
		this.animation = animation;
	}

}
