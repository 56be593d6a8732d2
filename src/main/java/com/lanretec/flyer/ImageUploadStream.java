/*
 * Download target that writes a picked image into the editor's temp folder and then makes it the
 * value of one image field. Index selects the matching field area and button, which are refreshed
 * and enabled again on both outcomes.
 */
package com.lanretec.flyer;

import java.io.IOException;
import java.io.OutputStream;

import com.lanretec.framework.os.impl.DownloadTarget;
import com.lanretec.framework.os.impl.Logger;

class ImageUploadStream implements DownloadTarget {
	
	final FlyerEditor screen;
	final String fileName;
	final FlyerField field;
	final int index;
	
	ImageUploadStream( FlyerEditor screen, String fileName, FlyerField field, int index ) {
		this.screen = screen;
		this.fileName = fileName;
		this.field = field;
		this.index = index;
	}
	
	@Override
	public OutputStream openStream() {
		// Returns null when the temp file cannot be created, after logging the path.
		OutputStream out = null;
		try {
			out = screen.fileStorage.openOutputStream( screen.tempFolder + fileName, false );
		} catch (IOException e) {
			Logger.getInstance().log( 1, e, "Failed to create temp file {0}", new Object[] { screen.tempFolder + fileName } );
		}
		return out;
	}
	
	
	@Override
	public void onComplete( String ip, byte[] localData ) {
		// Remove old image if it was uploaded from the device
		String uploaded = screen.fieldValues.getString( field.getKey() );
		// Only a local file is deleted, because a remote HTTP value has no copy in the temp
		// folder; a failed delete is logged and then ignored.
		if ( uploaded != null && !uploaded.toUpperCase().startsWith( "HTTP" ) ) {
			// delete existing image on disk
			try {
				screen.fileStorage.delete( screen.tempFolder + uploaded );
			} catch (IOException e) {
				Logger.getInstance().log( "Error removing file " + screen.tempFolder + uploaded );
			}
		}
		
		// Update the value
		screen.app.appModel.trackEvent( screen.getActionPrefix() + screen.getScreenName() + " image changed", 1 );
		// The field stores only the file name, and FlyerSendTask adds the temp folder prefix when
		// it uploads.
		screen.fieldValues.put( field.getKey(), fileName );
		// Update the preview
		screen.updatePreview();
		// Refresh the image since the preview was updated
		screen.fieldAreas[ index ].refresh( screen.colorScheme, (Runnable) null );
		screen.fieldButtons[ index ].setEnabled( true );
	}

	@Override
	public void onFailed() {
		// On failure the field value is left unchanged, and only the area and button are restored.
		screen.fieldAreas[ index ].refresh( screen.colorScheme, (Runnable) null );
		screen.fieldButtons[ index ].setEnabled( true );
	}
}
