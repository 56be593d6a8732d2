/*
 * Contract for objects that free their own held resources.
 */
package com.lanretec.framework.ui.layout.impl;

interface Releasable {

    void release();
}
