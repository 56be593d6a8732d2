/*
 * Accepts file names starting with the owning store's prefix and '-', for deleteAllFiles.
 */
package com.lanretec.framework.os.impl;

import java.io.File;
import java.io.FilenameFilter;

class RecordDeleteFilter implements FilenameFilter {
	final RecordStore owner;

	RecordDeleteFilter(RecordStore r) {
		owner = r;
	}

	@Override
	public boolean accept(File dir, String name) {

		return name.startsWith(owner.prefix + "-");
	}

}
