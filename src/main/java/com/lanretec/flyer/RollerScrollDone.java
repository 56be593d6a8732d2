/*
 * Finishes a roller pick: it confirms the selection on one or two rollers and stores their indexes
 * in one-element arrays owned by the caller. It then returns to the parent layer and runs onDone.
 * A null secondary roller skips the second index.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutRollerItem;
import com.lanretec.framework.util.ValueListener;

class RollerScrollDone implements ValueListener {

	final FlyerEditor screen;
	final LayoutRollerItem primary, secondary;
	final int[] primaryResult, secondaryResult;
	final Runnable onDone;
	
	RollerScrollDone( FlyerEditor screen, LayoutRollerItem primary, LayoutRollerItem secondary, int[] primaryResult, int[] secondaryResult, Runnable onDone ) {
		this.screen = screen;
		this.primary = primary;
		this.secondary = secondary;
		this.primaryResult = primaryResult;
		this.secondaryResult = secondaryResult;
		this.onDone = onDone;
	}

	@Override
	public void onValue( Object state ) {
		// Each roller is selected again at its current index with the true flag before the index
		// is read.
		primary.select( primary.getSelectedIndex(), true );
		if ( secondary != null ) {
			secondary.select( secondary.getSelectedIndex(), true );
		}
		// Store selected templates and colors
		primaryResult[ 0 ] = primary.getSelectedIndex();
		if ( secondary != null ) {
			secondaryResult[ 0 ] = secondary.getSelectedIndex(); 
		}
		
		// Move back to parent container
		screen.layersContainer.showLayer( null, 250, null );
		
		// do something when done
		onDone.run();
	}
}
