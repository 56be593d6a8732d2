/*
 * Accepts file names beginning with the owning store's prefix plus '-', temporary .tmp.amr records
 * included.
 */
package com.lanretec.framework.os.impl;

import java.io.File;
import java.io.FilenameFilter;

class RecordListFilter implements FilenameFilter {
	final RecordStore owner;

	RecordListFilter(RecordStore r) {
		owner = r;
	}

	@Override
	public boolean accept(File dir, String name) {

		return name.startsWith(owner.prefix + "-");
	}

}
