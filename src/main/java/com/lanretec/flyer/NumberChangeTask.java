package com.lanretec.flyer;

class NumberChangeTask implements Runnable {

	final FlyerEditor screen;
	final int[] values;
	final FlyerField field;
	final int index;
	
	NumberChangeTask( FlyerEditor screen, int[] values, FlyerField field, int index ) {
		this.screen = screen;
		this.values = values;
		this.field = field;
		this.index = index;
	}
	
	@Override
	public void run() {
		// Count numbers if field is PERCENT or NUMBER
		int actual = values[0] * field.getStep() + field.getMin(); 
		// Saves when the value differs from the stored one, or when the key is missing.
		if ( actual != screen.fieldValues.getInt( field.getKey(), actual ) || !screen.fieldValues.has( field.getKey() ) ) {
			screen.app.appModel.trackEvent( screen.getActionPrefix() + screen.getScreenName() + " number/percent changed", 1 );
			// Save the new value
			screen.fieldValues.put( field.getKey(), actual );
			// Update preview
			screen.updatePreview();
		}
		// Refresh the preview
		screen.fieldAreas[ index ].refresh( screen.colorScheme, (Runnable) null );
		screen.fieldButtons[ index ].setEnabled( true );
	}
}
