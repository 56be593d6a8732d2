/*
 * Abstract InputStream type that StreamPool.getStream returns; it adds no members.
 */
package com.lanretec.framework.os;

import java.io.InputStream;

public abstract class ResponseInputStream extends InputStream
{
}
