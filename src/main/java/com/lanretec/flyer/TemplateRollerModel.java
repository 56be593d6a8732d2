/*
 * Feeds the template roller with one reused row per template: a placeholder, the template image, a
 * highlight on the selected template and its name.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.RowData;

class TemplateRollerModel implements ItemSource {
	
	final FlyerEditor screen;
	RowData row;
	
	TemplateRollerModel( FlyerEditor screen ) {
		this.screen = screen;
		row = new RowData( new String[ 3 ], new String[ 1 ] );
	}
	
	@Override
	public int size() {
		return screen.templates.length;
	}

	@Override
	public RowData getItem( int index ) {
		FlyerTemplate template = screen.templates[ index ];
		
		row.images[ 0 ] = screen.getEmptyPicName();
		// The loader gets the list and index, with the editor's empty picture as the placeholder.
		row.images[ 1 ] = screen.app.loadImage( template.getImageUrl(), screen.getEmptyPicName(), screen.templatesList, index );
		
		// Highlight the current template
		row.images[ 2 ] = ( screen.templateIndex == index ?"#0x04a1e0,255":null );
		row.texts[ 0 ] = template.getName();
		
		return row;
	}
}
