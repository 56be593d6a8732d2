/*
 * Feeds the extra-pictures roller, with one row per morePics entry followed by a final add row.
 * picRow is reused across indexes.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.RowData;
import com.lanretec.framework.util.JsonString;

class PicRollerModel implements ItemSource {

	final FlyerEditor screen;
	RowData picRow, addRow;

	PicRollerModel( FlyerEditor screen ) {
		this.screen = screen;
		picRow = new RowData( new String[ 1 ], null, new String[ 3 ] );
		addRow = new RowData( null, null, new String[] { "\uf055" }, "add_pic" );
	}
	
	@Override
	public int size() {
		// The extra 1 is the add row, so an empty list still shows it.
		return screen.morePics.size() + 1;
	}

	@Override
	public RowData getItem(int index) {
		RowData row;
		if ( index < screen.morePics.size() ) {
			String fileName = ((JsonString)screen.morePics.get( index )).getValue();
			// Remote names go through the app image loader with an empty_pic placeholder, and
			// local names resolve to the temp folder.
			picRow.images[ 0 ] = ( fileName.toUpperCase().startsWith( "HTTP" )?
					screen.app.loadImage( fileName, "empty_pic", screen.morePicsList, index ):(screen.tempFolder + fileName) );
			picRow.icons[ 0 ] = "\uf014";
			// Move icons are hidden at the ends; with three pictures, index 0 shows only the right
			// arrow and index 2 only the left.
			picRow.icons[ 1 ] = ( index > 0?"\uf060":null );
			picRow.icons[ 2 ] = ( index < screen.morePics.size() - 1?"\uf061":null );
			row = picRow;
		} else {
			row = addRow;
		}
		return row;
	}
}
