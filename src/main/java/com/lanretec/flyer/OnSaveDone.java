/*
 * Runs when a save completes: returns to the parent layer, enables the template and palette
 * buttons again and redraws the preview.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class OnSaveDone implements ValueListener {

	final FlyerEditor editor;

	OnSaveDone( FlyerEditor editor ) {
		this.editor = editor;
	}
	
	@Override
	public void onValue( Object valueFromQuery ) {
		editor.layersContainer.showLayer( null, 250, null );
		editor.templatesButton.setEnabled( true );
		editor.palettesButton.setEnabled( true );
		editor.updatePreview();
	}
}
