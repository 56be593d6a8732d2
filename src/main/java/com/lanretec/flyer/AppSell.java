/*
 * Runs the app's single UI application object. onCreate builds the repository, the IPC client and
 * the screens, and later code turns launch arguments and opened notifications into screen changes.
 * It also serves the dialogs, popups, notes and wait indicators the screens ask for. Most dialog
 * methods first call dismissDialogs, directly or through showDialog, which lets the open dialog's
 * listener refuse. They then load a template into dialogLayout, attach a handler object built
 * around a local copy of the layout, and hand the showing to AppConfig.runLater. Popups, notes and
 * the wait indicator each keep their own field and display item, and static helpers format counts,
 * times and promotion text.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.ConnectionManager;
import com.lanretec.framework.os.Lifecycle;
import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.ConnectionManagerImpl;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.Preferences;
import com.lanretec.framework.os.impl.StorageArea;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.NotificationData;
import com.lanretec.framework.ui.NotificationListener;
import com.lanretec.framework.ui.UiElement;
import com.lanretec.framework.ui.SimpleItem;
import com.lanretec.framework.ui.UiApplication;
import com.lanretec.framework.ui.UiComponent;
import com.lanretec.framework.ui.impl.NativeDialogs;
import com.lanretec.framework.ui.impl.SoundPlayer;
import com.lanretec.framework.ui.impl.MediaUiProvider;
import com.lanretec.framework.ui.layout.ComponentBase;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.FadeAnimation;
import com.lanretec.framework.ui.layout.LayoutAnimationItem;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutRichTextItem;
import com.lanretec.framework.ui.layout.LayoutRollerItem;
import com.lanretec.framework.ui.layout.LayoutScrollItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.ui.layout.LayoutTextViewItem;
import com.lanretec.framework.ui.layout.ListRow;
import com.lanretec.framework.ui.layout.LayoutRect;
import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.JsonParser;
import com.lanretec.framework.util.JsonValue;
import com.lanretec.framework.util.QueryParams;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.framework.util.TimeFormatter;
import com.lanretec.resource.Localizer;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Implements the purchase callbacks for the IPC client and the notification callback for the media
 * UI provider; onCreate registers this object as both.
 */
public class AppSell extends UiApplication implements PurchaseListener, NotificationListener
{
	/**
	 * Screen ids passed to setScreen, pushScreen and replaceScreen, and compared with getState()
	 * of the current screen in openMessage and onNotificationOpened.
	 */
	public static int SCREEN_START = 1;
	public static int SCREEN_MAIN = 2;
	public static int SCREEN_SETTINGS = 3;
	public static int SCREEN_CHAT = 4;

	/**
	 * Downloader shared with the repository: onCreate hands it to the AppRepository constructor,
	 * and loadImageWithFallback uses it to fetch remote images into storage.
	 */
	private ApiClient imageLoader;

	/**
	 * Created in onCreate; most methods read account, subscription and formatting data through it,
	 * so they must not run before onCreate.
	 */
	AppRepository repository;
	/** The repository under the name the dialogs and screens use */
	AppRepository appModel;
	/**
	 * IPC client keyed by getAppKey(). onCreate sets this object as its purchase listener before
	 * connecting, restorePurchases pings it, and onExit disconnects it.
	 */
	private IpcClient syncManager;
	
	/**
	 * Read once in onCreate from the APP_TYPE preference. It splits dialogs, notification handling
	 * and chat routing between the admin and customer kinds of the app.
	 */
	boolean isAdmin;
	MainScreen allChatScreen;
	private FeedbackHandler adminChatScreen;
	private UiComponent uiManager;
	
	/**
	 * Layout of the dialog shown last. The show methods replace it, dismissDialog sets it to null,
	 * and isDialogShown reads it. Handlers hold their own local copy, so replacing the field does
	 * not change the layout they work on.
	 */
	LayoutContainerItem dialogLayout;
	LayoutContainerItem noteLayout;
	/**
	 * Layout of the current popup (flyer or permissions); closePopup clears it before the display
	 * item is removed or faded.
	 */
	LayoutContainerItem popupLayout;
	private ConnectionManager networkMonitor;
	/**
	 * Native progress dialog, used by showWaitDialog when nativeDialog is true; hideWaitDialog
	 * dismisses it.
	 */
	private SimpleItem networkIndicator;
	/**
	 * Layout-based wait indicator, the alternative to networkIndicator; hideWaitDialog removes its
	 * 'wait' display item.
	 */
	LayoutContainerItem waitLayout;
	/**
	 * Listener of the open dialog. dismissDialog asks its canClose() and keeps the dialog when it
	 * answers false, so a form can refuse to be replaced by another dialog.
	 */
	ItemHandler dialogListener;
	/**
	 * Timer for removing a dialog that is fading out. dismissDialog cancels it before starting a
	 * new fade or removal, so at most one such timer is pending.
	 */
	private DelayedCallback dismissTimer;
	/**
	 * Start of the current foreground session, or Long.MIN_VALUE when no session is being timed.
	 * onCreate and onResume set it, and reportSessionTime reports it and resets it.
	 */
	private long lastResumeTime = Long.MIN_VALUE;
	/**
	 * Keys from buildCacheKey for image downloads already started. A redraw that asks again for
	 * the same image in the same container therefore starts no second download. Cleared on pause
	 * and on exit.
	 */
	Hashtable pendingRequests = new Hashtable();
	/**
	 * Localized weekday names starting with Sunday, used as the values of the hours dialog's day
	 * rollers; filled when the object is constructed.
	 */
	String[] dayNames = {Localizer.get("TXT_SUN"), Localizer.get("TXT_MON"), Localizer.get("TXT_TUE"), Localizer.get("TXT_WED"), Localizer.get("TXT_THU"), Localizer.get("TXT_FRI"), Localizer.get("TXT_SAT")};

	public AppSell(Lifecycle lifecycle)
	{
		super(lifecycle);
	}

	/**
	 * Handles the first launch argument once: the array is cleared right away, so a second call
	 * finds null and does nothing. Only arguments holding '://' are parsed, and they are read as
	 * query strings.
	 */
	final void handleLaunchArgs()
	{
		if(getArguments() != null)
		{
			String lastArg = getArguments()[0];
			setArguments((String[])null);

		    Logger.getInstance().log(2, "APP", "App: arguments={0}", new Object[]{lastArg});
			
		    if(lastArg.indexOf("://") >= 0)
		    {
		    	QueryParams params = new QueryParams(lastArg.substring(lastArg.indexOf('?') + 1));
		    	
		    	// A target_url parameter replaces the outer parameters with the query of the
		    	// nested URL, so the command is read from the inner link when one is given.
		    	String targetUrl = params.get("target_url");
		    	if(targetUrl != null)
		    		params = new QueryParams(targetUrl.substring(targetUrl.indexOf('?') + 1));
		    	String cmd = params.get("command");

		    	// restart goes back to the start screen and reloads all repository data; commands
		    	// other than restart and approve are ignored.
		    	if("restart".equals(cmd))
		    	{
		    		setScreen(SCREEN_START, null);
		    		repository.refreshAll(null);
		    	}
		    	else if("approve".equals(cmd))
		    	{
		    		String appId = params.get("app_id");
			    	// approve acts only in marketing mode and with an app_id. All dialogs and
			    	// popups close, a wait indicator shows, and the admin is logged out with
			    	// LoginHandler holding the id.
			    	if(repository.isMarketing() && appId != null)
			    	{
			    		dismissDialogs();
			    		closePopups();
			    		showWaitDialog(null);
			    		repository.logoutAdmin(new LoginHandler(this, appId));
			    	}
		    	}
		    }
		}
	}

	/**
	 * Sends the time since lastResumeTime as a timing event, then resets the sentinel, so a pause
	 * followed by exit reports the session once. With no session timed it does nothing.
	 */
	private void reportSessionTime()
	{
		if(lastResumeTime != Long.MIN_VALUE)
		{
			repository.trackTiming("time in the app", System.currentTimeMillis() - lastResumeTime);
			lastResumeTime = Long.MIN_VALUE;
		}
	}

	/**
	 * Shortens a count to units plus a k, m or g letter, keeping as many truncated decimals as
	 * maxChars allows. Example: 1234 with maxChars 4 gives units '1', suffix '234' and room 4 - 1
	 * - 2 = 1, so '1.2k'; with maxChars 3 the room is 0 and the result is '1k'. Values below 1000,
	 * negatives included, come back as plain digits.
	 */
	public static String formatCompactNumber(long value, int maxChars)
	{
		String result;
		if(value < 1000)
			result = "" + value;
		else
		{
			String units, suffix;

			if(value < 1000000)
			{
				units = "" + value / 1000;
				// The remainder is zero-padded to full width so its leading zeros survive: 1005
				// gives suffix '005', shown as '1.0k' with one digit of room.
				suffix = StringUtil.zeroPad((int)(value % 1000), 3);
				result = "k";
			}
			else if(value < 1000000000)
			{
				units = "" + value / 1000000;
				suffix = StringUtil.zeroPad((int)(value % 1000000), 6);
				result = "m";
			}
			else
			{
				units = "" + value / 1000000000;
				suffix = StringUtil.zeroPad((int)(value % 1000000000), 9);
				result = "g";
			}

			// The 2 held back is for the decimal point and the suffix letter. Digits are cut off,
			// not rounded, and at most all of the suffix's digits are shown.
			result = maxChars - units.length() - 2 <= 0 ? units + result : units + "." + suffix.substring(0, Math.min(suffix.length(), maxChars - units.length() - 2)) + result;
		}

		return result;
	}

	/**
	 * Builds a promotion's display text from its coupon type. Type 0 returns its text, else its
	 * description, else null, and type 3 returns just the title. Types 1 and 2 return the title
	 * and the formatted offer on two lines. Example: type 2 at 30 percent gives the title, a
	 * newline, and the discount message filled with '30%'.
	 */
	public static String describePromotion(Flyer promo)
	{
		String subtitle = null;
		String title;
		
		switch(promo.getCouponType())
		{
		case 0:
			return promo.getText() != null ? promo.getText() : promo.getDescription() != null ? promo.getDescription() : null;

		case 1:
			int percentage = promo.getPercentage();
			// A 100 percent offer uses the free variant of the buy-and-get message; both variants
			// receive buy count, get count and percentage as strings.
			subtitle = StringUtil.formatMessage(percentage == 100 ? "!TXT_COUPON_TYPE_BOGO_FREE" : "!TXT_COUPON_TYPE_BOGO", new Object[]{"" + promo.getBuyCount(), "" + promo.getGetCount(), "" + percentage});
			break;

		case 2:
			subtitle = StringUtil.formatMessage("!TXT_COUPON_TYPE_DISCOUNT", new Object[]{promo.getPercentage() + "%"});
			break;

		case 3:
			return promo.getTitle();

		default:
			break;
		}

		title = promo.getTitle();
		subtitle = title + "\n" + subtitle;
		
		return subtitle;
	}

	public static String couponTitle(Purchase p)
	{
		return p.getItemName();
	}

	/**
	 * Key for pendingRequests: the URL's hash, plus the container's hash and item id when a
	 * container is given. The same image asked for by two containers therefore gets a separate
	 * request and callback for each.
	 */
	private String buildCacheKey(String url, LayoutItem container, int itemId)
	{
		return "" + url.hashCode() + (container != null ? "@" + container.hashCode() + "@" + itemId : "");
	}

	/**
	 * Splits a '|' separated string into a Vector of its pieces; null input gives null rather than
	 * an empty Vector. Example: 'a|b' gives ['a', 'b'].
	 */
	public static Vector splitPipe(String text)
	{
		Vector parts;
		if(text != null)
		{
			String[] items = StringUtil.split(text, '|');
			parts = new Vector();
			for(int i = 0; i < items.length; ++i)
				parts.addElement(items[i]);
		}
		else
			parts = null;

		return parts;
	}

	/**
	 * With an address, this shows the wait indicator and loads the country list first, handing
	 * address, mode and callback to AddressCallback. Without an address the callback runs at once,
	 * on the caller's thread.
	 */
	void runWhenReady(CustomerAddress address, boolean mode, Runnable callback)
	{
		if(address != null)
		{
			showWaitDialog(null);
			repository.fetchCountries(new AddressCallback(this, address, mode, callback));
		}
		else
			callback.run();
	}

	// Bubble sort by a numeric field
	void sortByField(JsonArray items, String field, boolean reverse)
	{
		int itemCount = items.size();

		boolean ordered = false;
		// Passes repeat until one makes no swap. With reverse false a pair swaps when the first
		// value is smaller, which gives descending order; reverse true gives ascending order.
		// Example, reverse false: [3, 1, 2] becomes [3, 2, 1] in the first pass, and the second
		// pass finds nothing to swap. Equal values never swap, so their order is kept.
		while(!ordered)
		{
			ordered = true;

			for(int i = 0; i + 1 < itemCount; ++i)
			{
				if(reverse && ((JsonObject)items.get(i)).getNumber(field) > ((JsonObject)items.get(i + 1)).getNumber(field) || !reverse && ((JsonObject)items.get(i)).getNumber(field) < ((JsonObject)items.get(i + 1)).getNumber(field))
				{
					JsonValue tmp = items.get(i);
					items.set(i, items.get(i + 1));
					items.set(i + 1, tmp);
					ordered = false;
				}
			}
		}
	}

