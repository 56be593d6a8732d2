/*
 * Gathers the editor's state into one save request: local image files to upload, an encoded layout
 * string and the details text. It then shows a wait dialog and calls saveFlyer with a
 * FlyerSendCallback. It runs after FlyerPostTask has settled the Facebook choice.
 */
package com.lanretec.flyer;

import java.util.Enumeration;
import java.util.Hashtable;

import com.lanretec.framework.util.JsonString;

class FlyerSendTask implements Runnable {
	
	final FlyerPostTask task;
	final boolean postToFacebook;
	
	FlyerSendTask( FlyerPostTask task, boolean postToFacebook ) {
		this.task = task;
		this.postToFacebook = postToFacebook;
	}
	
	@Override
	public void run() {
		// Maps upload keys to local paths under the temp folder; image fields use their field key,
		// and extra pictures use their file name as the key.
		Hashtable files = new Hashtable();
		for ( int k = 0; k < task.screen.fields.length; k++ ) {
			// image field
			if ( task.screen.fields[ k ].getType() == 0 ) {
				String fileName = task.screen.fieldValues.getString( task.screen.fields[ k ].getKey() );
				// Values that start with HTTP, in any letter case, are already remote and are not
				// uploaded.
				if ( fileName != null && !fileName.toUpperCase().startsWith( "HTTP" ) ) {
					files.put( task.screen.fields[ k ].getKey(), task.screen.tempFolder + fileName );
				}
			}
		}
		if ( task.screen.morePics != null ) {
			Enumeration more = task.screen.morePics.elements();
			while ( more.hasMoreElements() ) {
				String fileName = ((JsonString)more.nextElement()).getValue();
				if ( !fileName.toUpperCase().startsWith( "HTTP" ) ) {
					files.put( fileName, task.screen.tempFolder + fileName );
				}
			}
		}

		// Built as TEMPLATE|<template id>|<palette index>|<encoded field values>; the third
		// palette, for example, gives TEMPLATE|<id>|2|....
		String layout = "TEMPLATE|" + task.screen.templates[ task.screen.templateIndex ].getId() + "|" + task.screen.paletteIndex + "|" + task.screen.app.appModel.encodeParams( task.screen.fieldValues );
		
		// A null details text is sent as an empty string.
		String details = task.screen.flyerDetails.getText();
		// A CUSTOM_NOTIF field value replaces the editor's default notification, and the editor
		// keeps that change afterwards.
		if ( task.screen.fieldValues.has( "CUSTOM_NOTIF" ) ) {
			task.screen.defaultNotif = task.screen.fieldValues.getString( "CUSTOM_NOTIF" );
		}
		
		task.screen.app.showWaitDialog( (String) null );
		task.screen.saveFlyer( 
				task.screen.flyerId,			// String entity, 
				task.screen.defaultNotif,		// String notif, 
				task.screen.flyerTitle,			// String title, 
				task.screen.previewBytes,		// byte scrShot[],
				task.screen.fieldValues,		// JsonObject fieldValues, 
				layout,					// String fieldLayout, 
				files, 					// Hashtable files, 
				details!=null?details:"", 				// String details, 
				postToFacebook,					// boolean notifFacebook, 
				new FlyerSendCallback( this ) );
	}
}
