/*
 * Runs when text editing ends: it returns to the parent layer, stores the entered text for one
 * field when it changed, and refreshes that field's area and button.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class TextEditDone implements ValueListener {

	final FlyerEditor screen;
	final String originalText;
	final FlyerField field;
	final int index;
	
	TextEditDone( FlyerEditor screen, String originalText, FlyerField field, int index ) {
		this.screen = screen;
		this.originalText = originalText;
		this.field = field;
		this.index = index;
	}
	
	@Override
	public void onValue( Object state ) {
		// return to parent
		screen.layersContainer.showLayer( null, 250, null );

		// Store the current text
		String enteredText = screen.textEdit.getText();
		
		// Save the text only if it changed
		if ( !("" + enteredText).equals( "" + originalText ) ) {
			screen.app.appModel.trackEvent( screen.getActionPrefix() + screen.getScreenName() + " text changed", 1 );
			// Empty input is stored as an empty string only when the field allows it; otherwise
			// the old value stays.
			if ( enteredText == null || enteredText.length() == 0 ) {
    			if ( field.allowsEmpty() ) {
            		screen.fieldValues.put( field.getKey(), "" );
    			}
    		} else {
    			// Text equal to the field's default is removed rather than stored, so only text
    			// that differs from the default is kept.
    			if ( !enteredText.equals( field.getDefaultText() ) ) {
    	    		screen.fieldValues.put( field.getKey(), enteredText );
    	    	} else {
    	    		screen.fieldValues.remove( field.getKey() );
    	    	}
    		}
			screen.updatePreview();
		}
		
		// update the button
		screen.fieldAreas[ index ].refresh( screen.colorScheme, (Runnable) null );
		screen.fieldButtons[ index ].setEnabled( true );
	}
}
