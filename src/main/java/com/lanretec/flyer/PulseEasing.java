/*
 * Maps animation progress to the pulse curve used by BankAccountFormHandler.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.Interpolator;

///////////////////////////////////////////////////////////////////////
// Interpolator that pulses the highlight of empty form fields.
//
class PulseEasing implements Interpolator
{
    	final BankAccountFormHandler parent;
    
    PulseEasing(BankAccountFormHandler parent) {
        super();
		this.parent = parent;
    }
    
    @Override
    public float interpolate(final float n) {
        // The value (2 + cos(12πn)) / 3 swings between 1 at n = 0 and 1/3 at n = 1/12, completing
        // six cycles as n goes from 0 to 1.
        return (float)((2.0 + Math.cos(2.0f * n * Math.PI * 6.0)) / 3.0);
    }
}