	/**
	 * Opens the address form through showDialog and fills it from the addresses object; returns
	 * false when showDialog did not open it. The handler gets the parallel key and required-field
	 * arrays plus a key-to-index table, so all three must stay in the same order.
	 */
	boolean showAddressDialog(String title, JsonObject addresses, boolean noEdit, String positiveText, String negativeText, ItemHandler listener)
	{
		boolean result;
		if(showDialog("address_dialog", null, title, null, null, positiveText, negativeText, null, listener))
		{
			String[] addressItems = {"name", "address1", "address2", "city", "state", "country", "zip", "phone", "email", "remarks"};
			// Required flags match addressItems by position: name, address1, city, country, phone
			// and email are required.
			boolean[] requiredFields = {true, true, false, true, false, true, false, true, true, false};

			LayoutContainerItem layout = dialogLayout;
			LayoutContainerItem dialogItem = (LayoutContainerItem)dialogLayout.findItem("dialog_item");
			LayoutContainerItem rollersLayer = (LayoutContainerItem)dialogLayout.findItem("rollers_layer");
			LayoutContainerItem rollersContainer = (LayoutContainerItem)dialogLayout.findItem("rollers_container");
			LayoutButtonItem countryBut = (LayoutButtonItem)dialogLayout.findItem("country_but");
			LayoutRollerItem rollerItem = (LayoutRollerItem)dialogLayout.findItem("roller");

			// The country button is put in state 2 only when the form is editable.
			if(!noEdit)
				countryBut.setState(2);

			// Maps each field key to its position in addressItems; the loop below fills it.
			Hashtable itemIndices = new Hashtable();

			for(int itemId = 0; itemId < addressItems.length; ++itemId)
			{
				String itemKey = addressItems[itemId];
				itemIndices.put(itemKey, new Integer(itemId));

				if(itemKey.equals("country"))
				{
					String countryName = addresses.getString("country");
					// An address without a country uses the device's country code. If the
					// repository does not find it (index below 0), the first country in the list
					// is shown.
					int index = repository.getCountryIndex(countryName != null ? countryName : AppConfig.getCountryCode());
					countryBut.setText(repository.getCountries()[index >= 0 ? index : 0]);
				}
				else
				{
					// Every field except country has an edit item named after its key plus '_text'
					// in the template.
					LayoutTextEditItem input = (LayoutTextEditItem)dialogLayout.findItem(itemKey + "_text");
					String itemValue = addresses.getString(itemKey);

					// Empty name and email fields may be prefilled from the repository's app name
					// and email; other empty fields stay empty.
					if(itemValue == null)
					{
						if(itemKey.equals("name"))
						{
							itemValue = repository.getAppName();
							if(itemValue == Localizer.get("TXT_UNKNOWN"))
								itemValue = null;
						}
						else if(itemKey.equals("email"))
							itemValue = repository.getEmail();
					}
					input.setText(itemValue);
				}
			}

			LayoutTextItem errorLabel = (LayoutTextItem)dialogLayout.findItem("error");
			// One handler serves both the dialog body and the country roller layer, so roller
			// picks and form buttons act on the same state.
			AddressDialogHandler handler = new AddressDialogHandler(this, rollerItem, rollersLayer, layout, errorLabel, itemIndices, noEdit, addressItems, countryBut, rollersContainer, requiredFields, addresses);
			dialogItem.setHandler(handler);
			rollersLayer.setHandler(handler);

			result = true;
		}
		else
			result = false;

		return result;
	}

	/**
	 * Chooses how to open a status page for a vendor list. Several vendors give an options dialog
	 * of their names, handled by VendorDetailCallback. A single vendor has its id put in place of
	 * '[vendor_id]' in the template, and a null list opens the template as is. Returns
	 * showOptionsDialog's result in the first case, otherwise true.
	 */
	boolean showVendorSelection(String title, String text, String text2, JsonArray vendors, String urlTemplate, String label, ItemHandler listener)
	{
		if(vendors != null)
		{
			if(vendors.size() > 1)
			{
				String[] items = new String[vendors.size()];
				for(int i = 0; i < vendors.size(); ++i)
					items[i] = ((JsonObject)vendors.get(i)).getString("name");

				return showOptionsDialog(title, text, text2, items, label, new VendorDetailCallback(this, vendors, urlTemplate, listener));
			}
			else
			{
				String url = StringUtil.replace(urlTemplate, "[vendor_id]", ((JsonObject)vendors.get(0)).getString("id"));
				showStatus(url, listener);
			}
		}
		else
			showStatus(urlTemplate, listener);

		return true;
	}

	/**
	 * Opens the bank account form and fills bank, branch, account and account name from the
	 * account object; BankAccountFormHandler gets the edit items, the error label and the object.
	 * Returns false when showDialog did not open the dialog.
	 */
	boolean showBankDialog(String title, String text, String text2, JsonObject account, String positiveText, String negativeText, ItemHandler listener)
	{
		boolean result;
		if(showDialog("israeli_bank_dialog", null, title, text, text2, positiveText, negativeText, null, listener))
		{
			LayoutContainerItem layout = dialogLayout;
			LayoutContainerItem dialogItem = (LayoutContainerItem)dialogLayout.findItem("dialog_item");
			LayoutTextEditItem bankNumber = (LayoutTextEditItem)dialogLayout.findItem("bank");
			bankNumber.setText(account.getString("bank"));
			LayoutTextEditItem branchNumber = (LayoutTextEditItem)dialogLayout.findItem("branch");
			branchNumber.setText(account.getString("branch"));
			LayoutTextEditItem accountNumber = (LayoutTextEditItem)dialogLayout.findItem("account");
			accountNumber.setText(account.getString("account"));
			LayoutTextEditItem accountName = (LayoutTextEditItem)dialogLayout.findItem("account_name");
			accountName.setText(account.getString("account_name"));
			LayoutTextItem errorLabel = (LayoutTextItem)dialogLayout.findItem("error");

			dialogItem.setHandler(new BankAccountFormHandler(this, layout, branchNumber, accountNumber, accountName, bankNumber, errorLabel, account));

			result = true;
		}
		else
			result = false;

		return result;
	}

	/**
	 * Shared builder behind the query, options, address, bank, payment, coupon and subscribe
	 * dialogs. It closes the current dialog, loads the named template into the 'dialog' layer,
	 * fills the optional image, title and texts, and arranges the buttons. Returns false when the
	 * current dialog refused to close or the template failed to load.
	 */
	private boolean showDialog(String templateName, String imagePath, String title, String text, String text2, String positiveText, String negativeText, Object id, ItemHandler listener)
	{
		boolean allowed;
		// dismissDialogs returns false only when the open dialog's listener refuses to close; the
		// new dialog is then not built.
		if(!dismissDialogs())
			allowed = false;
		else
		{
			String[] positiveImages, negativeImages;
			String positiveLabel, negativeLabel;

			// "@" prefix: button images and label separated by '|'
			if(positiveText != null && positiveText.startsWith("@"))
			{
				positiveImages = StringUtil.split(positiveText.substring(1), '|');
				// A '@' text is split on '|': parts 0 to 3 are the button's image specs and part 4
				// is its label, with an empty label when there are fewer than five parts. Example:
				// '@a|b|c|d|!TXT_OK' gives four images and the label '!TXT_OK'.
				positiveLabel = positiveImages.length > 4 ? positiveImages[4] : "";
			}
			else
			{
				positiveImages = null;
				positiveLabel = positiveText;
			}

			if(negativeText != null && negativeText.startsWith("@"))
			{
				negativeImages = StringUtil.split(negativeText.substring(1), '|');
				negativeLabel = negativeImages.length > 4 ? negativeImages[4] : "";
			}
			else
			{
				negativeImages = null;
				negativeLabel = negativeText;
			}

			// Set before loading so that dismissDialog consults this listener for the new dialog.
			dialogListener = listener;
			try
			{
				dialogLayout = LayoutItem.load("dialog", templateName);
			}
			catch(Exception ex)
			{
				Logger.getInstance().error("APP", "Error creating dialog");
				Logger.getInstance().logException(ex);
				return false;
			}

			// Handlers receive this local copy, so they keep working on this dialog after
			// dialogLayout is replaced or cleared.
			LayoutContainerItem layout = dialogLayout;

			// Templates may lack the image, title or text items; a missing item, or one of another
			// type, is skipped.
			if(imagePath != null)
			{
				LayoutImageItem imageItem = (LayoutImageItem)dialogLayout.findItem("image");
				if(imageItem != null)
					imageItem.setImage(imagePath);
			}
			if(title != null)
			{
				LayoutItem titleItem = dialogLayout.findItem("title");
				if(titleItem instanceof LayoutTextItem)
					((LayoutTextItem)titleItem).setText(title);
				else if(titleItem instanceof LayoutTextViewItem)
					((LayoutTextViewItem)titleItem).setText(title);
			}
			if(text != null)
			{
				LayoutItem textItem = dialogLayout.findItem("text");
				if(textItem instanceof LayoutTextItem)
					((LayoutTextItem)textItem).setText(text);
				else if(textItem instanceof LayoutTextViewItem)
					((LayoutTextViewItem)textItem).setText(text);
			}
			if(text2 != null)
			{
				LayoutItem text2Item = dialogLayout.findItem("text2");
				if(text2Item instanceof LayoutTextItem)
					((LayoutTextItem)text2Item).setText(text2);
				else if(text2Item instanceof LayoutTextViewItem)
					((LayoutTextViewItem)text2Item).setText(text2);
			}

			// Two labels use the 'two_buttons' group with its 'positive' and 'negative' buttons,
			// and a single label uses 'single_positive' or 'single_negative'. An empty string
			// counts as a label, which is how the payment and coupon dialogs get a lone negative
			// button. The group toggles are skipped in templates without 'two_buttons'.
			if(positiveLabel != null && negativeLabel != null)
			{
				if(dialogLayout.findItem("two_buttons") != null)
				{
					dialogLayout.findItem("two_buttons").setVisible(true);
					dialogLayout.findItem("single_positive").setVisible(false);
					dialogLayout.findItem("single_negative").setVisible(false);

					dialogLayout.findItem("two_buttons").setEnabled(true);
					dialogLayout.findItem("single_positive").setEnabled(false);
					dialogLayout.findItem("single_negative").setEnabled(false);
				}

				LayoutButtonItem positiveItem = (LayoutButtonItem)dialogLayout.findItem("positive");
				positiveItem.setText(positiveLabel);
				if(positiveImages != null)
					positiveItem.setImages(positiveImages.length > 0 ? positiveImages[0] : null, positiveImages.length > 1 ? positiveImages[1] : null, positiveImages.length > 2 ? positiveImages[2] : null, positiveImages.length > 3 ? positiveImages[3] : null);

				LayoutButtonItem negativeItem = (LayoutButtonItem)dialogLayout.findItem("negative");
				negativeItem.setText(negativeLabel);
				if(negativeImages != null)
					negativeItem.setImages(negativeImages.length > 0 ? negativeImages[0] : null, negativeImages.length > 1 ? negativeImages[1] : null, negativeImages.length > 2 ? negativeImages[2] : null, negativeImages.length > 3 ? negativeImages[3] : null);
			}
			else if(positiveLabel != null)
			{
				// Hides the other button areas; single_positive itself is shown below if the
				// template has it.
				if(dialogLayout.findItem("two_buttons") != null)
				{
					dialogLayout.findItem("two_buttons").setVisible(false);
					dialogLayout.findItem("single_negative").setVisible(false);

					dialogLayout.findItem("two_buttons").setEnabled(false);
					dialogLayout.findItem("single_negative").setEnabled(false);
				}

				LayoutButtonItem but = (LayoutButtonItem)dialogLayout.findItem("single_positive");
				if(but != null)
				{
					but.setVisible(true);
					but.setEnabled(true);

					but.setText(positiveLabel);
					if(positiveImages != null)
						but.setImages(positiveImages.length > 0 ? positiveImages[0] : null, positiveImages.length > 1 ? positiveImages[1] : null, positiveImages.length > 2 ? positiveImages[2] : null, positiveImages.length > 3 ? positiveImages[3] : null);
				}
			}
			else if(negativeLabel != null)
			{
				if(dialogLayout.findItem("two_buttons") != null)
				{
					dialogLayout.findItem("two_buttons").setVisible(false);
					dialogLayout.findItem("single_positive").setVisible(false);

					dialogLayout.findItem("two_buttons").setEnabled(false);
					dialogLayout.findItem("single_positive").setEnabled(false);
				}

				LayoutButtonItem but = (LayoutButtonItem)dialogLayout.findItem("single_negative");
				if(but != null)
				{
					but.setVisible(true);
					but.setEnabled(true);

					but.setText(negativeLabel);
					if(negativeImages != null)
						but.setImages(negativeImages.length > 0 ? negativeImages[0] : null, negativeImages.length > 1 ? negativeImages[1] : null, negativeImages.length > 2 ? negativeImages[2] : null, negativeImages.length > 3 ? negativeImages[3] : null);
				}
			}

			// DialogActionListener gets the resolved labels, not the raw '@' texts, along with the
			// listener, the caller's id and the layout.
			dialogLayout.setHandler(new DialogActionListener(this, positiveLabel, negativeLabel, listener, id, layout));
			// Showing is handed to AppConfig.runLater instead of happening here. Callers such as
			// showOptionsDialog still add items to dialogLayout after this method returns.
			AppConfig.runLater(new ShowDialogTask3(this));

			allowed = true;
		}

		return allowed;
	}

