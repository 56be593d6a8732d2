/*
 * Layout inflater factory that builds TextView, EditText and Button views with a fixed typeface,
 * using the process as their context instead of the one passed in. For any other tag name it
 * returns null, so the inflater creates that view itself.
 */
package com.lanretec.framework.ui.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

class TypefaceInflaterFactory implements LayoutInflater.Factory {
	final OSUIProcess process;
	final Typeface typeface;
	
	TypefaceInflaterFactory(OSUIProcess process, Typeface typeface) {
		this.process = process;
		this.typeface = typeface;
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		
		View view = null;
		
		if ("TextView".equals(name)) {
			view = new TextView(process, attrs);
			((TextView)view).setTypeface(typeface);
		}
		if ("EditText".equals(name)) {
			view = new EditText(process, attrs);
			((EditText)view).setTypeface(typeface);
		}
		if ("Button".equals(name)) {
			view = new Button(process, attrs);
			((Button)view).setTypeface(typeface);
		}
		return view;
	}
	
}
