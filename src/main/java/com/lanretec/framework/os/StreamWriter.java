/*
 * An OutputStream that adds writeFrom, which takes its input from an InputStream.
 */
package com.lanretec.framework.os;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamWriter extends OutputStream
{

	public abstract void writeFrom(InputStream is) throws IOException;

}
