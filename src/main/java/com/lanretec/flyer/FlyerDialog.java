/*
 * Controller for the flyer details popup: it loads the flyer from the app model, fills in the
 * description, picture pager, stats and sale countdown, and routes the popup's commands. refresh
 * runs from the constructor, from reset and from the edit listeners, and it re-reads the flyer by
 * id each time so that edits show up. The pager gets its pages from FlyerPhotoAdapter, which reads
 * the flyer field; page 0 is the flyer's own image and page n is link n-1. For flyers with
 * coupons, updateCountdown and FlyerCountdownTick form a one-second loop that ends when the expiry
 * passes or the popup is hidden.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutRichTextItem;
import com.lanretec.framework.ui.layout.LayoutScrollItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.JsonString;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.resource.Localizer;

import java.util.Enumeration;

class FlyerDialog extends InputHandler
{
	final AppSell screen;
	/**
	 * Only its id is used, to look up the model's current copy in refresh.
	 */
	final Flyer flyerRef;
	final LayoutRichTextItem descriptionText;
	final LayoutListExItem picList;
	final LayoutScrollItem picScroll;
	final LayoutButtonItem prevButton, nextButton;
	final LayoutContainerItem popup;
	final LayoutImageItem timerBackground, photoView;
	/**
	 * When false, the countdown never touches the watermark text.
	 */
	final boolean isPublished;
	final LayoutTextItem watermark, daysText, hoursText, minutesText, secondsText;
	
	/**
	 * The model's copy, replaced on every refresh; FlyerPhotoAdapter and the command handlers read
	 * it through this field.
	 */
	Flyer flyer;
	/**
	 * Created lazily by updateCountdown and set back to null once the flyer has expired.
	 */
	private DelayedCallback countdownTimer;

	FlyerDialog(final AppSell screen, final Flyer flyerRef, final LayoutRichTextItem descriptionText, final LayoutListExItem picList, final LayoutScrollItem picScroll, final LayoutButtonItem prevButton, final LayoutButtonItem nextButton, final LayoutContainerItem popup, final LayoutImageItem timerBackground, final boolean isPublished, final LayoutTextItem watermark, final LayoutTextItem daysText, final LayoutTextItem hoursText, final LayoutTextItem minutesText, final LayoutTextItem secondsText, final LayoutImageItem photoView)
	{
		this.screen=screen;
		this.flyerRef=flyerRef;
		this.descriptionText=descriptionText;
		this.picList=picList;
		this.picScroll=picScroll;
		this.prevButton=prevButton;
		this.nextButton=nextButton;
		this.popup=popup;
		this.timerBackground=timerBackground;
		this.isPublished=isPublished;
		this.watermark=watermark;
		this.daysText=daysText;
		this.hoursText=hoursText;
		this.minutesText=minutesText;
		this.secondsText=secondsText;
		this.photoView=photoView;
		this.flyer=flyerRef;
		// Runs last because it needs every field set; it also replaces flyer with the model's
		// copy.
		refresh();
	}

	final void refresh()
	{
		// init with flyer data
		flyer=screen.appModel.getFlyerById(flyerRef.getId());
		// filter to only have web pages in url list
		for(int i=flyer.getLinks().size()-1;i>=0;i--)
		{
			// The loop runs backwards so each removal does not shift the indices still to be
			// checked. The prefix test ignores case, so "https" links are kept too.
			if(!((JsonString)flyer.getLinks().elementAt(i)).getValue().toUpperCase().startsWith("HTTP"))
				flyer.getLinks().removeElementAt(i);
		}
		descriptionText.setText(flyer.getDescription());
		// A new adapter is attached on each refresh; it reads the flyer field that was just
		// replaced.
		picList.setSource(new FlyerPhotoAdapter(this));
		if(flyer.getLinks().size()>0)
		{
			// show next/prev buttons
			picScroll.setVisible(true);
			// One page per link plus the flyer's own image, with the first page selected; with two
			// links the pager has three pages.
			picScroll.setRange(0,1,flyer.getLinks().size()+1);
			for(Enumeration e=flyer.getLinks().elements();e.hasMoreElements();)
				screen.loadImage(((JsonString)e.nextElement()).getValue(),null,null,0);
			prevButton.setVisible(true);
			// Page 0 is selected, so the previous button gets no text; the pics_list handler sets
			// it once a later page is shown.
			prevButton.setText((String)null);
			nextButton.setVisible(true);
			nextButton.setText("\uf054");
		}
		else
		{
			// hide buttons, remove arrows
			picScroll.setVisible(false);
			prevButton.setVisible(false);
			nextButton.setVisible(false);
		}

		// A coupon count above zero marks a sale flyer. Admins then also see the sale counts,
		// admins always see view counts, and for other users those fields get null text.
		final boolean hasSales=(flyer.getCouponCount()>0);

		// update display attrs and status
		((LayoutTextItem)popup.findItem("time")).setText(AppSell.formatShortAge(flyer.getCreatedTime()));
		((LayoutTextItem)popup.findItem("likes")).setText(AppSell.formatCompactNumber(flyer.getLikeCount(),4));
		((LayoutTextItem)popup.findItem("opened")).setText(screen.isAdmin	?AppSell.formatCompactNumber(flyer.getViewCount(),4):null);
		((LayoutTextItem)popup.findItem("purchased_icon")).setText(screen.isAdmin&&hasSales?"\uf0d6":null);
		((LayoutTextItem)popup.findItem("purchased_num")).setText(screen.isAdmin&&hasSales?AppSell.formatCompactNumber(flyer.getPurchaseCount(),4):null);
		((LayoutImageItem)popup.findItem("like_icon")).setImage(screen.isAdmin?"heart_on":"heart_off,0");
		((LayoutImageItem)popup.findItem("opened_icon")).setImage(screen.isAdmin?"views":null);
		// Non-sale flyers never start the countdown, so refresh leaves their timer and digits as
		// they were.
		if(hasSales)
			updateCountdown();
	}

	final void updateCountdown()
	{
		// compute the time left
		final long now=System.currentTimeMillis();
		// Negative once the expiry has passed; below 600,000 ms (10 minutes) the rim gets the
		// other gradient.
		long remaining=flyer.getExpiryTime()-now;

		// change color of time rim
		timerBackground.setImage(remaining<10*60*1000?"#0xff9d55,255,0xff5555,255,270":"#0xc8c8c8,255,0xffffff,255,270");

		// At expiry the shown time is clamped to zero and the timer is cancelled, which ends the
		// loop. Otherwise the single DelayedCallback is restarted, so each call schedules exactly
		// one next tick.
		if(remaining<0)
		{
			remaining=0;
			if(countdownTimer!=null)
			{
				countdownTimer.cancel();
				countdownTimer=null;
			}
		}
		else
		{
			// re-schedule another timer
			if(countdownTimer==null)
				countdownTimer=new DelayedCallback(new FlyerCountdownTick(this));
			countdownTimer.start(1000L);
		}
		// update status
		if(isPublished)
		{
			// Sold out takes precedence over expired, and the watermark is left alone while the
			// flyer is still live.
			if(flyer.getAvailableCount()<=0)
				watermark.setText(Localizer.get("TXT_SOLD_OUT"));
			else if(remaining<=0)
				watermark.setText(Localizer.get("TXT_EXPIRED"));
		}

		// update countdown digits
		final long seconds=(remaining/1000)%60;
		// Example: remaining = 93,784,000 ms gives seconds 93,784 % 60 = 4, minutes 1,563 % 60 =
		// 3, hours 26 % 24 = 2 and days 1, shown as 01 02 03 04.
		final long minutes=(remaining/(60*1000))%60;
		final long hours=(remaining/(60*60*1000))%24;
		final long days=remaining/(24*60*60*1000);
		daysText.setText(StringUtil.zeroPad((int)days,2));
		hoursText.setText(StringUtil.zeroPad((int)hours,2));
		minutesText.setText(StringUtil.zeroPad((int)minutes,2));
		secondsText.setText(StringUtil.zeroPad((int)seconds,2));
	}

	@Override
	public void reset()
	{
		// update display attrs and status
		refresh();
		super.reset();
	}

	@Override
	public boolean onCommand(final String sCommand, final int nState)
	{
		// Only states 2, 3 and 4 are matched here. Unmatched commands in those states break out to
		// the base handler, as do all other states.
		switch(nState)
		{
		case 2:
			if(sCommand.equals("close_dialog"))
			{
				// see if we need to fade the pic out first
				if(popup.getState()!=null)
				{
					// While the popup shows a state such as showpic, the first close returns it to
					// the default state over 250 ms, and a second close dismisses the popup.
					popup.showState(null,250L,null);
				}
				else
				{
					screen.dismissPopup(true);
				}
				return true;
			}
			else if(sCommand.startsWith("url:"))
			{
				// open the url externally
				final String url=sCommand.substring(4);
				// Only the scheme prefix is compared ignoring case; the rest of the url is passed
				// on as given, and other schemes are consumed without any action.
				if(url.toLowerCase().startsWith("http"))
				{
					AppConfig.openUrl(url);
				}
				else if(url.toLowerCase().startsWith("mailto:"))
				{
					// The substring cuts the seven-character mailto: prefix whatever its case and
					// passes the rest, with empty strings for the other text arguments.
					AppConfig.sendMessage(4,url.substring("mailto:".length()),"","",null,null);
				}
				else if(url.toLowerCase().startsWith("tel:"))
				{
					AppConfig.dial(url.substring("tel:".length()),0);
				}
				return true;
			}
			else if(sCommand.equals("like") && !screen.isAdmin)
			{
				screen.appModel.log("like tapped",1);
				flyer.like();
				((LayoutTextItem)popup.findItem("likes")).setText(AppSell.formatCompactNumber(flyer.getLikeCount(),4));
				return true;
			}
			else if(sCommand.equals("del_flyer"))
			{
				// While the app is being edited, the delete, edit and info commands show the
				// builder note instead of acting.
				if(screen.appModel.isAppEdited())
				{
					// show the builder note instead
					screen.showBuilderNote();
				}
				else
				{
					screen.appModel.log("del flyer tapped",1);
					// The flyer is deleted in DeleteFlyerListener, and only if the query is
					// confirmed.
					AppSell.getInstance().showQueryDialogWithValue("!TXT_DEL_FLYER_QUERY","!TXT_DEL_FLYER_YES","!TXT_DEL_FLYER_NO",null,new DeleteFlyerListener(this));
				}
				return true;
			}
			else if(sCommand.equals("edit_flyer"))
			{
				if(screen.appModel.isAppEdited())
				{
					// show the builder note instead
					screen.showBuilderNote();
				}
				else
				{
					screen.appModel.log("edit flyer tapped",1);
					// Flyers without coupons go to the promote or flyer editor with
					// RefreshFlyerListener; sale flyers go to the coupon editor with
					// RefreshFlyerAfterEditListener. Both listeners refresh this dialog on action
					// 0.
					if(flyer.getCouponCount()==0)
					{
						// the account's own flyer opens the account options
						if(flyer.getId().equals(screen.appModel.getPromoteFlyerId()))
							new PromoteDialog(screen).showPromote(new RefreshFlyerListener(this));
						else
							screen.showFlyerEditor(flyer,new RefreshFlyerListener(this));
					}
					else
					{
						screen.showCouponEditor(flyer,new RefreshFlyerAfterEditListener(this));
					}
				}
				return true;
			}
			else if(sCommand.equals("info_flyer"))
			{
				if(screen.appModel.isAppEdited())
				{
					// show the builder note instead
					screen.showBuilderNote();
				}
				else
				{
					screen.appModel.log("info flyer tapped",1);
					screen.showCouponInfoDialog(flyer,null);
				}
				return true;
			}
			else if(sCommand.equals("buy_flyer"))
			{
				screen.appModel.log("buy coupon tapped",1);
				screen.openPurchase(flyer);
				return true;
			}
			else if(sCommand.equals("pics_left"))
			{
				// Page indices run from 0 to the link count, so with two links the right command
				// stops at page 2 and the left command stops at 0.
				final int index=picList.getCurrentIndex();
				if(index>0)
					picList.setCurrentIndex(index-1);
				return true;
			}
			else if(sCommand.equals("pics_right"))
			{
				final int index=picList.getCurrentIndex();
				if(index<flyer.getLinks().size())
					picList.setCurrentIndex(index+1);
				return true;
			}
			break;

		case 3:
			if(sCommand.equals("pics_list"))
			{
				final int idx=picList.getCurrentIndex();
				// Skips the redraw when the scrollbar already starts at this page. Otherwise the
				// range becomes idx to idx+1 of size+1 pages, and the first and last pages clear
				// the text of the previous and next buttons.
				if(idx>=0 && picScroll.getStart()!=idx)
				{
					// update scrollbar
					picScroll.setRange(idx,idx+1,flyer.getLinks().size()+1);
					prevButton.setText(idx>0?"\uf053":null);
					nextButton.setText(idx<flyer.getLinks().size()?"\uf054":null);
				}
				return true;
			}
			break;

		case 4:
			if(sCommand.equals("pics_list"))
			{
				final int idx=picList.getCurrentIndex();
				if(idx>=0)
				{
					screen.appModel.log("flyer dialog pic opened",1);
					// load the picture into the photo view and show it
					final String firstUrl;
					// Same page mapping as FlyerPhotoAdapter. The photo view loads its own copy,
					// with a placeholder, and the popup then switches to the showpic state over
					// 250 ms.
					if(idx==0)
						firstUrl=flyer.getImageUrl();
					else
						firstUrl=((JsonString)flyer.getLinks().elementAt(idx-1)).getValue();
					photoView.setImage(screen.loadImage(firstUrl,"loading_photo",photoView,0));
					popup.showState("showpic",250L,null);
				}
				return true;
			}
			break;

		}

		// Reached by break for unmatched commands in states 2 to 4, and for every other state.
		return super.onCommand(sCommand,nState);
	}
}
