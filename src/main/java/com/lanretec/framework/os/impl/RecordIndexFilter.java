package com.lanretec.framework.os.impl;

import java.io.File;
import java.io.FilenameFilter;

class RecordIndexFilter implements FilenameFilter {
	final RecordStore owner;

	RecordIndexFilter(RecordStore r) {
		owner = r;
	}

	@Override
	public boolean accept(File dir, String name) {
		// extract index value from name
		
		if(name.startsWith(owner.prefix + "-")) {
			// Uses the '-' right after the prefix, so a prefix may itself contain '-'.
			int from = owner.prefix.length();
			int to = name.indexOf('.');
			
			if(from <= 0 || to <= 0) {
				return false;
			}
					
			String idx = name.substring(from + 1, to);
		
			try {
				int key = Integer.parseInt(idx);
				
				// Side effect: raises the owner's maxIndex while the listing runs, so the next
				// nextStreamId() is above every existing id.
				if(owner.maxIndex < key) {
					owner.maxIndex = key;
				} 
				
				return true;
				
			} catch (Exception e) {
				return false;
			}
		
		} else {
			return false;
		}
		
	}

}
