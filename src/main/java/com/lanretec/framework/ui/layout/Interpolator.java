package com.lanretec.framework.ui.layout;

/**
 * Interface which describes a motion interpolator Used for transitions and
 * animations
 */
public interface Interpolator {

	public float interpolate(float alpha);

}
