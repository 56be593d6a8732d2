/*
 * Holds a single compile-time int constant, tw__cacerts, which callers inline.
 */
package com.drarara.client1425470050846453;

public final class R$raw {
    public static final int tw__cacerts = 2130968576;
}
