/*
 * Feeds the palette roller, where each row previews one entry of the editor's palettes list using
 * only the colour slots the current template uses. One RowData is refilled on every getItem call,
 * so a caller must use a row before asking for the next.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.RowData;
import com.lanretec.framework.util.JsonObject;

class ColorRollerModel implements ItemSource {

	final FlyerEditor screen;
	RowData row;

	ColorRollerModel( FlyerEditor screen ) {
		this.screen = screen;
		// Three image slots (highlight, border, background) and two text slots, all overwritten
		// for each index.
		row = new RowData( new String[ 3 ], new String[ 2 ] );
		
	}
	
	@Override
	public int size() {
		return screen.palettes.size();
	}

	@Override
	public RowData getItem(int index) {
		JsonObject colors = (JsonObject)screen.palettes.elementAt( index );
		FlyerTemplate template = screen.templates[ screen.templateIndex ];

		// Highlight the current palette
		row.images[ 0 ] = ( screen.paletteIndex == index ? "#0x04a1e0,255":null );

		// Fill in the colors
		row.images[ 2 ] = template.hasColor( "COLOR_BG" )?"#0x"+colors.getString("COLOR_BG"):null;
		// A template without a border colour reuses the background swatch, which may itself be
		// null.
		row.images[ 1 ] = template.hasColor( "COLOR_BR" )?"#0x"+colors.getString("COLOR_BR"):row.images[ 2 ];
		// Text samples read @Aa|0x<text>|0x<shadow>, using the background colour when the template
		// has no shadow slot; the second sample falls back to the first.
		row.texts[ 0 ] = template.hasColor( "COLOR_TX1" )?"@Aa|0x"+colors.getString("COLOR_TX1")+"|0x"+(template.hasColor("COLOR_SH1")?colors.getString("COLOR_SH1"):colors.getString("COLOR_BG")):null;
		row.texts[ 1 ] = template.hasColor( "COLOR_TX2" )?"@Aa|0x"+colors.getString("COLOR_TX2")+"|0x"+(template.hasColor("COLOR_SH2")?colors.getString("COLOR_SH2"):colors.getString("COLOR_BG")):row.texts[ 0 ];
		
		return row;
	}
}
