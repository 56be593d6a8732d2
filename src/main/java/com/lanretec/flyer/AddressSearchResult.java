package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

/**
 * The answer to an address search. It fills the result list only while the search field still
 * holds the text that was searched, so a late answer to an older text is dropped.
 */
class AddressSearchResult implements ResponseHandler {

	final AddressSearchTask search;
	final String text;

	AddressSearchResult( AddressSearchTask search, String text ) {
		this.search = search;
		this.text = text;
	}

	@Override
	public void onResponse( int status, Hashtable response ) {
		String current = search.textEdit.getText();
		// A null searched text matches only a null or empty field; otherwise the texts must be
		// equal. An answer that does not match leaves the list and the spinner as they are.
		if ( text == null ? current != null && current.length() > 0 : !text.equals( current ) ) {
			return;
		}

		search.items.clear();
		// A failed search, or an answer without "addresses", leaves the list empty.
		JsonArray addresses = status == 0 ? (JsonArray)response.get( "addresses" ) : null;
		if ( addresses != null ) {
			for ( int i = 0; i < addresses.size(); ++i ) {
				search.items.add( addresses.get( i ) );
			}
		}

		search.animation.stop();
		search.animation.setVisible( false );
		search.list.refresh();
	}
}
