/*
 * Three fixed int identifiers for plural time-unit text, one value apart.
 */
package com.drarara.client1425470050846453;

public final class R$plurals {
    public static final int tw__time_hours = 2131296256;
    public static final int tw__time_mins = 2131296257;
    public static final int tw__time_secs = 2131296258;
}
