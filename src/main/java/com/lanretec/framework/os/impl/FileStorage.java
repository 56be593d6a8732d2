/*
 * Maps storage sections to directories and opens, creates and deletes files by path with java.io.
 * folderPath resolves a section number to a directory, creates it and returns its path with a
 * trailing separator. The directory is under external storage, in the app's external files or
 * cache, or in the app's internal files or cache. Older platform levels get fallbacks through
 * reflection or fixed paths.
 */
package com.lanretec.framework.os.impl;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStorage implements com.lanretec.framework.os.FileStorage {

	/**
	 * Parallel arrays indexed by section 0 to 9: an Environment field name, and a fallback
	 * directory name used when that field cannot be read. Index 9 is null in both, so section 9
	 * goes to the switch default.
	 */
	static String[] directoryNames = { "audio", "Podcasts", "Ringtones", "Alarms", "Notifications", "Pictures", 
		"Movies", "Download", "DCIM", null };	
	static String[] directoryConstants = { "DIRECTORY_MUSIC", "DIRECTORY_PODCASTS", "DIRECTORY_RINGTONES", "DIRECTORY_ALARMS", "DIRECTORY_NOTIFICATIONS", "DIRECTORY_PICTURES", 
		"DIRECTORY_MOVIES", "DIRECTORY_DOWNLOADS", "DIRECTORY_DCIM", null };
	
	@Override
	public OutputStream openOutput(String path, boolean append) throws FileNotFoundException {
		File out = new File(path);
		// Creates missing parent folders before opening; append false truncates an existing file.
		out.getParentFile().mkdirs();

		return new FileOutputStream(out, append);
	}

	@Override
	public String folderPath(int section) {
		String rezName = null;
		
		try {
			boolean write = true;		
			String state = Environment.getExternalStorageState();
			
			if (!Environment.MEDIA_MOUNTED.equals(state)) 
			{
				write = false;
			}
	
			if (!write) {
				rezName = null;
			} else {
				File rezDir;
		
				// Sections 0 to 8 give the external storage root plus the directory named by that
				// Environment field.
				if (section <= directoryConstants.length - 1 && directoryConstants[section] != null) {
					String cst = directoryConstants[section];						
					String dirName = (String)(new ReflectionHelper(Environment.class).getField(cst));
					if(null == dirName) {
						dirName = directoryNames[section];
					}
					rezDir = new File(Environment.getExternalStorageDirectory(), dirName);	
				
				} else {
					// Other sections: 10 and 13 give the internal cache, 11 internal files, 12 the
					// external root, 14 and 15 the external cache, and anything else the app's
					// external files folder.
					switch(section) {
					case 11:
						rezDir = AppContextHolder.getContext().getFilesDir();
						break;
					default: 
						// From level 8 on, getExternalFilesDir is called through reflection; below
						// it the Android/data/<package>/files path is built by hand.
						if(Build.VERSION.SDK_INT >= 8) {
							rezDir = (File)(new ReflectionHelper(AppContextHolder.getContext()) 
							.invokeTyped("getExternalFilesDir", new Object[] { null }, new Class[] { String.class }));
						} else {
							rezDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + 
									AppContextHolder.getContext().getPackageName() + "/files");
						}					
						break;						
					case 10:
						rezDir = AppContextHolder.getContext().getCacheDir();
						break;
					case 12:
						rezDir = Environment.getExternalStorageDirectory();
						break;
					case 14:
					case 15:
							if(Build.VERSION.SDK_INT >= 8) {
								rezDir = (File)(new ReflectionHelper(AppContextHolder.getContext()) 
									.invoke("getExternalCacheDir", null));
							} else {
								rezDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + 
										AppContextHolder.getContext().getPackageName() + "/cache");
							}
							break;
					case 13:
						rezDir = AppContextHolder.getContext().getCacheDir();
						break;
						
					}
				}
				// create all needed folders
				rezDir.mkdirs();
				// The trailing separator lets callers append a file name directly.
				rezName = rezDir.getAbsolutePath()+File.separator;
			}
		} catch(Exception e) {
			
		}
		return rezName;
	}

	@Override
	public void makeFolders(String path) {
		File dir = new File(path);
		dir.mkdirs();
	}

	@Override
	public void removeFile(String path) {
		File f = new File(path);
		f.delete();		
	}

	/**
	 * Same as removeFile; File.delete removes a directory only when it is empty.
	 */
	@Override
	public void deletePath(String path) {
		new File(path).delete();
	}

	@Override
	public InputStream openInput(String path) throws FileNotFoundException {
		File f = new File(path);
		return new BufferedInputStream(new FileInputStream(f));
	}

}
