/*
 * Abstracts storage of named files and folders behind six primitive operations, including a
 * numbered folder lookup. The default methods only rename them: createFolder goes to makeFolders,
 * and deleteFile, deleteFolder and delete all go to deletePath.
 */
package com.lanretec.framework.os;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileStorage
{
	void deletePath(String name);

	void makeFolders(String name);

	void removeFile(String name);

	String folderPath(int section);

	OutputStream openOutput(String name, boolean append)
			throws FileNotFoundException;

	InputStream openInput(String name) throws FileNotFoundException;

	// The forms the callers use, each one of the methods above.
	default void createFolder(String name) throws IOException
	{
		makeFolders(name);
	}

	default void deleteFile(String name) throws IOException
	{
		deletePath(name);
	}

	default void deleteFolder(String name) throws IOException
	{
		// Folder deletion uses the same deletePath as files, so an implementation must accept both
		// kinds of path.
		deletePath(name);
	}

	default void delete(String name) throws IOException
	{
		deletePath(name);
	}

	default String getFolderPath(int section)
	{
		return folderPath(section);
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
