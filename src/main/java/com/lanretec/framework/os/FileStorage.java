package com.lanretec.framework.os;

import java.io.FileNotFoundException;
import java.io.IOException;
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

	// The forms the callers use: the implementation's delete2 makes the folders, and rename and
	// create both delete the file.
	default void createFolder(String name) throws IOException
	{
		delete2(name);
	}

	default void deleteFile(String name) throws IOException
	{
		create(name);
	}

	default void deleteFolder(String name) throws IOException
	{
		create(name);
	}

	default void delete(String name) throws IOException
	{
		create(name);
	}

	default String getFolderPath(int section)
	{
		return readName(section);
	}

	default InputStream openInputStream(String name) throws FileNotFoundException
	{
		return openInput(name);
	}

	default OutputStream openOutputStream(String name, boolean append) throws FileNotFoundException
	{
		return openOutput(name, append);
	}
}
