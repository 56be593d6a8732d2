/*
 * Supplies the picture pager with the flyer's own image at index 0 and one page per link after it.
 * Each page's image is fetched from the screen's loader with picList and the page index as its
 * target. A single ItemArray is reused by every getItem call, so each call overwrites the value
 * returned by the previous one.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemArray;
import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.util.JsonString;

class FlyerPhotoAdapter implements ItemSource
{
	final FlyerDialog dialog;

	FlyerPhotoAdapter(final FlyerDialog dialog)
	{
		this.dialog=dialog;
		this.pageHolder=new ItemArray(new String[1]);
	}

	@Override
	public int size()
	{
		return dialog.flyer.getLinks().size()+1;
	}

	ItemArray pageHolder;

	@Override
	public ItemArray getItem(final int nIdx)
	{
		final String url;
		if(nIdx==0)
			url=dialog.flyer.getImageUrl();
		else
			url=((JsonString)dialog.flyer.getLinks().elementAt(nIdx-1)).getValue();
		pageHolder.values[0]=dialog.screen.loadImage(url,"loading_photo",dialog.picList,nIdx);
		return pageHolder;
	}
}
