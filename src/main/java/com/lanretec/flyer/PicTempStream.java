/*
 * Download target for a new extra picture. It writes the picture to the temp folder, then appends
 * the name to morePics, marks the editor modified and scrolls the roller to the new entry.
 */
package com.lanretec.flyer;

import java.io.IOException;
import java.io.OutputStream;

import com.lanretec.framework.os.impl.DownloadTarget;
import com.lanretec.framework.os.impl.Logger;

class PicTempStream implements DownloadTarget {
	
	final FlyerEditor screen;
	final String fileName;
	
	PicTempStream( FlyerEditor screen, String fileName ) {
		this.screen = screen;
		this.fileName = fileName;
	}
	
	@Override
	public OutputStream openStream() {
		// Returns null, after logging, when the temp file cannot be opened.
		OutputStream out = null;
		try {
			out = screen.fileStorage.openOutputStream( screen.tempFolder + fileName, false );
		} catch (IOException e) {
			Logger.getInstance().log( 1, e, "Failed to create temp file {0}", new Object[] { screen.tempFolder + fileName } );
		}
		return out;
	}

	@Override
	public void onComplete( String ip, byte[] localData) {
		screen.app.appModel.trackEvent( screen.getActionPrefix() + screen.getScreenName() + " more pics added", 1 );
		screen.modified = true;
		screen.morePics.addString( fileName );
		// After the append, size - 1 is the index of the new picture.
		screen.morePicsList.scrollTo( screen.morePics.size() - 1, 250, null);
	}

	/**
	 * On failure nothing is added and the editor's modified flag is untouched.
	 */
	@Override
	public void onFailed() {
	}
}
