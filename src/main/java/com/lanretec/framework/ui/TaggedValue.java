/*
 * Pairs an int value with an arbitrary tag object.
 */
package com.lanretec.framework.ui;

class TaggedValue {
    public Object tag;
    public int value;

    public TaggedValue(int val, Object tag) {
        super();
        this.value = val;
        this.tag = tag;
    }
}