	public static String formatDateTime(long time)
	{
		return TimeFormatter.format(Localizer.get("TXT_DATETIME_FULL_2LINES"), time);
	}

	private String formatCompactMoney(long amount, int maxChars)
	{
		return repository.formatCompactMoney(amount, maxChars);
	}

	/** Money with the currency symbol, for the lists and editors */
	public String formatAmount(long amount)
	{
		return formatPrice(amount);
	}

	/** Money shortened to at most maxUnits units */
	String formatCompactAmount(long amount, int maxUnits)
	{
		return formatCompactMoney(amount, maxUnits);
	}

	void showStatus(String url, ItemHandler listener)
	{
		showWebDialog(url, "subscribe://status=", new SubscribeCallback(this, listener, url));
	}

	public static String formatFullDateTime(long time)
	{
		return TimeFormatter.format(Localizer.get("TXT_DATETIME_FULL"), time);
	}

	/**
	 * Parses text of the form 'yyyy-MM-ddTHH:mm:ss.SSS' followed by 'Z' or an offset, reading each
	 * field from a fixed position, and returns epoch milliseconds. Null or empty text gives the
	 * current time. So does text that is too short or non-numeric at those positions, which is
	 * also logged.
	 */
	public static long parseIsoTime(String text)
	{
		if(text != null && text.length() > 0)
		{
			try
			{
				int year = Integer.parseInt(text.substring(0, 4));
				int month = Integer.parseInt(text.substring(5, 7));
				int day = Integer.parseInt(text.substring(8, 10));
				int hour = Integer.parseInt(text.substring(11, 13));
				int minute = Integer.parseInt(text.substring(14, 16));
				int second = Integer.parseInt(text.substring(17, 19));
				int ms = Integer.parseInt(text.substring(20, 23));

				// An offset such as '+02:00' reads hours '02' from positions 24-26 and minutes
				// '00' from the last two characters: (2 * 60 + 0) * 60 * 1000 = 7200000 ms.
				// '-05:30' gives 19800000, negated. Texts ending in 'Z' keep 0.
				long offset = 0;
				if(!text.endsWith("Z"))
				{
					try
					{
						// The offset's sign stands at index 23, its hours and minutes after it
						// ("+HH:mm" or "+HHmm"); any parse failure counts as no offset.
						offset = (Integer.parseInt(text.substring(24, 26)) * 60 + Integer.parseInt(text.substring(text.length() - 2))) * 60 * 1000;
						offset = text.charAt(23) == '-' ? -offset : offset;
					}
					catch(Exception e1)
					{
						offset = 0;
					}
				}

				// The Date constructor reads the fields as local time. Adding the zone's offset at
				// the current moment, then subtracting the text's offset, yields the instant.
				// Example: fields 10:00 with '+02:00' on a UTC+01 device: local 10:00 is 09:00
				// UTC, plus one hour gives 10:00, minus two hours gives 08:00 UTC.
				long localOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());

				Date date = new Date(year - 1900, month - 1, day, hour, minute, second);
				
				// Milliseconds are added last because the Date constructor takes whole seconds.
				return date.getTime() + localOffset - offset + ms;
			}
			catch(Exception e)
			{
				Logger.getInstance().error("APP", "Wrong format for time: " + text);
				return System.currentTimeMillis();
			}
		}
		else
			return System.currentTimeMillis();
	}

	/**
	 * Describes how long ago a timestamp was, or returns null for 0. Up to 1 minute, future times
	 * included, gives 'now'; up to 2 minutes, 'a minute ago'; up to an hour, the truncated
	 * minutes. Up to 2 hours gives 'an hour ago' and up to 24 hours the truncated hours. Older
	 * times use the yesterday, this-year or other-year pattern. Example: 150 minutes ago gives
	 * hours 2.
	 */
	public static String formatRelativeTime(long timestamp)
	{
		String result;
		if(timestamp == 0)
			result = null;
		else
		{
			long currentTime = System.currentTimeMillis();
			// Each test compares timestamp plus the limit with now using >=, so a value exactly on
			// a limit, such as 60 seconds, falls in the earlier bucket.
			if(timestamp + 60 * 1000L >= currentTime)
				result = Localizer.get("TXT_NOW");
			else if(timestamp + 2 * 60 * 1000L >= currentTime)
				result = Localizer.get("TXT_A_MIN_AGO");
			else if(timestamp + 60 * 60 * 1000L >= currentTime)
			{
				int minutes = (int)((currentTime - timestamp) / 60L / 1000L);
				result = StringUtil.formatMessage(Localizer.get("TXT_MINS_AGO"), new Object[]{"" + minutes});
			}
			else if(timestamp + 2 * 60 * 60 * 1000L >= currentTime)
				result = Localizer.get("TXT_AN_HOUR_AGO");
			else if(timestamp + 24 * 60 * 60 * 1000L >= currentTime)
			{
				int hours = (int)((currentTime - timestamp) / 60L / 60L / 1000L);
				result = StringUtil.formatMessage(Localizer.get("TXT_HOURS_AGO"), new Object[]{"" + hours});
			}
			else
			{
				// Beyond 24 hours the calendar decides. yesterdayCal is today's date moved back
				// one day and is compared with the timestamp by year, month and day only.
				Calendar curCal = Calendar.getInstance();
				Calendar timeCal = Calendar.getInstance();
				timeCal.setTime(new Date(timestamp));
				Calendar yesterdayCal = Calendar.getInstance();
				yesterdayCal.set(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
				yesterdayCal.add(Calendar.DATE, -1);

				if(yesterdayCal.get(Calendar.YEAR) == timeCal.get(Calendar.YEAR) && yesterdayCal.get(Calendar.MONTH) == timeCal.get(Calendar.MONTH) && yesterdayCal.get(Calendar.DATE) == timeCal.get(Calendar.DATE))
					result = TimeFormatter.format(Localizer.get("TXT_YESTERDAY"), timestamp);
				else if(curCal.get(Calendar.YEAR) == timeCal.get(Calendar.YEAR))
					result = TimeFormatter.format(Localizer.get("TXT_THIS_YEAR"), timestamp);
				else
					result = TimeFormatter.format(Localizer.get("TXT_OTHER_YEAR"), timestamp);
			}
		}

		return result;
	}

	public static AppSell getInstance()
	{
		return (AppSell)getApplication();
	}

	/**
	 * Short age label from the absolute distance to now, so future times count like past ones; 0
	 * gives null. Under 60 s gives 'now', then minutes below 60, hours below 24, then days, each
	 * using a singular key when the value is 1. Example: 90 s gives 90 / 60 = 1, the single-minute
	 * key with '1'; 7200 s gives the hours key with '2'.
	 */
	public static String formatShortAge(long timestamp)
	{
		String result;
		if(timestamp == 0)
			result = null;
		else
		{
			long currentTime = System.currentTimeMillis();
			long elapsed = (currentTime - timestamp) / 1000L;
			if(elapsed < 0)
				elapsed = -elapsed;

			if(elapsed < 60)
				result = Localizer.get("TXT_NOW");
			else if(elapsed / 60L < 2)
				result = StringUtil.formatMessage(Localizer.get("TXT_SHORT_MINUTE"), new Object[]{"" + elapsed / 60L});
			else if(elapsed / 60L < 60)
				result = StringUtil.formatMessage(Localizer.get("TXT_SHORT_MINUTES"), new Object[]{"" + elapsed / 60L});
			else if(elapsed / 60L / 60L < 2)
				result = StringUtil.formatMessage(Localizer.get("TXT_SHORT_HOUR"), new Object[]{"" + elapsed / 60L / 60L});
			else if(elapsed / 60L / 60L < 24)
				result = StringUtil.formatMessage(Localizer.get("TXT_SHORT_HOURS"), new Object[]{"" + elapsed / 60L / 60L});
			else if(elapsed / 60L / 60L / 24L < 2)
				result = StringUtil.formatMessage(Localizer.get("TXT_SHORT_DAY"), new Object[]{"" + elapsed / 60L / 60L / 24L});
			else
				result = StringUtil.formatMessage(Localizer.get("TXT_SHORT_DAYS"), new Object[]{"" + elapsed / 60L / 60L / 24L});
		}

		return result;
	}

	private String formatMoney(long amount)
	{
	    return repository.formatMoney(amount);
	}

	/**
	 * Sets up the delivery options editor inside an existing layout and returns the layer that
	 * handles it. An empty availableMethods table means no pickup, and a key 'all' selects the
	 * all-branches label. Branches with an empty address are left out of the branch picker.
	 */
	public InputHandler createDeliveryOptionsHandler(LayoutContainerItem layout, LayoutContainerItem shippingPanel, Hashtable availableMethods, JsonArray shippingOptions)
	{
		AppDetails source = repository.getAccount();

		LayoutButtonItem pickup = (LayoutButtonItem)layout.findItem("pickup_but");
		LayoutButtonItem branchesButton = (LayoutButtonItem)layout.findItem("open_branches_but");

		// Pickup is checked when availableMethods has any entry. When the branches button is kept,
		// an empty table also puts it in state 2.
		pickup.setChecked(availableMethods.size() != 0);

		Vector availableBranches = new Vector();
		for(int i = 0; i < source.getBranchCount(); ++i)
		{
			Branch branch = source.getBranch(i);
			if(branch.getAddress() != null && branch.getAddress().length() > 0)
				availableBranches.addElement(branch);
		}

		// With one usable branch or none there is nothing to choose, so the branches button is
		// removed from the layout.
		if(availableBranches.size() <= 1)
			branchesButton.remove();
		else
		{
			branchesButton.setState(availableMethods.size() != 0 ? 0 : 2);
			branchesButton.setText(availableMethods.size() == 0 || availableMethods.containsKey("all") ? "!TXT_DELIVERY_PICKUP_ALL_BRANCHES" : "!TXT_DELIVERY_PICKUP_SELECT_BRANCHES");
		}

		LayoutListExItem methodsList = (LayoutListExItem)layout.findItem("shipping_list");
		methodsList.setModel(new ShippingOptionsModel(this, shippingOptions));

		LayoutTextEditItem description = (LayoutTextEditItem)layout.findItem("desc_edit");
		LayoutButtonItem shippingCost = (LayoutButtonItem)layout.findItem("shipping_price_but");
		LayoutButtonItem localBut = (LayoutButtonItem)layout.findItem("local_but");
		LayoutButtonItem intlBut = (LayoutButtonItem)layout.findItem("intl_but");
		LayoutButtonItem acceptBut = (LayoutButtonItem)layout.findItem("accept_but");
		LayoutListExItem branches = (LayoutListExItem)layout.findItem("branches_list");
		branches.setModel(new PickupOptionsModel(this, availableBranches, availableMethods));

		LayoutContainerItem layersContainer = (LayoutContainerItem)layout.findItem("layers_container");
		LayoutTextEditItem amountMain = (LayoutTextEditItem)layout.findItem("pricemajor");
		LayoutTextEditItem amountMinor = (LayoutTextEditItem)layout.findItem("priceminor");
		LayoutContainerItem priceEditContainer = (LayoutContainerItem)layout.findItem("priceedit_container");

		// The account's price factor and digit count go to the layer along with the major and
		// minor price fields.
		int priceConvFactor = repository.getAccount().getPriceFactor();
		int priceMaxDigits = repository.getAccount().getPriceDigits();

		return new DeliveryOptionsLayer(this, shippingCost, branchesButton, availableMethods, description, acceptBut, intlBut, localBut, methodsList, shippingOptions, shippingPanel, branches,
				availableBranches, pickup, priceConvFactor, priceMaxDigits, amountMain, amountMinor, priceEditContainer, layersContainer);
	}

	public String formatPrice(long amount)
	{
		return repository.formatPrice(amount);
	}

	public String loadImage(String url, String missingImageUrl, LayoutItem container, int containerId)
	{
		return loadImageWithFallback(url, missingImageUrl, url, container, containerId, null);
	}

	public String loadImageWithFallback(String url, String missingImageUrl, String cacheUrl, LayoutItem container, int containerId, Runnable refreshCallback)
	{
		String result;
		if(url == null || url.length() == 0)
			result = missingImageUrl;
		else if(!url.startsWith("http://") && !url.startsWith("https://"))
			result = url;
		else if(getStorage().contains(cacheUrl))
			result = cacheUrl;
		else
		{
			if(url != null && url.length() > 0)
			{
				String requestId = buildCacheKey(url, container, containerId);
				if(!pendingRequests.containsKey(requestId))
				{
					PendingValueCallback callback = new PendingValueCallback(this, requestId, container, containerId, refreshCallback);

					pendingRequests.put(requestId, requestId);
					imageLoader.download(url, cacheUrl, callback);
				}
			}

			result = missingImageUrl;
		}

		return result;
	}

	/**
	 * Shows the message with Cancel, and with Retry only when retryAction is given;
	 * ConfirmDialogListener gets both actions.
	 */
	public void confirm(String message, Runnable retryAction, Runnable cancelAction)
	{
		showQueryDialogWithValue(message, retryAction != null ? "!TXT_RETRY" : null, "!TXT_CANCEL", null, new ConfirmDialogListener(this, retryAction, cancelAction));
	}

	/**
	 * Routes to a chat room and an optional thread; null or empty room ids do nothing. For admins
	 * already in the chat screen, the private room refetches its threads and opens the thread,
	 * while another room replaces the chat screen. From the main screen the chat screen is pushed;
	 * otherwise it is set. Customers get tab 2 of the main screen, either by switching tab or by
	 * setting the screen, and the thread then opens on allChatScreen.
	 */
	public void openMessage(String roomId, String threadId)
	{
		if(roomId == null || roomId.length() == 0) {}
		else
			if(isAdmin)
			{
				// getCurrentScreen() is tested for null each time, since a notification can arrive
				// before any screen exists.
				if(getCurrentScreen() != null && getCurrentScreen().getState() == SCREEN_CHAT)
				{
					if(roomId.equals(repository.getPrivateRoomId()))
					{
						repository.fetchPrivateThreads(null);
						if(threadId != null)
							adminChatScreen.openThread(threadId);
					}
					else
						replaceScreen(SCREEN_CHAT, new StringPair(roomId, threadId));
				}
				else if(getCurrentScreen() != null && getCurrentScreen().getState() == SCREEN_MAIN)
					pushScreen(SCREEN_CHAT, new StringPair(roomId, threadId));
				else
					setScreen(SCREEN_CHAT, new StringPair(roomId, threadId));
			}
			else
			{
				// the chat tab shows, not the flyer popup it was opened from
				closePopups();
				if(getCurrentScreen() != null && getCurrentScreen().getState() == SCREEN_MAIN)
				{
					repository.fetchPrivateThreads(null);
					allChatScreen.showTab(2);
				}
				else
					setScreen(SCREEN_MAIN, new ScreenEvent(0, 2));

				// allChatScreen is the MainScreen built in onCreate; the thread opens on it
				// whether the tab was switched or the screen was just set.
				if(threadId != null)
					allChatScreen.openThread(threadId);
			}
	}

	/**
	 * Shows a popup listing device permissions with their current states. pending marks each
	 * permission whose state is not 1, and the handler gets it together with the states, required
	 * flags and callback. The screen below is made inactive while the popup shows.
	 */
	public void showPermissionsPopup(String title, String text, int[] permissions, boolean[] required, boolean animate, Runnable callback)
	{
		closePopup(false);
		try
		{
			popupLayout = LayoutItem.load("popup", "device_perm_popup");
		}
		catch(Exception ex)
		{
			Logger.getInstance().error("APP", "Error creating popup");
			Logger.getInstance().logException(ex);
		}

		int[] states = new int[permissions.length];
		boolean[] pending = new boolean[permissions.length];
		for(int i = 0; i < permissions.length; ++i)
		{
			states[i] = AppConfig.checkPermission(permissions[i]);
			// States are read once here; PermissionDialogListener gets the array for any later
			// change.
			if(states[i] != 1)
				pending[i] = true;
		}

		((LayoutTextItem)popupLayout.findItem("perm_title")).setText(title);
		((LayoutTextItem)popupLayout.findItem("perm_text")).setText(text);
		LayoutListExItem permList = (LayoutListExItem)popupLayout.findItem("perm_list");
		permList.setModel(new PermissionListModel(this, permissions, states, required));
		popupLayout.setHandler(new PermissionDialogListener(this, pending, permList, states, permissions, required, callback));

		GestureDisplay.instance().getCurrentScreen().setActive(false);
		GestureDisplay.instance().showScreen(popupLayout.getLayer(), true);
		if(animate)
		{
			// An animated opening starts the popup transparent and fades it to 255 over 250 ms.
			popupLayout.setAlpha(0);
			GestureDisplay.instance().getCurrentScreen().fadeTo("popup", 255, 250L);
		}
	}

	/**
	 * Runs callback at once when already logged in (with customerOnly, as a customer). Otherwise
	 * it shows the login dialog, and RunOnOkListener gets the callback.
	 */
	public void requireLogin(String title, boolean customerOnly, Runnable callback)
	{
		if(!repository.isLoggedIn(customerOnly))
			getInstance().showLoginDialog(title, new RunOnOkListener(this, callback));
		else
			callback.run();
	}

	/**
	 * Write permission is requested only when write is true and the preference records no grant.
	 * The permission list comes from the '|' separated FB_WRITE_PERMISSIONS preference. Otherwise
	 * callback runs at once.
	 */
	protected void requestFacebookWritePermission(boolean write, Runnable callback)
	{
		if(write && !Preferences.get("FB_WRITE_PERMISSIONS_GRANTED", false))
		{
			showWaitDialog(null);
			String appId = Preferences.get("FB_APPLICATION", null);
			Vector permissions = splitPipe(Preferences.get("FB_WRITE_PERMISSIONS", null));
			repository.trackEvent("fb write perm request", 1);
			AppConfig.requestFacebookPermissions(appId, null, permissions, new FbWritePermissionCallback(this, callback, write));
		}
		else
			callback.run();
	}

	public boolean isInBackground()
	{
		return isSuspended();
	}

	/**
	 * Shows a list menu at x, y in the dialog slot; returns false when the open dialog refuses to
	 * close or the template fails to load. The handler records the current screen and its data at
	 * open time.
	 */
	public boolean showMenu(int x, int y, Vector items, ItemHandler listener)
	{
		boolean result = false;
		if(dismissDialogs())
		{
			dialogListener = listener;
			try
			{
				dialogLayout = LayoutItem.load("dialog", "menu_popup");
			}
			catch(Exception ex)
			{
				Logger.getInstance().error("APP", "Error creating dialog");
				Logger.getInstance().logException(ex);
				return result;
			}

			LayoutContainerItem layout = dialogLayout;
			UiElement screen = getCurrentScreen();
			Object screenData = getCurrentScreenData();
			LayoutContainerItem menuContainer = (LayoutContainerItem)dialogLayout.findItem("menu_container");
			LayoutListExItem list = (LayoutListExItem)dialogLayout.findItem("list");
			list.setModel(new EntryListAdapter(this, items));
			dialogLayout.setHandler(new ListSelectLayer(this, list, listener, items, layout, screen, screenData));
			// Positioning at x, y is deferred together with the showing, through
			// PositionDialogTask on menu_container.
			AppConfig.runLater(new PositionDialogTask(this, x, y, menuContainer));

			result = true;
		}

		return result;
	}

	/**
	 * Opens the purchase dialog for a coupon flyer. Delivery counts as international when the
	 * device's country code differs from the account's country, ignoring case, and only shipping
	 * options of the same kind are offered. Pickup is offered only to domestic buyers with a
	 * non-empty pickup list. With neither pickup nor shipping, an info dialog shows instead and
	 * true is returned.
	 */
	public boolean showPaymentDialog(Flyer flyer, ItemHandler listener)
	{
		repository.trackEvent("coupon payment opened", 1);
		AppDetails account = repository.getAccount();
		boolean international = !AppConfig.getCountryCode().equalsIgnoreCase(account.getCountry());

		Vector shippingOptions = new Vector();
		String firstShipping = null;
		for(int i = 0; i < flyer.getShippingOptionCount(); ++i)
		{
			ShippingOption option = flyer.getShippingOption(i);
			if(option.isInternational() == international)
			{
				shippingOptions.addElement(option);
				if(firstShipping == null)
					firstShipping = option.toString();
			}
		}

		Vector pickupBranches = new Vector();
		Vector options = new Vector();
		if(!international && flyer.getPickupBranches().length() > 0)
		{
			String firstBranch;
			if(account.getBranchCount() > 0)
			{
				// 'all' selects every branch of the account. Otherwise the list holds '|'
				// separated branch ids matched against each branch's id. Example: 'b1|b3' keeps
				// the branches with ids b1 and b3.
				boolean allBranches = flyer.getPickupBranches().equals("all");
				Hashtable branchIds = new Hashtable();
				if(!allBranches)
				{
					String[] ids = StringUtil.split(flyer.getPickupBranches(), '|');
					for(int i = 0; i < ids.length; ++i)
						branchIds.put(ids[i], ids[i]);
				}

				firstBranch = null;
				for(int i = 0; i < account.getBranchCount(); ++i)
				{
					Branch branch = account.getBranch(i);
					if(allBranches || branchIds.containsKey(branch.getId()))
					{
						pickupBranches.addElement(branch);
						if(firstBranch == null)
							firstBranch = branch.toString();
					}
				}
			}
			else
			{
				// An account without branches gets a single null entry, meaning pickup with no
				// branch to choose; the row then shows the plain self-pickup text.
				pickupBranches.addElement(null);
				firstBranch = null;
			}

			ListRow pickupEntry = new ListRow(null, new String[3], new String[1]);
			// Each row has a leading glyph only when both rows are present, and a summary of its
			// first choice. It has a trailing glyph only when there is more than one choice, and
			// tag holds the choices for the handler.
			pickupEntry.texts[0] = shippingOptions.size() > 0 ? "\uf192" : null;
			pickupEntry.texts[1] = firstBranch != null ? "!TXT_SELF_PICKUP_FROM" : "!TXT_SELF_PICKUP";
			pickupEntry.texts[2] = firstBranch;
			pickupEntry.rightTexts[0] = pickupBranches.size() > 1 ? "\uf054" : null;
			pickupEntry.tag = pickupBranches;
			options.addElement(pickupEntry);
		}

		if(shippingOptions.size() > 0)
		{
			ListRow shippingEntry = new ListRow(null, new String[3], new String[1]);
			shippingEntry.texts[0] = pickupBranches.size() > 0 ? "\uf10c" : null;
			shippingEntry.texts[1] = "!TXT_DELIVERY_SHIPPING";
			shippingEntry.texts[2] = firstShipping;
			shippingEntry.rightTexts[0] = shippingOptions.size() > 1 ? "\uf054" : null;
			shippingEntry.tag = shippingOptions;
			options.addElement(shippingEntry);
		}

		boolean result;
		if(pickupBranches.size() == 0 && shippingOptions.size() == 0)
		{
			showQueryDialogWithValue("!TXT_NO_SHIPPING_AND_PICKUP", "!TXT_OK", null, null, new CancelListener(this, listener));
			result = true;
		}
		else if(showDialog("payment_dialog", null, "!TXT_PAYMENT_TITLE", null, null, null, "", null, listener))
		{
			// The negative text '' makes showDialog use a lone negative button with an empty
			// label.
			LayoutContainerItem layout = dialogLayout;
			LayoutContainerItem dialogItem = (LayoutContainerItem)dialogLayout.findItem("dialog_item");
			LayoutContainerItem content = (LayoutContainerItem)dialogLayout.findItem("content");
			LayoutTextItem text = (LayoutTextItem)dialogLayout.findItem("text");
			dialogItem.setExpanded(true);

			LayoutListExItem optionsList = (LayoutListExItem)dialogLayout.findItem("options_list");
			optionsList.setModel(new PageListAdapter(this, options));
			LayoutListExItem itemsList = (LayoutListExItem)dialogLayout.findItem("items_list");
			LayoutTextItem itemsTitle = (LayoutTextItem)dialogLayout.findItem("items_title");
			LayoutContainerItem paymentOptions = (LayoutContainerItem)dialogLayout.findItem("payment_options");

			String[] methods = repository.getAccount().getPaymentOptions();
			for(int i = 0; i < methods.length; ++i)
			{
				LayoutButtonItem but = (LayoutButtonItem)paymentOptions.addItem("payment_option", (String)null);
				but.setText(methods[i]);
				// Payment buttons are named pay0, pay1 and so on, by position in
				// getPaymentOptions().
				but.setName("pay" + i);
			}

			((LayoutButtonItem)dialogLayout.findItem("bottom_link")).setText("!TXT_PAYMENT_PROBLEM");
			dialogItem.setHandler(new PaymentPopup(this, options, shippingOptions, text, flyer, optionsList, itemsList, pickupBranches, content, itemsTitle, layout, international, listener));

			result = true;
		}
		else
			result = false;

		return result;
	}

	/**
	 * Shows a purchased coupon with a status built line by line, starting with the purchase time.
	 * Shipped items then show processed (status 2), shipped (3) or pending. Pickup items show the
	 * branch when branch_id is set, and redeemed for status 3.
	 */
	public boolean showCouponDialog(Purchase purchase, boolean mode, ItemHandler listener)
	{
		repository.trackEvent("coupon dialog opened", 1);
		String status = StringUtil.formatMessage("!TXT_COUPON_DIALOG_PURCHASED", new Object[]{formatRelativeTime(purchase.getPurchaseTime())});
		int state = purchase.getStatus();

		if(purchase.isShipping())
		{
			if(state == 2)
				status = status + "\n" + StringUtil.formatMessage("!TXT_COUPON_DIALOG_PROCESSED", new Object[]{formatRelativeTime(purchase.getStatusTime())});
			else if(state == 3)
				status = status + "\n" + StringUtil.formatMessage("!TXT_COUPON_DIALOG_SHIPPED", new Object[]{formatRelativeTime(purchase.getStatusTime())});
			else
				status = status + "\n" + Localizer.get("TXT_COUPON_DIALOG_PENDING");
		}
		else
		{
			String branchId = purchase.getDetails().getString("branch_id");
			if(branchId != null)
			{
				Object branch = repository.getAccount().findBranch(branchId);
				// A branch id that the account no longer has shows the branch-not-found text
				// instead.
				status = status + "\n" + StringUtil.formatMessage("!TXT_COUPON_DIALOG_PICKUP", new Object[]{branch == null ? Localizer.get("TXT_BRANCH_NOT_FOUND") : branch});
			}
			if(state == 3)
				status = status + "\n" + StringUtil.formatMessage("!TXT_COUPON_DIALOG_REDEEMED", new Object[]{formatRelativeTime(purchase.getStatusTime())});
		}

		boolean result;
		if(showDialog("coupon_dialog", null, "!TXT_COUPON_DIALOG_TITLE", status, "!TXT_COUPON_DIALOG_INSTRUCTIONS", null, "", null, listener))
		{
			// The title is set after showDialog, so the item name replaces the generic title the
			// template was filled with.
			LayoutContainerItem layout = dialogLayout;
			LayoutContainerItem content = (LayoutContainerItem)dialogLayout.findItem("content");
			((LayoutTextItem)dialogLayout.findItem("title")).setText(couponTitle(purchase));
			LayoutImageItem photo = (LayoutImageItem)dialogLayout.findItem("photo");
			photo.setImage(loadImage(purchase.getImageUrl(), null, photo, 0));
			LayoutTextItem text2 = (LayoutTextItem)dialogLayout.findItem("text2");
			LayoutButtonItem redeemBut = (LayoutButtonItem)dialogLayout.findItem("redeem_but");
			// Redeeming is offered only for pickup coupons in status 0; otherwise the button and
			// the instructions text are removed.
			if(purchase.isShipping() || purchase.getStatus() != 0)
			{
				redeemBut.remove();
				text2.remove();
			}
			content.setHandler(new CouponDialogHandler(this, layout, text2, listener));

			result = true;
		}
		else
			result = false;

		return result;
	}

	/**
	 * Opens the revenues dialog with purchases and transfers tabs. Both lists start empty, and the
	 * RevenuesScreen handler receives the Vectors and controls that fill them, while the totals
	 * show at once from the account. Returns false when the open dialog refuses to close or the
	 * template fails to load.
	 */
	public boolean showRevenuesDialog(ItemHandler listener)
	{
		boolean result;
		if(!dismissDialogs())
			result = false;
		else
		{
			dialogListener = listener;
			try
			{
				dialogLayout = LayoutItem.load("dialog", "revenues_dialog");
			}
			catch(Exception ex)
			{
				Logger.getInstance().error("APP", "Error creating dialog");
				Logger.getInstance().logException(ex);
				return false;
			}

			repository.trackEvent("revenues dialog opened", 1);
			// Total earned is transferred plus this month plus pending, each figure shown with
			// formatCompactMoney limited to 6.
			AppDetails account = repository.getAccount();
			LayoutContainerItem layout = dialogLayout;
			LayoutListExItem tabs = (LayoutListExItem)dialogLayout.findItem("tabs");
			LayoutContainerItem main = (LayoutContainerItem)dialogLayout.findItem("main");
			LayoutContainerItem purchasesContainer = (LayoutContainerItem)dialogLayout.findItem("purchases_container");
			LayoutContainerItem transfersContainer = (LayoutContainerItem)dialogLayout.findItem("transfers_container");
			LayoutContainerItem rollerContainer = (LayoutContainerItem)dialogLayout.findItem("roller_container");
			LayoutRollerItem roller = (LayoutRollerItem)dialogLayout.findItem("roller");
			LayoutButtonItem purchasesYearBut = (LayoutButtonItem)dialogLayout.findItem("purs_year_but");
			LayoutButtonItem purchasesMonthBut = (LayoutButtonItem)dialogLayout.findItem("purs_month_but");
			LayoutAnimationItem purchasesWaitAnim = (LayoutAnimationItem)dialogLayout.findItem("purs_wait_anim");
			LayoutButtonItem transfersYearBut = (LayoutButtonItem)dialogLayout.findItem("trans_year_but");
			LayoutAnimationItem transfersWaitAnim = (LayoutAnimationItem)dialogLayout.findItem("trans_wait_anim");
			LayoutTextItem purchasesTotal = (LayoutTextItem)dialogLayout.findItem("purchases_total");
			LayoutTextItem transfersTotal = (LayoutTextItem)dialogLayout.findItem("transfers_total");

			((LayoutTextItem)dialogLayout.findItem("earned_text")).setText(formatCompactMoney(account.getTransferred() + account.getThisMonth() + account.getPending(), 6));
			((LayoutTextItem)dialogLayout.findItem("transferred_text")).setText(formatCompactMoney(account.getTransferred(), 6));
			((LayoutTextItem)dialogLayout.findItem("pending_text")).setText(formatCompactMoney(account.getPending(), 6));
			((LayoutTextItem)dialogLayout.findItem("thismonth_text")).setText(formatCompactMoney(account.getThisMonth(), 6));

			Vector purchases = new Vector();
			Vector transfers = new Vector();
			LayoutListExItem purchasesList = (LayoutListExItem)dialogLayout.findItem("purchases_list");
			LayoutListExItem transfersList = (LayoutListExItem)dialogLayout.findItem("transfers_list");
			Calendar calendar = Calendar.getInstance();

			// The year rollers list REVENUES_MAX_YEARS years (100 by default), counting up from
			// the REVENUES_FIRST_YEAR preference.
			String[] years = new String[Preferences.get("REVENUES_MAX_YEARS", 100)];
			int firstYear = Preferences.get("REVENUES_FIRST_YEAR", 2015);
			for(int i = 0; i < years.length; ++i)
				years[i] = "" + (firstYear + i);

			String[] months = {Localizer.get("TXT_SHORT_JANUARY"), Localizer.get("TXT_SHORT_FEBUARY"), Localizer.get("TXT_SHORT_MARCH"),
					Localizer.get("TXT_SHORT_APRIL"), Localizer.get("TXT_SHORT_MAY"), Localizer.get("TXT_SHORT_JUNE"), Localizer.get("TXT_SHORT_JULY"),
					Localizer.get("TXT_SHORT_AUGUST"), Localizer.get("TXT_SHORT_SEPTEMBER"), Localizer.get("TXT_SHORT_OCTOBER"),
					Localizer.get("TXT_SHORT_NOVEMBER"), Localizer.get("TXT_SHORT_DECEMBER")};

			purchasesList.setModel(new CouponListModel(this, purchases));
			transfersList.setModel(new TransferListModel(this, transfers));
			dialogLayout.setHandler(new RevenuesScreen(this, calendar, roller, main, tabs, purchasesList, purchasesWaitAnim, purchasesTotal, purchases, transfersList, transfersWaitAnim, transfersTotal,
					transfers, purchasesYearBut, years, firstYear, purchasesMonthBut, months, transfersYearBut, purchasesContainer, transfersContainer, rollerContainer, listener, layout));
			AppConfig.runLater(new ShowDialogTask(this));

			result = true;
		}

		return result;
	}

	/**
	 * Shows a subscription prompt when enforcement is on and the publish state is not 0, and
	 * returns true if it did; SubscribeDialogListener then gets the callback. State 0 prompts, as
	 * does state 2 outside marketing mode. A trial (state 1) prompts once it has ended, and while
	 * it runs at most once per 24 hours. Returns false when no prompt is shown, without running
	 * callback.
	 */
	public boolean checkSubscriptionReminder(Runnable callback)
	{
		if(repository.isSubscriptionEnforced() && repository.getAccount().getPublishState() != 0)
		{
			String message = null;
			switch(repository.getAccount().getSubscriptionState())
			{
			case 0:
				message = "!TXT_VALIDATESUB_NOTSUBSCRIBED";
				break;

			case 1:
			{
				long currentTime = System.currentTimeMillis();
				JsonObject subscription = repository.getAccount().getSubscription();
				// Remaining trial time is trial_days in milliseconds plus the start time minus
				// now. Example: a 14-day trial started 3.5 days ago leaves 10.5 days.
				long remaining = subscription.getLong("trial_days", 0L) * 24L * 60L * 60L * 1000L + subscription.getLong("trial_start_time", Long.MIN_VALUE) - currentTime;
				if(remaining < 0L)
				{
					message = "!TXT_VALIDATESUB_TRIAL_ENDED";
					break;
				}

				// Trial reminder is shown at most once a day
				long lastPopupTime = Preferences.get("LAST_TRIAL_POPUP_TIME", Long.MIN_VALUE);
				if(lastPopupTime != Long.MIN_VALUE && System.currentTimeMillis() - lastPopupTime <= 86400000L)
					break;

				// Whole days are truncated and one is added, so 10.5 days shows 11. Under one day
				// uses the one-day text with 1.
				long days = remaining / 86400000L;
				message = StringUtil.formatMessage(days > 0L ? "!TXT_VALIDATESUB_TRIAL_DAYS" : "!TXT_VALIDATESUB_TRIAL_ONE_DAY", new Object[]{new Long(days + 1L)});
				break;
			}

			case 2:
				if(!repository.isMarketing())
					message = "!TXT_VALIDATESUB_NOTSUBSCRIBED";
				break;

			default:
				break;
			}

			if(message != null)
			{
				// The time is stored for every prompt, so a not-subscribed or trial-ended prompt
				// also holds back the next running-trial reminder by a day.
				Preferences.put("LAST_TRIAL_POPUP_TIME", System.currentTimeMillis());
				Preferences.save();
				getInstance().showImageQueryDialog("app_unpublished", message, null,
						"@popup_right_gr_but,255|popup_right_gr_but,180|popup_right_gr_but,255|popup_right_gr_but,100|!TXT_VALIDATESUB_BUT",
						"@popup_left_bl_but,255|popup_left_bl_but,180|popup_left_bl_but,255|popup_left_bl_but,100|!TXT_VALIDATESUB_NOTNOW_BUT",
						null, new SubscribeDialogListener(this, callback));
				return true;
			}
		}

		return false;
	}

	/**
	 * Opens the customer login dialog showing title; CustomerLoginLayer gets the layout and
	 * listener. Returns false when the open dialog refuses to close or the template fails to load.
	 */
	public boolean showLoginDialog(String title, ItemHandler listener)
	{
		boolean result = false;
		if(dismissDialogs())
		{
			try
			{
				dialogLayout = LayoutItem.load("dialog", "login_dialog");
			}
			catch(Exception ex)
			{
				Logger.getInstance().error("APP", "Error creating note");
				Logger.getInstance().logException(ex);
				return result;
			}

			repository.trackEvent("customer login opened", 1);
			LayoutContainerItem layout = dialogLayout;
			((LayoutTextItem)dialogLayout.findItem("title")).setText(title);
			dialogLayout.setHandler(new CustomerLoginLayer(this, layout, listener));
			AppConfig.runLater(new ShowDialogSecondaryTask(this));

			result = true;
		}

		return result;
	}

	/**
	 * Opens a page in the web dialog. A '!' prefix makes url a localized text key, and a '/'
	 * prefix makes it a path resolved by AppConfig. LinkHandler gets resultFormat, the listener
	 * and the wait animation started here.
	 */
	public boolean showWebDialog(String url, String resultFormat, ItemHandler listener)
	{
		boolean result = false;
		if(dismissDialogs())
		{
			if(url.startsWith("!"))
				url = Localizer.get(url.substring(1));
			if(url.startsWith("/"))
				url = AppConfig.resolvePath(url);

			try
			{
				dialogLayout = LayoutItem.load("dialog", "web_dialog");
			}
			catch(Exception ex)
			{
				Logger.getInstance().error("APP", "Error creating note");
				Logger.getInstance().logException(ex);
				return result;
			}

			LayoutContainerItem layout = dialogLayout;
			LayoutAnimationItem waitAnim = (LayoutAnimationItem)dialogLayout.findItem("wait_anim");
			waitAnim.start();
			AppConfig.loadUrl(url, new LinkHandler(this, layout, resultFormat, listener, waitAnim));
			dialogLayout.setHandler(new CloseWebListener(this, listener, layout));
			AppConfig.runLater(new ShowWebDialogTask(this));

			result = true;
		}

		return result;
	}

	public boolean showQueryDialogWithValue(String text, String positiveText, String negativeText, Object id, ItemHandler listener)
	{
		return showDialog("query_dialog", null, null, text, null, positiveText, negativeText, id, listener);
	}

	/**
	 * Opens a search dialog made of a text line and a result list, wrapping the listener in
	 * DialogResultListener. The search runs in AddressSearchTask, driven by the delayed callback
	 * that AddressPickerLayout gets with the input, list and results.
	 */
	public boolean showSearchDialog(String title, String value, String hint, String negativeText, ItemHandler listener)
	{
		boolean result;
		if(showDialog("query_dialog", null, title, null, null, null, negativeText, null, new DialogResultListener(this, listener)))
		{
			ComponentBase layer = dialogLayout.getLayer();
			// Resizes the dialog frame to fit the input and the list; showMultilineQueryDialog
			// uses the same frame.
			layer.setItemFrame("dialog_item", layer.scaleX(5), layer.scaleY(2), 0, 0, new LayoutRect(63, 50, 63, 0), 0L);

			LayoutContainerItem content = (LayoutContainerItem)dialogLayout.findItem("content");
			LayoutTextEditItem input = (LayoutTextEditItem)((LayoutContainerItem)content.addItem("edit_line", (String)null)).findItem("text_edit");
			input.setText(value);
			input.setHint(hint != null && hint.startsWith("!") ? Localizer.get(hint.substring(1)) : hint);

			LayoutContainerItem listContainer = (LayoutContainerItem)content.addItem("search_list_container", (String)null);
			LayoutAnimationItem waitAnim = (LayoutAnimationItem)listContainer.findItem("wait_anim");
			LayoutListExItem list = (LayoutListExItem)listContainer.findItem("list");

			JsonArray results = new JsonArray();
			// With no starting value the list gets one empty object, so it opens with one row.
			if(value == null || value.length() == 0)
				results.add(new JsonObject());

			list.setModel(new LocationListModel(this, results));
			DelayedCallback searchTimer = new DelayedCallback(new AddressSearchTask(this, input, waitAnim, results, list));
			content.setHandler(new AddressPickerLayout(this, input, results, list, searchTimer, waitAnim, listener));

			result = true;
		}
		else
			result = false;

		return result;
	}

	/**
	 * Query dialog with one text field. multilineWrap picks a wrapping multi-line field or a
	 * single line, and a '!' hint is a localized key. inputType replaces only the 0x17c0 bits of
	 * the field's flags. Example: field flags 0x0001 with inputType 0x0040 give 0x0041.
	 */
	public boolean showMultilineQueryDialog(String imagePath, String title, String text, String value, String hint, int inputType, boolean multilineWrap, String positiveText, String negativeText, ItemHandler listener)
	{
		boolean result;
		if(showDialog("query_dialog", imagePath, title, text, null, positiveText, negativeText, null, new TextEditResultListener(this, listener)))
		{
			ComponentBase layer = dialogLayout.getLayer();
			layer.setItemFrame("dialog_item", layer.scaleX(5), layer.scaleY(2), 0, 0, new LayoutRect(63, 50, 63, 0), 0);

			LayoutContainerItem content = (LayoutContainerItem)dialogLayout.findItem("content");
			LayoutContainerItem item = (LayoutContainerItem)content.addItem(multilineWrap ? "edit_multiline" : "edit_line", null);
			LayoutTextEditItem input = (LayoutTextEditItem)item.findItem("text_edit");
			input.setText(value);
			input.setHint(hint != null && hint.startsWith("!") ? Localizer.get(hint.substring(1)) : hint);
			// Replace only the input type bits
			input.setInputFlags(input.getInputFlags() & ~0x17c0 | inputType & 0x17c0);
			content.setHandler(new TextEditLayer(this, input));

			result = true;
		}
		else
			result = false;

		return result;
	}

	public boolean showImageQueryDialog(String imagePath, String title, String text, String positiveText, String negativeText, Object id, ItemHandler listener)
	{
		return showDialog("query_dialog", imagePath, title, text, null, positiveText, negativeText, id, listener);
	}

	public boolean showQueryDialog(String imagePath, String title, String text, String text2, String positiveText, String negativeText, Object id, ItemHandler listener)
	{
		return showDialog("query_dialog", imagePath, title, text, text2, positiveText, negativeText, id, listener);
	}

	/**
	 * Opens the opening-hours editor over the given hours list, using the right-to-left editing
	 * area when AppConfig reports right-to-left. Returns false when the open dialog refuses to
	 * close or the template fails to load.
	 */
	public boolean showHoursDialog(String title, String positiveText, String negativeText, Vector hours, ItemHandler listener)
	{
		boolean result;
		if(!dismissDialogs())
			result = false;
		else
		{
			dialogListener = listener;
			try
			{
				dialogLayout = LayoutItem.load("dialog", "hours_dialog");
			}
			catch(Exception ex)
			{
				Logger.getInstance().error("APP", "Error creating dialog");
				Logger.getInstance().logException(ex);
				return false;
			}

			LayoutContainerItem layout = dialogLayout;
			((LayoutTextItem)dialogLayout.findItem("title")).setText(title);
			LayoutContainerItem hoursLayout = (LayoutContainerItem)dialogLayout.findItem(AppConfig.isRightToLeft() ? "hours_rtl" : "hours");
			LayoutListExItem list = (LayoutListExItem)dialogLayout.findItem("list");
			list.setModel(new OpeningHoursAdapter(this, hours, hoursLayout));

			LayoutRollerItem fromDay = (LayoutRollerItem)hoursLayout.findItem("from_dow");
			fromDay.setValues(dayNames);
			LayoutRollerItem toDay = (LayoutRollerItem)hoursLayout.findItem("to_dow");
			toDay.setValues(dayNames);

			// Quarter-hour steps over the whole day
			String[] times = new String[96];
			// 96 labels in 15-minute steps, 24 hours times 4, from 00:00 to 23:45; index runs from
			// 0 to 95.
			int index = 0;
			for(int hour = 0; hour < 24; ++hour)
			{
				int minute = 0;
				while(minute < 60)
				{
					times[index] = StringUtil.formatMessage("{0:02}:{1:02}", new Object[]{new Integer(hour), new Integer(minute)});
					minute += 15;
					index++;
				}
			}

			LayoutRollerItem fromTime = (LayoutRollerItem)hoursLayout.findItem("from_time");
			fromTime.setValues(times);
			LayoutRollerItem toTime = (LayoutRollerItem)hoursLayout.findItem("to_time");
			toTime.setValues(times);

			((LayoutButtonItem)dialogLayout.findItem("positive")).setText(positiveText);
			((LayoutButtonItem)dialogLayout.findItem("negative")).setText(negativeText);
			dialogLayout.setHandler(new OpeningHoursLayer(this, positiveText, negativeText, listener, layout, list, hours, fromDay, toDay, fromTime, toTime, hoursLayout));
			AppConfig.runLater(new ShowDialogTask2(this));

			result = true;
		}

		return result;
	}

	/**
	 * Options dialog with one button per text. The buttons are named option0, option1 and so on by
	 * position, and OptionButtonHandler gets the listener and layout.
	 */
	public boolean showOptionsDialog(String title, String text, String text2, String[] buttonTexts, String negativeText, ItemHandler listener)
	{
		boolean result;
		if(showDialog("options_dialog", null, title, text, text2, null, negativeText, null, listener))
		{
			LayoutContainerItem layout = dialogLayout;
			LayoutContainerItem content = (LayoutContainerItem)dialogLayout.findItem("content");

			LayoutContainerItem buttonsLayout = (LayoutContainerItem)dialogLayout.findItem("options_container");
			for(int i = 0; i < buttonTexts.length; ++i)
			{
				LayoutButtonItem b = (LayoutButtonItem)buttonsLayout.addItem("option_but", null);
				b.setText(buttonTexts[i]);
				b.setName("option" + i);
			}

			content.setHandler(new OptionButtonHandler(this, listener, layout));

			result = true;
		}
		else
			result = false;

		return result;
	}

	public boolean showNote(String text, boolean showBackground)
	{
		return showNote(text, showBackground, null);
	}

	/**
	 * Closes the current dialog and returns true, unless its listener's canClose() is false; the
	 * dialog then stays and false is returned. dialogLayout is cleared at once, so isDialogShown
	 * turns false before any fade ends. With animate the 'dialog' item fades to 0 in 250 ms and
	 * HideDialogCallback runs after 250 ms; otherwise the item is removed now.
	 */
	public boolean dismissDialog(boolean animate)
	{
		boolean result = false;
		if(dialogListener != null)
		{
			if(!dialogListener.canClose())
				return result;
			dialogListener = null;
		}

		// A fade still pending from an earlier dismiss is cancelled before the new one starts.
		if(dismissTimer != null)
		{
			dismissTimer.cancel();
			dismissTimer = null;
		}

		dialogLayout = null;
		if(GestureDisplay.instance() != null)
		{
			if(animate)
			{
				GestureDisplay.instance().getCurrentScreen().fadeTo("dialog", 0, 250L);
				dismissTimer = new DelayedCallback(new HideDialogCallback(this));
				dismissTimer.schedule(250L);
			}
			else
				GestureDisplay.instance().removeItem("dialog");
		}

		return true;
	}

	public void bringToFront()
	{
		activate();
	}

	public void showCouponRedeemDialog(Purchase purchase, boolean mode, ItemHandler listener)
	{
		showCouponDialog(purchase, mode, new CouponRedeemListener(this, purchase, listener));
	}

	/**
	 * Replaces any wait indicator with a new one. The native path reads text, so it needs non-null
	 * text, and a leading '!' marks a localized key. The layout path loads the 'wait' template and
	 * defers the showing through ShowWaitTask.
	 */
	public void showWaitDialog(String text, boolean nativeDialog)
	{
		hideWaitDialog();
		if(nativeDialog)
		{
			String message = text.startsWith("!") ? Localizer.get(text.substring(1)) : text;
			networkIndicator = NativeDialogs.getInstance().createProgressDialog(message, (String)null, (String)null);
			networkIndicator.show((ItemHandler)null);
		}
		else
		{
			try
			{
				waitLayout = LayoutItem.load("wait", "wait_dialog");
			}
			catch(Exception ex)
			{
				Logger.getInstance().error("APP", "Error creating dialog");
				Logger.getInstance().logException(ex);
			}

			LayoutContainerItem layout = waitLayout;
			AppConfig.runLater(new ShowWaitTask(this, layout));
		}
	}

	/**
	 * popupLayout is cleared first, so isDialogShown is false during an animated close. The fade
	 * takes 250 ms, and PopupFadeAnimation is passed as its end handler.
	 */
	public void closePopup(boolean animate)
	{
		popupLayout = null;
		if(GestureDisplay.instance() != null)
		{
			if(animate)
				GestureDisplay.instance().getCurrentScreen().fadeTo("popup", 0, 250L, new PopupFadeAnimation(this));
			else
				GestureDisplay.instance().removeItem("popup");
		}
	}

	/**
	 * Opens a flyer in the popup slot, closing any popup first; returns false only when the
	 * template fails to load. Delete shows for admins of a published app (state 3) or when an edit
	 * queue id exists, and edit needs edit info as well. Like shows only for customers, buy only
	 * for customers on coupons, and info and countdown only on coupons.
	 */
	public boolean showFlyerDialog(Flyer flyer)
	{
		closePopups();
		try
		{
			popupLayout = LayoutItem.load("popup", "flyer_dialog");
		}
		catch(Exception ex)
		{
			Logger.getInstance().error("APP", "Error creating note");
			Logger.getInstance().logException(ex);
			return false;
		}

		repository.trackEvent("flyer dialog opened", 1);
		LayoutContainerItem layout = popupLayout;
		LayoutRichTextItem richText = (LayoutRichTextItem)layout.findItem("rich_text");
		LayoutListExItem picsList = (LayoutListExItem)layout.findItem("pics_list");
		LayoutScrollItem picsScroll = (LayoutScrollItem)layout.findItem("pics_scroll");
		LayoutButtonItem picsLeft = (LayoutButtonItem)layout.findItem("pics_left");
		LayoutButtonItem picsRight = (LayoutButtonItem)layout.findItem("pics_right");

		boolean isCoupon = flyer.getCouponType() > 0;
		boolean isPublished = repository.getAccount().getPublishState() == 3;
		// && binds first: (isAdmin && isPublished) || editQueueId != null.
		boolean canEdit = isAdmin && isPublished || repository.getEditQueueId() != null;

		LayoutButtonItem likeBut = (LayoutButtonItem)layout.findItem("like_but");
		if(isAdmin)
			likeBut.setVisible(false);
		else
			likeBut.setChecked(flyer.isLiked());

		((LayoutButtonItem)layout.findItem("del_but")).setVisible(canEdit);
		((LayoutButtonItem)layout.findItem("edit_but")).setVisible(canEdit && flyer.getEditInfo() != null);
		((LayoutButtonItem)layout.findItem("info_but")).setVisible(canEdit && isCoupon);
		((LayoutButtonItem)layout.findItem("buy_but")).setVisible(!isAdmin && isCoupon);
		layout.findItem("countdown").setVisible(isCoupon);

		LayoutImageItem countdownBg = (LayoutImageItem)layout.findItem("countdown_bg");
		LayoutTextItem countdownDays = (LayoutTextItem)layout.findItem("countdown_days");
		LayoutTextItem countdownHours = (LayoutTextItem)layout.findItem("countdown_hours");
		LayoutTextItem countdownMins = (LayoutTextItem)layout.findItem("countdown_mins");
		LayoutTextItem countdownSecs = (LayoutTextItem)layout.findItem("countdown_secs");
		LayoutTextItem watermark = (LayoutTextItem)layout.findItem("watermark_text");
		LayoutImageItem picImage = (LayoutImageItem)layout.findItem("pic_image");
		picImage.setHandler(new PhotoZoomListener(this, picImage));

		layout.setHandler(new FlyerDialog(this, flyer, richText, picsList, picsScroll, picsLeft, picsRight, layout, countdownBg, isPublished, watermark, countdownDays, countdownHours, countdownMins, countdownSecs,
				picImage));
		AppConfig.runLater(new ShowPopupTask(this));

		return true;
	}

	/**
	 * Opens the purchase list of a coupon flyer. The list model and PurchasesLoadedCallback share
	 * the same JsonArray. The list starts hidden with the wait animation running, and the callback
	 * gets the array, list and animation.
	 */
	public boolean showCouponInfoDialog(Flyer flyer, ItemHandler listener)
	{
		boolean result;
		if(!dismissDialogs())
			result = false;
		else
		{
			dialogListener = listener;
			try
			{
				dialogLayout = LayoutItem.load("dialog", "coupon_info_dialog");
			}
			catch(Exception ex)
			{
				Logger.getInstance().error("APP", "Error creating dialog");
				Logger.getInstance().logException(ex);
				return false;
			}

			repository.trackEvent("coupon info dialog opened", 1);
			LayoutContainerItem layout = dialogLayout;
			JsonArray purchases = new JsonArray();
			LayoutListExItem list = (LayoutListExItem)dialogLayout.findItem("purchases_list");
			LayoutAnimationItem waitAnim = (LayoutAnimationItem)dialogLayout.findItem("wait_anim");

			repository.loadFlyerPurchases(flyer.getId(), new PurchasesLoadedCallback(this, purchases, list, waitAnim));
			list.setModel(new PurchaseListModel(this, purchases, list));
			waitAnim.start();
			waitAnim.setVisible(true);
			list.setVisible(false);

			dialogLayout.setHandler(new CouponSummaryScreen(this, flyer, layout, listener));
			AppConfig.runLater(new ShowSummaryDialogTask(this));

			result = true;
		}

		return result;
	}

	/**
	 * Opens the subscription offer, with title and text chosen by whether the app is published
	 * (state 3). There is one 'planN' button per entry of the SUBSCRIBE_PLANS preference. The
	 * trial line shows only when SUBSCRIBE_TRIAL_DAYS is above 0, and the promo line only when
	 * both promo preferences are set.
	 */
	public boolean showSubscribeDialog(ItemHandler listener)
	{
		boolean result = false;
		repository.trackEvent("subscribe opened", 1);
		if(showDialog("subscribe_dialog", null,
				repository.getAccount().getPublishState() == 3 ? "!TXT_SUBSCRIBE_PUBLISHED_TITLE" : "!TXT_SUBSCRIBE_NONPUBLISHED_TITLE",
				repository.getAccount().getPublishState() == 3 ? "!TXT_SUBSCRIBE_PUBLISHED_DESC" : "!TXT_SUBSCRIBE_NONPUBLISHED_DESC",
				"!TXT_SUBSCRIBE_REFUND", null, "!TXT_SUBSCRIBE_LATER", null, listener))
		{
			LayoutContainerItem layout = dialogLayout;
			LayoutContainerItem content = (LayoutContainerItem)dialogLayout.findItem("content");
			LayoutContainerItem optionsContainer = (LayoutContainerItem)dialogLayout.findItem("options_container");

			JsonArray plans = (JsonArray)JsonParser.parse(Preferences.get("SUBSCRIBE_PLANS", null));
			JsonArray vendors = (JsonArray)JsonParser.parse(Preferences.get("SUBSCRIBE_VENDORS", "[]"));
			int trialDays = Preferences.get("SUBSCRIBE_TRIAL_DAYS", 0);

			for(int i = 0; i < plans.size(); ++i)
			{
				JsonObject plan = (JsonObject)plans.get(i);
				LayoutButtonItem but = (LayoutButtonItem)optionsContainer.addItem("option_but", (String)null);
				but.setText(plan.getString("title"));
				but.setName("plan" + i);
			}

			LayoutTextItem trialText = (LayoutTextItem)dialogLayout.findItem("trial_text");
			if(trialDays > 0)
				trialText.setText(StringUtil.formatMessage("!TXT_SUBSCRIBE_TRIAL", new Object[]{new Integer(trialDays)}));

			LayoutTextEditItem promoCode = (LayoutTextEditItem)dialogLayout.findItem("promo_code");
			LayoutTextItem promoText = (LayoutTextItem)dialogLayout.findItem("promo_text");
			String code = Preferences.get("SUBSCRIBE_PROMO_CODE", null);
			String codeDesc = Preferences.get("SUBSCRIBE_PROMO_CODE_DESC", null);
			if(code != null && codeDesc != null)
				promoText.setText(StringUtil.formatMessage("!TXT_PROMO_USED", new Object[]{code.toUpperCase(), codeDesc}));

			content.setHandler(new SubscribePlanHandler(this, listener, layout, plans, vendors, promoCode));

			result = true;
		}

		return result;
	}

	/**
	 * Checks the subscription before an action. With enforcement on, an app not in publish state 3
	 * returns false with no prompt. State 0, an ended trial, or state 2 outside marketing mode
	 * shows a one-button prompt and returns false. Otherwise callback, if any, runs and true is
	 * returned. Unlike checkSubscriptionReminder there is no daily limit.
	 */
	public boolean validateSubscription(Runnable callback)
	{
		if(repository.isSubscriptionEnforced())
		{
			int state = repository.getAccount().getSubscriptionState();
			if(repository.getAccount().getPublishState() != 3)
				return false;

			String message;
			switch(state)
			{
			case 0:
				message = "!TXT_VALIDATESUB_NOTSUBSCRIBED";
				break;

			case 1:
			{
				JsonObject subscription = repository.getAccount().getSubscription();
				long currentTime = System.currentTimeMillis();
				long trialDays = subscription.getLong("trial_days", 0L);
				if(subscription.getLong("trial_start_time", Long.MIN_VALUE) + trialDays * 24L * 60L * 60L * 1000L < currentTime)
				{
					message = "!TXT_VALIDATESUB_TRIAL_ENDED";
					break;
				}
				message = null;
				break;
			}

			case 2:
				if(!repository.isMarketing())
				{
					message = "!TXT_VALIDATESUB_NOTSUBSCRIBED";
					break;
				}
				message = null;
				break;

			default:
				message = null;
				break;
			}

			if(message != null)
			{
				getInstance().showImageQueryDialog("app_unpublished", message, null,
						"@popup_single_gr_but,255|popup_single_gr_but,180|popup_single_gr_but,255|popup_single_gr_but,100|!TXT_VALIDATESUB_BUT",
						null, null, new SubscribePromptListener(this));
				return false;
			}
		}

		if(callback != null)
			callback.run();

		return true;
	}

	public boolean showNoteSimple(String text)
	{
		return showNote(text, true, null);
	}

	/**
	 * Shows a text note, replacing any earlier one, and returns true; returns false only if the
	 * template fails to load. Empty or null text shows nothing, and the callback is handed to
	 * runLater. A shown note fades from 255 to 0 over 5000 ms, with NoteFadeAnimation getting the
	 * layout and callback.
	 */
	public boolean showNote(String text, boolean showBackground, Runnable callback)
	{
		boolean result = false;
		GestureDisplay.instance().removeItem("note");
		try
		{
			noteLayout = LayoutItem.load("note", "note");
		}
		catch(Exception ex)
		{
			Logger.getInstance().error("APP", "Error creating note");
			Logger.getInstance().logException(ex);
			return result;
		}

		if(text != null && text.length() != 0)
		{
			LayoutContainerItem layout = noteLayout;
			((LayoutTextItem)noteLayout.findItem("text")).setText(text);
			if(!showBackground)
				noteLayout.findItem("bg").setVisible(false);

			noteLayout.setHandler(new CloseNoteListener(this, layout, callback));
			GestureDisplay.instance().showScreen(noteLayout.getLayer(), true);
			noteLayout.setAlpha(255);
			GestureDisplay.instance().getCurrentScreen().play("note", new FadeAnimation(System.currentTimeMillis(), 5000L, 0, new NoteFadeAnimation(this, layout, callback)));

			result = true;
		}
		else
		{
			AppConfig.runLater(callback);
			result = true;
		}

		return result;
	}

	@Override
	public int getFeatureFlags()
	{
		return 7;
	}

	/**
	 * Only unexpired flyers open the payment dialog; expired ones show an expiry message.
	 */
	public void openPurchase(Flyer flyer)
	{
		if(flyer.getExpiryTime() > System.currentTimeMillis())
			showPaymentDialog(flyer, new CouponSelectHandler(this));
		else
			showQueryDialogWithValue("!TXT_PURCHASE_EXPIRED", "!TXT_OK", null, null, null);
	}

	public void showWaitDialog(String text)
	{
		showWaitDialog(text, false);
	}

	/**
	 * Animated hiding fades the note over 250 ms with RemoveNoteTask getting the layout, and
	 * noteLayout stays set meanwhile. Without animation the item is removed and the field cleared
	 * at once.
	 */
	public void hideNote(boolean animate)
	{
		if(noteLayout != null && GestureDisplay.instance() != null)
		{
			if(animate)
			{
				LayoutContainerItem layout = noteLayout;
				noteLayout.animate(new FadeAnimation(System.currentTimeMillis(), 250L, 0, null, new RemoveNoteTask(this, layout)));
			}
			else
			{
				GestureDisplay.instance().removeItem("note");
				noteLayout = null;
			}
		}
	}

	public boolean showCouponEditor(Flyer flyer, ItemHandler listener)
	{
		return new AddCouponDialog(this).loadCoupon(flyer, listener);
	}

	/**
	 * A null flyer asks AddCouponDialog.loadCoupon for a new coupon rather than an edit.
	 */
	public boolean showNewCouponDialog(ItemHandler listener)
	{
		return new AddCouponDialog(this).loadCoupon(null, listener);
	}

	/**
	 * Builds the app in a fixed order. Preferences are reloaded before APP_TYPE is read, and the
	 * IPC client gets its listener before it connects. The repository and screens exist before the
	 * start screen is pushed, and launch arguments are handled after that push. lastResumeTime
	 * starts the first timed session.
	 */
	@Override
	public void onCreate()
	{
		Logger.getInstance().log(2, "APP", "App: onCreate AppSell v" + AppConfig.getVersion() + " device:" + AppConfig.getDeviceModel());
		getStorage().setCacheMode(1);
		Preferences.reload();
		isAdmin = Preferences.get("APP_TYPE", null).equals("admin");

		syncManager = new IpcClient(getAppKey());
		syncManager.setPurchaseListener(this);
		syncManager.connectService();

		imageLoader = new ApiClient();
		// The repository shares imageLoader with loadImageWithFallback.
		appModel = repository = new AppRepository(imageLoader);
		networkMonitor = ConnectionManagerImpl.getInstance();
		uiManager = MediaUiProvider.getInstance();
		repository.addRefreshListener(new StateRefreshTask(this));
		repository.trackEvent("app opened", 1);
		lastResumeTime = System.currentTimeMillis();

		// Only the two chat screens are kept in fields; openMessage and onNotificationOpened call
		// them directly.
		new SplashScreen(this);
		allChatScreen = new MainScreen();
		new SetupScreen();
		adminChatScreen = new FeedbackHandler();

		pushScreen(SCREEN_START, null);
		handleLaunchArgs();
		uiManager.setNotificationListener(this);
		repository.startSync();
		StorageArea.open("TEMP_IMAGE", 5).cleanup();
	}

	@Override
	public void onFocusChanged(boolean focused)
	{
		Preferences.reload();
	}

	public boolean showFlyerEditor(Flyer flyer, ItemHandler listener)
	{
		return new AddFlyerDialog(this).showAddFlyer(flyer, listener);
	}

	/**
	 * Handles a tapped push notification whose message is 'TYPE|id' or 'TYPE|id|extra'. It
	 * requires a message and, unless the repository reports admin, a customer id. wasInBackground
	 * is read before bringToFront, and it decides between updating in place and opening the
	 * related screen. The notification tagged with the id is removed before the type is
	 * dispatched.
	 */
	@Override
	public void onNotificationOpened(String message)
	{
		if(message == null)
			Logger.getInstance().error("APP", "onNotificationOpened - no message");
		else if(!repository.isAdmin() && repository.getCustId() == null)
			Logger.getInstance().error("APP", "Not logged in");
		else
		{
			boolean wasInBackground = isInBackground();
			bringToFront();
			String[] parts = StringUtil.split(message, '|');

			// On platform 11 with network type 0 nothing is synced: a main screen is pushed if
			// none exists, and NetworkErrorTask is deferred.
			if(AppConfig.getPlatform() == 11 && networkMonitor.getNetworkType() == 0)
			{
				Logger.getInstance().error("APP", "onNotificationOpened - iPhone && no network");
				if(getCurrentScreen() == null)
					pushScreen(SCREEN_MAIN, new ScreenEvent(!isAdmin ? 0 : 1));
				AppConfig.runLater(new NetworkErrorTask(this));
			}
			else
			{
				if(wasInBackground)
				{
					dismissDialogs();
					closePopups();
					hideWaitDialog();
				}

				repository.startSync();
				UiComponent notifications = MediaUiProvider.getInstance();
				NotificationData info = new NotificationData();
				info.tag = parts[1];
				info.smallIcon = "app_icon";
				info.title = "AppSell";
				notifications.removeNotification(info);

				// APP (admin): from the background it is only counted; in the foreground the
				// edited flag is cleared and all data reloaded. In both cases the admin main
				// screen on tab 1 is set unless it is already current.
				if(isAdmin && parts[0].equals("APP"))
				{
					if(wasInBackground)
						repository.trackEvent("app released notification opened", 1);
					else
					{
						Preferences.put("IS_APP_EDITED", false);
						Preferences.save();
						repository.refreshAll(null);
					}

					if(getCurrentScreen() == null || getCurrentScreen().getState() != SCREEN_MAIN)
					{
						dismissDialogs();
						closePopups();
						hideWaitDialog();
						setScreen(SCREEN_MAIN, new ScreenEvent(1));
					}
				}
				else if(!isAdmin && parts[0].equals("FLYER"))
				{
					// FLYER (customer): the main screen opens on tab 0 if needed and the feed is
					// refetched, with FlyerNotificationCallback getting the parts.
					if(wasInBackground)
						repository.trackEvent("flyer notification opened", 1);

					if(getCurrentScreen() == null || getCurrentScreen().getState() != SCREEN_MAIN)
					{
						dismissDialogs();
						closePopups();
						hideWaitDialog();
						setScreen(SCREEN_MAIN, new ScreenEvent(0));
					}

					repository.fetchFeed(new FlyerNotificationCallback(this, parts));
				}
				else if(parts[0].equals("REQ") && isAdmin)
				{
					// REQ (admin): threads are refetched. In the foreground, on the main screen a
					// sound plays and allChatScreen gets room and extra, with an empty room passed
					// as null; on the chat screen the room opens. From the background the room
					// opens.
					repository.fetchMessageThreads(null);
					if(!wasInBackground)
					{
						if(getCurrentScreen().getState() == SCREEN_MAIN)
						{
							SoundPlayer.getInstance().play("inapp.mp3");
							allChatScreen.onRequestReceived(parts[1].length() == 0 ? null : parts[1], parts.length > 2 ? parts[2] : null);
						}
						else if(getCurrentScreen().getState() == SCREEN_CHAT)
						{
							dismissDialogs();
							closePopups();
							hideWaitDialog();
							openRoom(parts[1]);
						}
					}
					else
					{
						repository.trackEvent("redeem notification opened", 1);
						openRoom(parts[1]);
					}
				}
				else if(parts[0].equals("PUR") && isAdmin)
				{
					// PUR (admin): in the foreground a sound plays and the main screen is told of
					// the purchase. From the background the main screen is set on tab 1 with the
					// purchase id.
					if(!wasInBackground)
					{
						SoundPlayer.getInstance().play("inapp.mp3");
						if(getCurrentScreen().getState() == SCREEN_MAIN)
							allChatScreen.onPurchaseReceived(parts[1], parts.length > 2 ? parts[2] : null);
					}
					else
					{
						repository.trackEvent("purchase notification opened", 1);
						setScreen(SCREEN_MAIN, new ScreenEvent(1, parts[1]));
					}
				}
				else if(!parts[0].equals("RED") && !parts[0].equals("PRO") && !parts[0].equals("SNT") && !parts[0].equals("REJ") || isAdmin)
				{
					// This branch takes every type for admins, and every type except RED, PRO, SNT
					// and REJ for customers; it acts only on MSG.
					if(parts[0].equals("MSG"))
					{
						if(isAdmin)
							repository.fetchMessageThreads(null);

						if(!wasInBackground)
						{
							if(getCurrentScreen().getState() == SCREEN_MAIN)
							{
								if(!isAdmin)
									repository.fetchPrivateThreads(null);
								SoundPlayer.getInstance().play("inapp.mp3");
								allChatScreen.onMessageReceived(parts[1].length() != 0 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
							}
							else if(getCurrentScreen().getState() == SCREEN_CHAT)
							{
								// On the chat screen, an admin message for another room refreshes
								// public threads only when the room id is empty. The private room,
								// and any message for customers, refreshes private threads.
								if(isAdmin && !parts[1].equals(repository.getPrivateRoomId()))
								{
									if(isAdmin && parts[1].length() == 0)
										repository.fetchPublicThreads(null);
								}
								else
									repository.fetchPrivateThreads(null);
							}
						}
						else
						{
							repository.trackEvent("msg notification opened", 1);
							openRoom(parts[1]);
						}
					}
				}
				else if(!wasInBackground)
				{
					// Customer RED, PRO, SNT or REJ in the foreground: everything is closed and
					// the app's own room opens on the thread id.
					dismissDialogs();
					closePopups();
					hideWaitDialog();
					openMessage(repository.getAppId(), parts[1]);
				}
				else
				{
					// From the background the cached purchase is updated first: PRO sets status 2,
					// RED and SNT set 3, and REJ leaves it as is.
					if(parts[0].equals("RED") || parts[0].equals("PRO") || parts[0].equals("SNT"))
					{
						Purchase purchase = repository.getPurchaseById(parts[1]);
						if(purchase != null)
						{
							if(parts[0].equals("PRO"))
								purchase.setStatus(2);
							else
								purchase.setStatus(3);
						}
					}

					repository.trackEvent("redeem notification opened", 1);
					openMessage(repository.getAppId(), parts[1]);
				}
			}
		}
	}

	public AppRepository getRepository()
	{
		return repository;
	}

	public void openRoom(String roomId)
	{
		openMessage(roomId, null);
	}

	/**
	 * Starts a new timed session, reloads all data, cleans up the temp image storage and defers
	 * ScreenRefreshTask.
	 */
	@Override
	public void onResume()
	{
		Logger.getInstance().log(2, "APP", "App: onResume AppSell v" + AppConfig.getVersion() + " device:" + AppConfig.getDeviceModel());
		super.onResume();
		repository.trackEvent("app opened", 1);
		lastResumeTime = System.currentTimeMillis();
		repository.refreshAll(null);
		StorageArea.open("TEMP_IMAGE", 5).cleanup();
		AppConfig.runLater(new ScreenRefreshTask(this));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pending download keys are dropped so images can be requested again after resume. The
		// session time is reported here, and on exit only if a new session has started since.
		pendingRequests.clear();
		reportSessionTime();
	}

	/**
	 * Reports the session and logs the close, then removes dialogs, popups and the wait indicator
	 * and clears pending downloads. Finally it detaches the notification listener and disconnects
	 * the IPC client when one exists.
	 */
	@Override
	public void onExit()
	{
		super.onExit();
		reportSessionTime();
		repository.trackEventEnd("app closed", 1);
		dismissDialogs();
		closePopups();
		hideWaitDialog();
		pendingRequests.clear();
		uiManager.setNotificationListener(null);
		if(syncManager != null)
			syncManager.disconnectService();
	}

	@Override
	public String getAppKey()
	{
		return "THEAPP";
	}

	@Override
	protected String getAppName()
	{
		return "AppSell";
	}

	/**
	 * Non-animated dismiss; returns false when the open dialog's listener refuses to close. The
	 * dialog methods test this before replacing the dialog.
	 */
	public boolean dismissDialogs()
	{
		return dismissDialog(false);
	}

	public void closePopups()
	{
		closePopup(false);
	}

	/**
	 * Offers withdrawal account types as options. Types, titles and descriptions are parallel '|'
	 * lists from preferences, each with a localized default. The titles become the buttons, and
	 * LinkAccountAction gets all three lists. The description names the linked account unless its
	 * index is -1.
	 */
	public boolean showLinkAccountDialog()
	{
		AppDetails account = repository.getAccount();
		String description = account.getLinkedAccountIndex() != -1
				? StringUtil.formatMessage("!TXT_LINKACCOUNT_DESC_CURRENT", new Object[]{account.getLinkedAccount().getString("title")})
				: "!TXT_LINKACCOUNT_DESC_EMPTY";
		String[] types = StringUtil.split(Preferences.get("WITHDRAWAL_ALLOWED_TYPES", Localizer.get("TXT_LINKACCOUNT_DEFAULT_TYPE")), '|');
		String[] titles = StringUtil.split(Preferences.get("WITHDRAWAL_ALLOWED_TYPES_TITLES", Localizer.get("TXT_LINKACCOUNT_DEFAULT_SYSTEM")), '|');
		String[] descriptions = StringUtil.split(Preferences.get("WITHDRAWAL_ALLOWED_TYPES_DESCS", Localizer.get("TXT_LINKACCOUNT_DEFAULT_DESC")), '|');

		return showOptionsDialog("!TXT_LINKACCOUNT_TITLE", description, null, titles, "!TXT_LINKACCOUNT_CANCEL", new LinkAccountAction(this, types, account, titles, descriptions));
	}

	/**
	 * True when enforcement is off. With enforcement on it is false for publish state 0, for
	 * subscription states 0 and 1 (a running trial counts as not valid here), and for state 2
	 * outside marketing mode. Any other state is valid.
	 */
	public boolean isSubscriptionValid()
	{
		boolean result = false;
		if(repository.isSubscriptionEnforced())
		{
			if(repository.getAccount().getPublishState() == 0)
				return result;

			switch(repository.getAccount().getSubscriptionState())
			{
			case 0:
			case 1:
				return result;

			case 2:
				if(!repository.isMarketing())
					return result;
				break;

			default:
				break;
			}
		}

		return true;
	}

	public void fadeOutNote()
	{
		hideNote(true);
	}

	public void showBuilderNote()
	{
		showImageQueryDialog("app_unpublished", "!TXT_BUILDERNOTE_TITLE", "!TXT_BUILDERNOTE_TEXT", "!TXT_BUILDERNOTE_OK", null, null, null);
	}

	/**
	 * True while a dialog or popup layout is held; notes and wait indicators do not count.
	 */
	public boolean isDialogShown()
	{
		return dialogLayout != null || popupLayout != null;
	}

	/**
	 * Removes both kinds of wait indicator; with none shown it does nothing.
	 */
	public void hideWaitDialog()
	{
		if(networkIndicator != null)
		{
			networkIndicator.dismiss();
			networkIndicator = null;
		}

		if(waitLayout != null)
		{
			waitLayout = null;
			if(GestureDisplay.instance() != null)
				GestureDisplay.instance().removeItem("wait");
		}
	}

	@Override
	public void onLowMemory()
	{
	}

	/**
	 * Reloads preferences before pinging the IPC service.
	 */
	public void restorePurchases()
	{
		Preferences.reload();
		syncManager.sendPing();
	}

	@Override
	public void onSuspend()
	{
		Preferences.reload();
	}

	public void dismissWait()
	{
		hideWaitDialog();
	}

	public void dismissPopup(boolean animate)
	{
		closePopup(animate);
	}

	/**
	 * Brings the repository up to date before the main screen shows a new or changed app.
	 */
	public void flushSync()
	{
		repository.startSync();
	}

	/**
	 * The engine's answer to a purchase: the wait ends, and a completed purchase refreshes the
	 * account, whose subscription state it changes.
	 */
	public void onPurchaseResult(boolean success)
	{
		hideWaitDialog();
		if(success)
		{
			Preferences.reload();
			repository.refreshAll(null);
		}
	}

	/**
	 * A cancelled purchase only ends the wait indicator; no data is reloaded.
	 */
	public void onPurchaseCancelled()
	{
		hideWaitDialog();
	}

	/**
	 * The engine answered restorePurchases: its settings are read again and the state refreshed.
	 */
	public void onPurchaseRefresh()
	{
		Preferences.reload();
		repository.refreshAll(null);
	}
}
