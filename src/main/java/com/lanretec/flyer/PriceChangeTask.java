/*
 * Applies the price picked for one field, where values[0] holds the new amount and original holds
 * the amount before editing.
 */
package com.lanretec.flyer;

class PriceChangeTask implements Runnable {

	final FlyerEditor screen;
	final long[] values;
	final long original;
	final FlyerField field;
	final int index;
	
	PriceChangeTask( FlyerEditor screen, long[] values, long original, FlyerField field, int index ) {
		this.screen = screen;
		this.values = values;
		this.original = original;
		this.field = field;
		this.index = index;
	}
	
	@Override
	public void run() {
		// Saves when the price changed, or when the key is absent, so that an unchanged starting
		// price is still stored.
		if ( values[ 0 ] != original || !screen.fieldValues.has( field.getKey() ) ) {
			screen.app.appModel.trackEvent( screen.getActionPrefix() + screen.getScreenName() + " price changed", 1 );
			// Save the new price
			screen.fieldValues.put( field.getKey(), values[ 0 ] );
			// Update the preview
			screen.updatePreview();
			// Update price button text
			if ( screen.priceButton != null && field.getKey().equals( "PRICE" ) ) {
				screen.priceButton.setText( screen.app.formatPrice( values[ 0 ] ) );
			}
		}
		// The refresh and re-enable happen even when nothing changed.
		screen.fieldAreas[ index ].refresh( screen.colorScheme, (Runnable) null );
		screen.fieldButtons[ index ].setEnabled( true );
	}
}
