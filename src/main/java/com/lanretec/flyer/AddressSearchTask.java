/*
 * Looks up an address from the text in an edit field, biased by a location fix when one is
 * delivered. Each AddressSearchResult gets this task, so it can reach the same field, animation,
 * item array and list.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.Measurement;
import com.lanretec.framework.ui.layout.LayoutAnimationItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.ValueListener;

class AddressSearchTask implements ValueListener {
	
	final AppSell app;
	final LayoutTextEditItem textEdit;
	final LayoutAnimationItem animation;
	final JsonArray items;
	final LayoutListExItem list;
	
	AddressSearchTask( AppSell app, LayoutTextEditItem textEdit, LayoutAnimationItem animation, JsonArray items, LayoutListExItem list ) {
		this.app= app;
		this.textEdit = textEdit;
		this.animation = animation;
		this.items = items;
		this.list = list;
	}

	@Override
	public void onValue( Object obj ) {
		// Without a Measurement, for example a null value, the search is sent with latitude and
		// longitude 0.0.
		float lng = 0.0f, lat = 0.0f;
		if ( obj instanceof Measurement ) {
			Measurement loc = (Measurement)obj;
			lng = (float)loc.longitude;
			lat = (float)loc.latitude;
		}
		// The text is read now and also handed to the result, so the result gets the query as it
		// stood when the search started.
		final String text = textEdit.getText();
		app.appModel.resolveAddress( text, lat, lng, new AddressSearchResult(this,text) );
	}
}
