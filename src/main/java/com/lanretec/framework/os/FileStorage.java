package com.lanretec.framework.os;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Named file storage; the open methods throw FileNotFoundException for names they cannot open.
 */
public interface FileStorage
{
	void create(String name);

	void delete2(String name);

	void rename(String name);

	String readName(int streamindex);

	OutputStream openOutput(String name, boolean append)
			throws FileNotFoundException;

	InputStream openInput(String name) throws FileNotFoundException;
}
