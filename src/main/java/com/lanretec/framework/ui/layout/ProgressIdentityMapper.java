/*
 * Interpolator that returns progress unchanged, so 0.3 stays 0.3 and the animation runs at a
 * constant rate.
 */
package com.lanretec.framework.ui.layout;

class ProgressIdentityMapper implements Interpolator {
    final LayoutProgressItem item;
    ProgressIdentityMapper(LayoutProgressItem owner) {
        item = owner;
    }
    @Override
    public float interpolate(float time) {
        return time;
    }
}
