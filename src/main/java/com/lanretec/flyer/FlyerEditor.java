/*
 * Drives a modal editor in which the user fills in a flyer template, picks a color palette, edits
 * each template field over a live HTML preview, manages extra pictures and then saves or returns
 * the flyer. openDialog loads the layout, binds its views and restores any existing flyer's
 * template, palette and field values. reset then runs rebuildFields and updatePreview, which turn
 * the chosen template's fields into tappable areas and render the filled-in HTML. onCommand routes
 * button, list and roller events: editors open through openFieldEditor, showRollerPicker or
 * showPricePicker, and each parks its close action in animationTimer until a later command fires
 * it. Picked images live in a per-flyer temp folder that deleteTempFiles removes on template
 * change and in releaseDialog.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.FileStorage;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.NativeServices;
import com.lanretec.framework.os.impl.PlatformFileStorage;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.FadeAnimation;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutRollerItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.ui.layout.LayoutRect;
import com.lanretec.framework.util.ConstantPool;
import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.JsonString;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.resource.Localizer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply getScreenName, used in every tracked event name, and pick the layout file and
 * the template flag at construction.
 */
abstract class FlyerEditor extends InputHandler
{
	/**
	 * Snapshot "templateId|paletteIndex|serialized values" taken at the end of openDialog;
	 * hasUnsavedChanges compares against it.
	 */
	String initialState;
	int templateIndex;
	int paletteIndex;
	/**
	 * Parallel to fieldAreas and fieldButtons: index i of each refers to the same template field,
	 * and the "edit" + i command carries that index.
	 */
	FlyerField[] fields;
	LayoutContainerItem[] fieldAreas;
	LayoutButtonItem[] fieldButtons;
	String colorScheme;
	String tempFolder;
	LayoutTextEditItem textEdit;
	LayoutTextEditItem priceMajor;
	LayoutTextEditItem priceMinor;
	/**
	 * Holds the one pending close action of whichever overlay is open; each opener cancels the
	 * previous one first, and commands fire it early with schedule(0).
	 */
	DelayedCallback animationTimer;
	LayoutListExItem templatesList;
	LayoutListExItem palettesList;
	LayoutContainerItem rollers;
	LayoutContainerItem layersContainer;
	LayoutContainerItem textEditContainer;
	LayoutContainerItem priceEditContainer;
	LayoutContainerItem rollersContainer;
	LayoutImageItem flyerPreview;
	/**
	 * Set only by picture add, delete or reorder paths; changes to template, palette and field
	 * values are found by comparing with initialState instead.
	 */
	boolean modified;
	LayoutContainerItem contentContainer;
	/**
	 * Set in reset when the content can scroll; while set, the send button pages the content down
	 * instead of submitting.
	 */
	boolean contentScrolled;
	LayoutButtonItem sendButton;
	LayoutContainerItem editButtons;
	LayoutButtonItem templatesButton;
	LayoutButtonItem palettesButton;
	LayoutButtonItem previewButton;
	LayoutButtonItem facebookButton;
	LayoutButtonItem priceButton;
	LayoutTextEditItem flyerNotif;
	String originalDetails;
	LayoutTextEditItem flyerDetails;

	LayoutListExItem morePicsList;
	/**
	 * Price bounds are in major units; stored prices are in minor units, major * priceStep +
	 * minor, so minPrice 5 with priceStep 100 gives a default of 500.
	 */
	int minPrice;
	int maxPrice;
	int priceStep;
	String flyerId;
	String flyerTitle;
	String defaultNotif;
	/**
	 * Field key to value map for the flyer being edited; it also carries the PRICE and
	 * CUSTOM_NOTIF entries and is serialized into initialState.
	 */
	JsonObject fieldValues;
	JsonArray morePics;
	Flyer editedFlyer;
	ItemHandler dialogCallback;
	/**
	 * Built in openDialog: majorOptions holds "0" to priceStep - 1 and minorOptions holds minPrice
	 * to maxPrice as text.
	 */
	String[] majorOptions;
	String[] minorOptions;
	byte[] previewBytes;
	/**
	 * Root of the loaded layout; it stays null when loading fails, and releaseDialog sets it back
	 * to null.
	 */
	LayoutContainerItem dialog;

	final AppSell app;
	final int defaultDelayMs = 3000;
	final String fileUrlPrefix = "file://";
	final String templateKey = "TEMPLATE";
	final String brightScheme = "bright";
	final String darkScheme = "dark";
	final String priceKey = "PRICE";
	final String customNotifKey = "CUSTOM_NOTIF";

	final int blinkDelayMs = 3000;
	String layoutPath;

	/**
	 * Only the templates carrying the given flag are offered, so each subclass sees its own
	 * template set.
	 */
	protected FlyerEditor(AppSell app, String layoutPath, int flyerType)
	{
		super();
		this.app = app;
		templates = app.appModel.getFlagged(flyerType);
		this.layoutPath = layoutPath;
	}

	/**
	 * Picks the "bright" or "dark" state for every field area from the average of the palette's
	 * COLOR_BG channels, only when the current template uses that color. For example, C08040 gives
	 * (192 + 128 + 64) / 3 = 128, which is not above 128, so the state is "bright". Areas left
	 * null by rebuildFields are skipped.
	 */
	private void updateColorScheme()
	{
		colorScheme = brightScheme;
		if(templates[templateIndex].hasColor("COLOR_BG"))
		{
			// Parsed as a long and then narrowed, so a six-digit hex value keeps its 24 color bits
			// intact.
			int color = (int)Long.parseLong(((JsonObject)palettes.elementAt(paletteIndex)).getString("COLOR_BG"), 16);
			
			int r = (color >> 16) & 255;
			int g = (color >>  8) & 255;
			int b =  color        & 255;
			
			color = (r + g + b) / 3;
			
			colorScheme = (color > 128) ? darkScheme : brightScheme;
		}

		for(int i = 0; i < fieldAreas.length; i++)
		{
			if(fieldAreas[i] != null)
			{
				fieldAreas[i].setState(colorScheme, null);
			}
		}
	}

	/**
	 * A failure is only logged; later writes into tempFolder still go ahead.
	 */
	private void createTempFolder()
	{
		try
		{
			fileStorage.createFolder(tempFolder);
		}
		catch(IOException e)
		{
			Logger.instance().logError(1, e, "Failed to create temp folder {0}", new Object[]{tempFolder});
		}		
	}

	/**
	 * Maps each "{KEY}" placeholder to the text for that field's current value, falling back to
	 * the field default or minimum. forHtml escapes text and turns line breaks into <br>;
	 * otherwise line breaks become spaces for the plain notification and title. Logo, cover and
	 * app name are added at the end, and a missing cover becomes an empty string so its
	 * placeholder is still replaced.
	 */
	protected Hashtable buildReplacements(boolean forHtml)
	{
		Hashtable replacements = new Hashtable();
		for(int i = 0; i < fields.length; i++)
		{
			FlyerField field = fields[i];
			switch(field.getType())
			{
			case 0: // image
				replacements.put("{" + field.getKey() + "}", fieldValues.getString(field.getKey(), field.getDefaultText()));
				break;
			case 1: // text
				String newValue = fieldValues.getString(field.getKey(), field.getDefaultText());
				if(newValue == null)
				{
					newValue = "";
				}

				if(forHtml)
				{
					replacements.put("{" + field.getKey() + "}", StringUtil.replace(ConstantPool.escape(newValue), "\n", "<br>"));
				}
				else
				{
					replacements.put("{" + field.getKey() + "}", StringUtil.replace(newValue, "\n", " "));
				}
				break;
			// 100 percent is shown as the localized "free" text with an empty sign, so
			// "{KEY}_SIGN" vanishes; any other value, such as 30, gives "30%", "30" and "%".
			case 2: // percent
				long value = fieldValues.getLong(field.getKey(), field.getMin());
				if(value == 100)
				{
					replacements.put("{" + field.getKey() + "}", Localizer.get("TXT_ADDCOUPON_FREE"));
					replacements.put("{" + field.getKey() + "_NOSIGN}", Localizer.get("TXT_ADDCOUPON_FREE"));
					replacements.put("{" + field.getKey() + "_SIGN}", "");
				}
				else
				{
					replacements.put("{" + field.getKey() + "}", (value + "%"));
					replacements.put("{" + field.getKey() + "_NOSIGN}", ("" + value));
					replacements.put("{" + field.getKey() + "_SIGN}", "%");
				}
				break;
			case 3: // number
				long quantity = fieldValues.getLong(field.getKey(), field.getMin());
				replacements.put("{" + field.getKey() + "}", ("" + quantity));
				break;
			// The split relies on formatPrice giving one sign character, the major digits, a
			// separator and two minor digits: "$12.50" yields sign "$", major "12" and minor "50".
			case 4: // price
				int defaultPrice = (field.getKey().equals(priceKey) ? minPrice : field.getMin()) * priceStep;

				String priceText = app.formatPrice(fieldValues.getLong(field.getKey(), defaultPrice));
				replacements.put("{" + field.getKey() + "}", priceText);
				replacements.put("{" + field.getKey() + "_SIGN}", priceText.substring(0, 1));
				replacements.put("{" + field.getKey() + "_MAJOR}", priceText.substring(1, priceText.length() - 3));
				replacements.put("{" + field.getKey() + "_MINOR}", priceText.substring(priceText.length() - 2, priceText.length()));
				break;
			}
		}

		replacements.put("{LOGO}", app.appModel.getAppDetails().getLogo());

		String cover = app.appModel.getAppDetails().getCover();
		if(cover == null)
		{
			cover = "";
		}
		replacements.put("{COVER}", cover);

		replacements.put("{NAME}", app.appModel.getAppDetails().getName());
		return replacements;
	}

	/**
	 * The overlay containers are moved to their buttons' current Y so templates and palettes slide
	 * out next to the button that opened them. Fields must be rebuilt before the preview, because
	 * updatePreview reads the fields and palettes that rebuildFields sets up.
	 */
	@Override
	public void reset()
	{
		LayoutContainerItem container = (LayoutContainerItem)dialog.findItem("templates_container");
		container.setPosition(container.getLeft(), templatesButton.getAbsoluteY());

		container = (LayoutContainerItem)dialog.findItem("palette_container");
		container.setPosition(container.getLeft(), palettesButton.getAbsoluteY());

		if(contentContainer.getScrollMax() != contentContainer.getScrollMin())
		{
			LayoutItem item;
			if((item = dialog.findItem("top_scroll_shade")) != null)
			{
				item.setVisible(true);
			}
			if((item = dialog.findItem("bottom_scroll_shade")) != null)
			{
				item.setVisible(true);
			}

			sendButton.setText("!TXT_CONTINUE");
			contentScrolled = true;
		}

		rebuildFields();
		updatePreview();
		editButtons.setVisible(false);
		super.reset();
	}

	/**
	 * Field geometry is in percent of the preview image, and x, y point to the field's bottom-left
	 * corner on screen, where the editor appears. With a 400 px wide preview at absolute x 20 and
	 * a field x of 25, x is 100 + 20 = 120.
	 */
	protected void openFieldEditor(int fieldIndex)
	{
		fieldAreas[fieldIndex].setState("edited", null);
		int width = flyerPreview.getWidth();
		int height = flyerPreview.getHeight();
		FlyerField field = fields[fieldIndex];
		int x = (int)(field.getX() * width / 100f) + flyerPreview.getAbsoluteX();
		int y = (int)((field.getY() + field.getHeight()) * height / 100f) + flyerPreview.getAbsoluteY();
		switch(field.getType())
		{
		case 0: // image
			app.appModel.trackEvent(getActionPrefix() + getScreenName() + " image tapped", 1);

			// The requested picture size matches the field's pixel box, so the picked image is
			// scaled to fill the area.
			width = (int)(width * field.getWidth() / 100f);
			height = (int)(field.getHeight() * height / 100f);

			// The timestamp suffix gives each pick a new file name in the temp folder.
			String photoFile = (field.getKey() + "_" + System.currentTimeMillis());

			NativeServices.pickImage("image/*", Localizer.get("TXT_PICK_PHOTO"), width, height, new ImageUploadStream(this, photoFile, field, fieldIndex));
			break;
		case 1: // text
			app.appModel.trackEvent(getActionPrefix() + getScreenName() + " text tapped", 1);
			String value = fieldValues.getString(field.getKey());
			textEdit.setValue(value != null ? value : field.getDefaultText());
			// flag 0x1000 is set only while the field still shows its default text
			if(value == null)
			{
				textEdit.setFlags(textEdit.getFlags() | 0x1000);
			}
			else
			{
				textEdit.setFlags(textEdit.getFlags() & ~0x1000);
			}
			textEdit.setMaxLength(field.getMaxLength());
			textEdit.setFocus(true);
			// The editor is pulled left only when it would run past the right edge; the left edge
			// is not clamped.
			if((textEditContainer.getWidth() + x) > layersContainer.getWidth())
			{
				x = layersContainer.getWidth() - textEditContainer.getWidth();
			}
			textEditContainer.setPosition(x, y);
			layersContainer.showLayer("textediton", 250, null);

			if(animationTimer != null)
			{
				animationTimer.cancel();
			}
			animationTimer = new DelayedCallback(new TextEditDone(this, value, field, fieldIndex));
			break;
		case 2: // percent
		case 3: // number
			app.appModel.trackEvent(getActionPrefix() + getScreenName() + " number/percent tapped", 1);
			// The value is turned into a roller index: with min 10, step 10 and a stored 30, the
			// index is (30 - 10) / 10 = 2. The one-element array lets NumberChangeTask read the
			// index the roller ends on.
			int[] selection = new int[] {(fieldValues.getInt(field.getKey(), field.getMin()) - field.getMin()) / field.getStep()};
			// One option per step, both ends included: min 10, max 50, step 10 gives 5 options.
			String[] options = new String[(field.getMax() - field.getMin()) / field.getStep() + 1];
			boolean isPercent = (field.getType() == 2);
			for(int i = 0; i < options.length; i++)
			{
				int optionValue = field.getMin() + field.getStep() * i;
				if(isPercent && optionValue == 100)
				{
					options[i] = Localizer.get("TXT_ADDCOUPON_FREE");
				}
				else
				{
					options[i] = ("" + optionValue);
				}
			}

			showRollerPicker(x, y, 0, options, selection, null, null, new NumberChangeTask(this, selection, field, fieldIndex));
			break;
		case 4: // price
			app.appModel.trackEvent(getActionPrefix() + getScreenName() + " price tapped", 1);
			// PriceChangeTask gets both the holder that the picker fills and the starting price.
			long price = fieldValues.getLong(field.getKey(), (field.getKey().equals(priceKey) ? minPrice : field.getMin()) * priceStep);

			long[] pickedPrice = new long[] {price};
			showPricePicker(pickedPrice, x, y, new PriceChangeTask(this, pickedPrice, price, field, fieldIndex));
			break;
		}
	}

	/**
	 * Fills the rollers container with one or two rollers, measures it, anchors it to x, y by the
	 * flags and then clamps it inside layersContainer. For example, flags 2 with x 300 and a 200
	 * px wide container give x 200; when the layer is 350 px wide, 200 + 200 > 350 moves it to
	 * 150. Selections are passed as one-element arrays so RollerScrollDone can hand the final
	 * positions back before running onClosed.
	 */
	protected void showRollerPicker(int x, int y, int flags, String[] firstOptions, int[] firstSelection, String[] secondOptions, int[] secondSelection, final Runnable onClosed)
	{
		// flag 0x10 picks the wide roller; 2/1 and 8/4 anchor the picker at the center/far edge horizontally and vertically
		rollers.clear();
		LayoutRollerItem firstRoller = (LayoutRollerItem)rollers.addFromTemplate((flags & 0x10) == 0 ? "roller" : "roller_wide", "roller");
		firstRoller.setOptions(firstOptions);
		firstRoller.select(firstSelection[0], false);

		LayoutRollerItem secondRoller = secondOptions != null ? (LayoutRollerItem)rollers.addFromTemplate((flags & 0x10) == 0 ? "roller" : "roller_wide", "roller") : null;
		if(secondOptions != null)
		{
			secondRoller.setOptions(secondOptions);
			secondRoller.select(secondSelection[0], false);
		}

		// Measuring first is needed because the anchor and clamp steps use the container size with
		// the new rollers in it.
		rollersContainer.measure();

		if((flags & 2) != 0)
		{
			x -= rollersContainer.getWidth() / 2;
		}
		else if((flags & 1) != 0)
		{
			x -= rollersContainer.getWidth();
		}

		if((flags & 8) != 0)
		{
			y -= rollersContainer.getHeight() / 2;
		}
		else if((flags & 4) != 0)
		{
			y -= rollersContainer.getHeight();
		}

		if(x < 0)
		{
			x = 0;
		}
		else if((x + rollersContainer.getWidth()) > layersContainer.getWidth())
		{
			x = layersContainer.getWidth() - rollersContainer.getWidth();
		}

		if(y < 0)
		{
			y = 0;
		}
		else if((y + rollersContainer.getHeight()) > layersContainer.getHeight())
		{
			y = layersContainer.getHeight() - rollersContainer.getHeight();
		}

		rollersContainer.setPosition(x, y);
		layersContainer.showLayer("rollerson", 250, null);

		if(animationTimer != null)
		{
			animationTimer.cancel();
		}
		animationTimer = new DelayedCallback(new RollerScrollDone(this, firstRoller, secondRoller, firstSelection, secondSelection, onClosed));
	}

	/**
	 * On a layout load error this logs and returns with dialog null, so showDialog must not be
	 * called after that. The temp folder path combines storage folder 11 with the flyer id, so an
	 * existing flyer reuses its own folder.
	 */
	protected void openDialog(String title, Flyer flyer, ItemHandler dialogListener)
	{
		dialogCallback =  dialogListener;
		editedFlyer =  flyer;

		try
		{
			dialog = LayoutItem.load("dialog", layoutPath);
		}
		catch(Exception exc)
		{
			Logger.instance().logWithTag("APP", "Error creating dialog");
			Logger.instance().logException(exc);
			return;
		}

		flyerId = (flyer != null ? flyer.getId() : app.appModel.generateId());
		tempFolder = fileStorage.getFolderPath(11) + flyerId + "/";
		createTempFolder();

		((LayoutTextItem)(dialog.findItem("title"))).setText(title);

		LayoutImageItem image = (LayoutImageItem)dialog.findItem("flyer_size");
		image.setImage(getEmptyPicName());

		image = (LayoutImageItem)dialog.findItem("preview_size");
		image.setImage(getEmptyPicName());

		flyerPreview = (LayoutImageItem)dialog.findItem("flyer_preview");
		editButtons = (LayoutContainerItem)dialog.findItem("edit_buttons");

		layersContainer = (LayoutContainerItem)dialog.findItem("layers_container");
		rollersContainer = (LayoutContainerItem)dialog.findItem("rollers_container");
		textEditContainer = (LayoutContainerItem)dialog.findItem("textedit_container");
		priceEditContainer = (LayoutContainerItem)dialog.findItem("priceedit_container");
		sendButton = (LayoutButtonItem)dialog.findItem("send");
		contentContainer = (LayoutContainerItem)dialog.findItem("content");
		contentContainer.setScrollListener(new SendButtonStateListener(this));

		facebookButton = (LayoutButtonItem)dialog.findItem("fb_but");
		if(facebookButton != null)
		{
			facebookButton.setChecked(AppConfig.getBoolean("FLYER_FB_POST", true));
		}

		flyerDetails = (LayoutTextEditItem)dialog.findItem("flyer_details");

		templatesButton = (LayoutButtonItem)dialog.findItem("templates_but");
		palettesButton = (LayoutButtonItem)dialog.findItem("palettes_but");
		previewButton = (LayoutButtonItem)dialog.findItem("preview_but");

		templatesList = (LayoutListExItem)dialog.findItem("templates_list");
		// The adapters get this editor, and the palette list is filled here before rebuildFields
		// filters it per template.
		templatesList.setAdapter(new TemplateRollerModel(this));

		palettes = new Vector();
		for(Enumeration values = app.appModel.getTemplatePalette().elements(); values.hasMoreElements(); )
		{
			palettes.addElement(values.nextElement());
		}

		palettesList = (LayoutListExItem)dialog.findItem("palettes_list");
		palettesList.setAdapter(new ColorRollerModel(this));

		textEdit = (LayoutTextEditItem)dialog.findItem("textedit");
		priceMajor = (LayoutTextEditItem)dialog.findItem("pricemajor");
		priceMinor = (LayoutTextEditItem)dialog.findItem("priceminor");
		rollers = (LayoutContainerItem)dialog.findItem("rollers");
		morePicsList = (LayoutListExItem)dialog.findItem("more_pics_list");

		if(morePicsList != null)
		{
			// The picture list is copied, so delete and reorder edits on morePics leave the
			// flyer's own list untouched until it is saved.
			morePics = (flyer == null || flyer.getPictures() == null ?
				new JsonArray() : (JsonArray)flyer.getPictures().copy());
			morePicsList.setAdapter(new PicRollerModel(this));
		}

		flyerNotif = (LayoutTextEditItem)dialog.findItem("flyer_notif");
		priceButton = (LayoutButtonItem)dialog.findItem("price_but");

		minPrice = app.appModel.getAppDetails().getMinPrice();
		maxPrice = app.appModel.getAppDetails().getMaxPrice();
		priceStep = app.appModel.getAppDetails().getPriceStep();

		// The string tables are built once per dialog from the app's price settings; minorOptions
		// has maxPrice - minPrice + 1 entries, so 5 to 9 gives five.
		majorOptions = new String[priceStep];
		for(int i = 0; i < majorOptions.length; i++)
		{
			majorOptions[i] = ("" + i);
		}

		minorOptions = new String[maxPrice - minPrice + 1];
		for(int i = 0; i < minorOptions.length; i++)
		{
			minorOptions[i] = ("" + (minPrice + i));
		}

		if(flyer != null)
		{
			fieldValues = flyer.getFieldValues();
			originalDetails = flyer.getDetails();
		}
		else
		{
			fieldValues = new JsonObject();
			originalDetails = null;
		}

		if(priceButton != null)
		{
			priceButton.setText(app.formatPrice(fieldValues.getLong(priceKey, minPrice * priceStep)));
		}

		if(flyerNotif != null)
		{
			String customNotif = fieldValues.getString(customNotifKey);
			if(customNotif != null)
			{
				flyerNotif.setValue(customNotif);
			}
		}

		templateIndex = 0;
		paletteIndex = 0;
		// Template info is read as "TEMPLATE|id|paletteIndex"; an id no longer present in the
		// flagged templates falls back to the first template with all field values cleared,
		// because the old keys may not match.
		if(flyer != null)
		{
			String[] templateAttributes = StringUtil.split(flyer.getTemplateInfo(), '|');
			if(templateAttributes.length > 0 && templateAttributes[0].equals(templateKey))
			{
				templateIndex = -1;
				for(int i = 0; i < templates.length; i++)
				{
					if(templates[i].getId().equals(templateAttributes[1]))
					{
						templateIndex = i;
						break;
					}
				}

				if(templateIndex == -1)
				{
					fieldValues.clear();
					templateIndex = 0;
				}

				// The palette index is taken as stored; rebuildFields resets it to 0 when it is
				// past the filtered palette list.
				paletteIndex = Integer.parseInt(templateAttributes[2]);
			}
			flyerDetails.setValue(flyer.getDetails());
		}

		// Taken after any clearing above, so a flyer whose template vanished starts out with the
		// cleared values as its baseline.
		initialState = (templates[templateIndex].getId() + "|" + paletteIndex + "|" + fieldValues.serialize());
		dialog.setInputHandler(this);
	}

	/**
	 * The flyer counts as new exactly when openDialog received no flyer, and the current morePics
	 * list is always sent with it.
	 */
	protected void saveFlyer(final String flyerId, final String notifTitle, final String title, final byte[] picture, JsonObject values, final String theme, final Hashtable pendingImages, final String details, final boolean fbPost, final ResultCallback callback)
	{
		app.appModel.addOrUpdateFlyer(flyerId, editedFlyer == null, 0, notifTitle, title, picture, values, theme, morePics, pendingImages, details, fbPost, 0, 0, 0, null, null, null, callback);
	}

	/**
	 * Splits the minor-unit price into major and minor parts: with priceStep 100, 1250 becomes 12
	 * and 50. Only the major part is clamped to minPrice to maxPrice. The minor field allows
	 * digits(priceStep) - 1 characters, so 2 for a step of 100, and is shown zero-padded to that
	 * width. PriceInputCallback gets the same holder array to write the result into.
	 */
	protected void showPricePicker(long[] value, int x, int y, Runnable onClosed)
	{
		int major = (int)(value[0] / priceStep);
		int minor = (int)(value[0] % priceStep);
		if(major < minPrice)
		{
			major = minPrice;
		}
		else if(major > maxPrice)
		{
			major = maxPrice;
		}

		priceMajor.setValue("" + major);
		priceMinor.setValue(StringUtil.formatNumber("" + minor, "0" + (("" + priceStep).length() - 1)));
		priceMajor.setMaxLength(("" + maxPrice).length());
		priceMinor.setMaxLength(("" + priceStep).length() - 1);
		priceMajor.setFocus(true);
		
		if((priceEditContainer.getWidth() + x) > layersContainer.getWidth())
		{
			x = layersContainer.getWidth() - priceEditContainer.getWidth();
		}
		priceEditContainer.setPosition(x, y);
		layersContainer.showLayer("priceediton", 250, null);

		if(animationTimer != null)
		{
			animationTimer.cancel();
		}
		animationTimer = new DelayedCallback(new PriceInputCallback(this, value, onClosed));
	}

	/**
	 * Type 2 carries named button commands, type 4 the list selection changes and type 3 the
	 * roller moves and notification text edits; anything not handled goes to the superclass.
	 */
	@Override
	public boolean onCommand(String command, int type)
	{
		switch(type)
		{
		case 2:
			if(command.equals("templates") || command.equals("palettes"))
			{
				app.appModel.trackEvent(getActionPrefix() + getScreenName() + " " + command + " tapped", 1);
				// The OnSaveDone action is parked so that a list selection or close_layers can
				// finish the overlay through schedule(0).
				layersContainer.showLayer(command.equals("templates") ? "templateson" : "paletteon", 250, null);

				if(animationTimer != null)
				{
					animationTimer.cancel();
				}
				animationTimer = new DelayedCallback(new OnSaveDone(this));
				return true;
			}
			else if(command.equals("preview"))
			{
				app.appModel.trackEvent(getActionPrefix() + getScreenName() + " preview tapped", 1);
				editButtons.setVisible(previewButton.isChecked());
				editButtons.refresh();
				return true;
			}
			else if(command.equals("buy_flyer"))
			{
				app.showNote("!TXT_ADDCOUPON_BUY_NOTE", true);
				return true;
			}
			else if(command.equals("textedit"))
			{
				// These commands finish the open editor at once by firing its parked close action.
				animationTimer.schedule(0);
				return true;
			}
			else if(command.equals("pricemajor"))
			{
				priceMinor.setFocus(true);
				return true;
			}
			else if(command.equals("priceminor"))
			{
				animationTimer.schedule(0);
				return true;
			}
			else if(command.equals("close_layers"))
			{
				animationTimer.schedule(0);
				return true;
			}
			else if(command.equals("clear_flyer_notif"))
			{
				// Going back to the template's own text also drops the custom entry, so later
				// preview updates keep the notification in sync again.
				flyerNotif.setValue(defaultNotif);
				fieldValues.remove(customNotifKey);
				return true;
			}
			else if(command.equals("item_price"))
			{
				app.appModel.trackEvent(getActionPrefix() + getScreenName() + " price but tapped", 1);
				long value = fieldValues.getLong(priceKey, minPrice * priceStep);
				long[] pickedPrice = new long[] {value};
				showPricePicker(pickedPrice, priceButton.getAbsoluteX(), priceButton.getAbsoluteY() + priceButton.getHeight(), new PriceChangedTask(this, pickedPrice, value));
				return true;
			}
			else if(command.equals("add_pic"))
			{
				app.appModel.trackEvent(getActionPrefix() + getScreenName() + " more pics tapped", 1);

				// The picker is asked for a picture the size of the preview; PicTempStream gets
				// the file name to store under.
				morePicsList.bringIntoView();
				int width = flyerPreview.getWidth();
				int height = flyerPreview.getHeight();

				String picFile = ("PIC_" + System.currentTimeMillis());

				NativeServices.pickImage("image/*", Localizer.get("TXT_PICK_PHOTO"), width, height, new PicTempStream(this, picFile));
				return true;
			}
			else if(command.equals("del_pic"))
			{
				app.appModel.trackEvent(getActionPrefix() + getScreenName() + " pic deleted", 1);
				morePicsList.bringIntoView();
				int index = morePicsList.getSelectedIndex();
				if(index >= 0)
				{
					String picFile = ((JsonString)morePics.get(index)).getValue();
					modified = true;
					morePics.remove(index);
					morePicsList.removeItem(index, 250, null);
					// Remote pictures have no local copy, so only local names are deleted from the
					// temp folder, and a failed delete is ignored.
					if(!(picFile.toUpperCase().startsWith("HTTP")))
					{
						try
						{
							fileStorage.deleteFile(tempFolder + picFile);
						}
						catch(IOException ex)
						{
						}
					}
				}
				return true;
			}
			else if(command.equals("move_left"))
			{
				app.appModel.trackEvent(getActionPrefix() + getScreenName() + " pic moved left", 1);
				morePicsList.bringIntoView();
				int index = morePicsList.getSelectedIndex();
				if(index >= 0)
				{
					String picFile = ((JsonString)morePics.get(index)).getValue();
					modified = true;
					morePics.remove(index);
					// The selected picture swaps with its neighbour; both rows are refreshed and
					// the list scrolls only if one of them is out of view.
					morePics.insert(index - 1, picFile);
					morePicsList.refreshItem(index);
					morePicsList.refreshItem(index - 1);

					if(!morePicsList.isItemVisible(index))
					{
						morePicsList.scrollToItem(index);
					}
					else if(!morePicsList.isItemVisible(index - 1))
					{
						morePicsList.scrollToItem(index - 1);
					}
				}
				return true;
			}
			else if(command.equals("move_right"))
			{
				app.appModel.trackEvent(getActionPrefix() + getScreenName() + " pic moved right", 1);
				morePicsList.bringIntoView();
				int index = morePicsList.getSelectedIndex();
				if(index >= 0)
				{
					String picFile = ((JsonString)morePics.get(index)).getValue();
					modified = true;
					morePics.remove(index);
					morePics.insert(index + 1, picFile);
					morePicsList.refreshItem(index);
					morePicsList.refreshItem(index + 1);

					if(!morePicsList.isItemVisible(index))
					{
						morePicsList.scrollToItem(index);
					}
					else if(!morePicsList.isItemVisible(index + 1))
					{
						morePicsList.scrollToItem(index + 1);
					}
				}
				return true;
			}
			else if(command.equals("cancel"))
			{
				// A non-null layer state means an overlay is open, so cancel closes the overlay
				// first and never the dialog.
				if(layersContainer.getState() != null)
				{
					if(animationTimer != null)
					{
						animationTimer.schedule(0);
					}

					layersContainer.showLayer(null, 250, null);
				}
				else if(!hasUnsavedChanges() || System.currentTimeMillis() <= lastCancelPromptTime + 5000)
				{
					app.appModel.trackEvent(getActionPrefix() + getScreenName() + " canceled", 1);
					app.fadeOutNote();
					releaseDialog();
					app.dismissDialog(true);
					dialogCallback.onAction(1, null);
				}
				else
				{
					app.showNote("!TXT_ADDCOUPON_CANCEL_NOTE", false);
					lastCancelPromptTime = System.currentTimeMillis();
				}
				return true;
			}
			else if(command.equals("send"))
			{
				if(contentScrolled)
				{
					// Pages down by one viewport height, clamped to the maximum scroll: at scrollY
					// 300 with a height of 500 and a maximum of 600, the new Y is 600.
					int newY = contentContainer.getScrollY() + contentContainer.getHeight();
					if(newY > contentContainer.getScrollMax())
					{
						newY = contentContainer.getScrollMax();
					}

					contentContainer.scrollTo(contentContainer.getScrollX(), newY, 500);
					return true;
				}

				if(!validateRequiredFields())
				{
					return true;
				}

				// only account type 3 posts the flyer from here; otherwise the caller gets it back
				if(app.appModel.getAppDetails().getAccountType() == 3)
				{
					app.appModel.trackEvent(getActionPrefix() + getScreenName() + " send tapped", 1);
					// FlyerPostTask runs directly only when checkSubscriptionReminder returns
					// false; otherwise it is handed to the reminder.
					if(!app.checkSubscriptionReminder(new FlyerPostTask(this))) new FlyerPostTask(this).run();
				}
				else
				{
					releaseDialog();
					app.dismissDialog(true);
					dialogCallback.onAction(0, null);
				}

				return true;
			}
			else if(command.startsWith("edit"))
			{
				// The suffix is the field index set by rebuildFields, so "edit3" opens fields[3].
				openFieldEditor(Integer.parseInt(command.substring(4)));
				return true;
			}
			break;
		case 4:
			if(command.equals("templates_list"))
			{
				int selected = templatesList.getSelectedIndex();
				if(selected != templateIndex)
				{
					app.appModel.trackEvent(getActionPrefix() + getScreenName() + " templates changed", 1);
					int lastSel = templateIndex;
					// Temp files are deleted while fields and fieldValues still describe the old
					// template, because deleteTempFiles reads both; the folder is recreated for
					// the new template's images.
					deleteTempFiles();
					createTempFolder();

					templateIndex = selected;
					paletteIndex = 0;
					rebuildFields();
					// Values are cleared after rebuilding, so the new template starts with its
					// defaults, and the parked close action then runs at once.
					fieldValues.clear();

					templatesList.refreshItem(lastSel);	
					templatesList.refreshItem(templateIndex);
					editButtons.setVisible(false);
					animationTimer.schedule(0);
				}
				else
				{
					// Tapping the current entry only closes the overlay and checks both buttons
					// again.
					layersContainer.showLayer(null, 250, null);
					templatesButton.setChecked(true);
					palettesButton.setChecked(true);
				}
				return true;
			}
			else if(command.equals("palettes_list"))
			{
				int selected = palettesList.getSelectedIndex();
				if(selected != paletteIndex)
				{
					app.appModel.trackEvent(getActionPrefix() + getScreenName() + " palettes changed", 1);
					int lastSel = paletteIndex;
					paletteIndex = selected;
					palettesList.refreshItem(lastSel);
					palettesList.refreshItem(paletteIndex);
					updateColorScheme();
					editButtons.setVisible(false);
					animationTimer.schedule(0);
				}
				else
				{
					layersContainer.showLayer(null, 250, null);
					templatesButton.setChecked(true);
					palettesButton.setChecked(true);
				}
				return true;
			}
			break;
		case 3:
			if(command.equals("roller"))
			{
				// Each roller movement pushes the parked close action defaultDelayMs ahead, so the
				// picker closes a few seconds after the user stops scrolling.
				animationTimer.schedule(defaultDelayMs);
				return true;
			}
			else if(command.equals("flyer_notif"))
			{
				String notif = flyerNotif.getValue();
				// The text is stored as a custom notification only when it is non-empty and
				// differs from the template's default; otherwise the custom entry is removed.
				if(notif == null || notif.length() <= 0 || notif.equals(defaultNotif))
				{
					fieldValues.remove(customNotifKey);
				}
				else
				{
					fieldValues.put(customNotifKey, notif);
				}
				return true;
			}
			break;
		}
		return super.onCommand(command, type);
	}

	protected abstract String getScreenName();

	/**
	 * Temp files are removed before the references are dropped, since deletion needs tempFolder,
	 * fields and fieldValues. Those three stay set, while every view reference is cleared so the
	 * released layout is not kept alive by this editor.
	 */
	protected void releaseDialog()
	{
		Logger.instance().log("Releasing flyer dialog");
		deleteTempFiles();

		dialog = null;
		layersContainer = null;
		rollersContainer = null;
		textEditContainer = null;
		priceEditContainer = null;
		fieldAreas = null;
		fieldButtons = null;
		morePicsList = null;
		flyerNotif = null;
		priceButton = null;
		textEdit = null;
		priceMajor = null;
		priceMinor = null;

		templatesButton = null;
		palettesButton = null;
		previewButton = null;

		templatesList = null;
		palettesList = null;
		rollers = null;
		flyerPreview = null;
		editButtons = null;
		sendButton = null;
		contentContainer = null;

		previewBytes = null;
		facebookButton = null;
	}

	/**
	 * Every required field with an area and no stored value gets its "blink" item made opaque and
	 * animated. All of them share one fade that starts 500 ms later and lasts blinkDelayMs. On
	 * failure the edit overlay is shown and scrolled into view so the marked fields can be seen.
	 */
	protected boolean validateRequiredFields()
	{
		boolean valid = true;
		FadeAnimation blink = new FadeAnimation(System.currentTimeMillis() + 500, blinkDelayMs, 0, new PulseInterpolator(this));
		for(int i = 0; i < fields.length; i++)
		{
			FlyerField field = fields[i];
			if(fieldAreas[i] != null && !field.isOptional() && fieldValues.get(field.getKey()) == null)
			{
				LayoutItem item = fieldAreas[i].findItem("blink");
				item.setAlpha(255);
				item.setAnimation(blink);
				valid = false;
			}
		}

		if(!valid)
		{
			previewButton.setChecked(true);
			editButtons.setVisible(true);
			editButtons.refresh();
			editButtons.bringIntoView();
		}

		return valid;
	}

	/**
	 * Three checks: picture list edits, the details text and the template, palette and values
	 * snapshot. The "" + prefix makes a null value and a null original both read "null", so they
	 * match without a null dereference.
	 */
	protected boolean hasUnsavedChanges()
	{
		return modified
			|| !(""+flyerDetails.getValue()).equals(""+originalDetails)
			|| !((templates[templateIndex].getId() + "|" + paletteIndex + "|" + fieldValues.serialize()).equals(initialState));
	}

	protected String getEmptyPicName()
	{
		return "empty_pic";
	}

	protected String getActionPrefix()
	{
		return (editedFlyer != null ? "modify " : "add ");
	}

	/**
	 * Nothing is shown unless the app first dismisses its other dialogs. The screen underneath is
	 * disabled, and the dialog starts at alpha 0 and fades to 255 over 250 ms.
	 */
	public boolean showDialog()
	{
		boolean result = false;
		if(app.dismissDialogs())
		{
			app.dialogLayout = dialog;
			app.dialogListener = dialogCallback;
			app.appModel.trackEvent(getActionPrefix() + getScreenName() + " opened", 1);
			GestureDisplay.instance().getCurrentScreen().setEnabled(false);
			GestureDisplay.instance().showScreen(dialog.getRoot(), true);
			dialog.setAlpha(0);
			GestureDisplay.instance().getCurrentScreen().fadeTo("dialog", 255, 250);
			result = true;
		}
		return result;
	}

	/**
	 * Creates a tappable area for each template field with positive width and height, sized from
	 * percent to preview pixels. A 400 x 600 preview with a field at 10, 20 sized 50 x 25 gives
	 * the rect 40, 120, 200, 150. Fields without a size keep a null area, which later loops check
	 * for.
	 */
	protected void rebuildFields()
	{
		int width = flyerPreview.getWidth();
		int height = flyerPreview.getHeight();

		editButtons.clear();
		FlyerTemplate template = templates[templateIndex];

		fields = new FlyerField[template.getFieldCount()];
		fieldAreas = new LayoutContainerItem[template.getFieldCount()];
		fieldButtons = new LayoutButtonItem[template.getFieldCount()];

		for(int i = 0; i < fields.length; i++)
		{
			fields[i] = template.getField(i);
			FlyerField field = fields[i];

			if(!(field.getWidth() > 0 && field.getHeight() > 0))
			{
				continue;
			}

			fieldAreas[i] = (LayoutContainerItem)editButtons.addFromTemplate((field.getType() == 0 ? "edit_area_image" : "edit_area"), field.getKey());
			fieldButtons[i] = (LayoutButtonItem)fieldAreas[i].findItem("button");
			fieldButtons[i].setCommand("edit" + i);

			LayoutRect rect = LayoutRect.of((int)(field.getX() * width / 100f),
				(int)(field.getY() * height / 100f),
				(int)(field.getWidth() * width / 100f),
				(int)(field.getHeight() * height / 100f));

			fieldAreas[i].setBounds(rect, 0);
		}

		// Palettes are deduplicated by the colors this template uses: each key concatenates only
		// those color values, with a '|' after every template color key so positions line up. Two
		// palettes that differ only in unused colors give the same key, and just the first is
		// kept.
		palettes = new Vector();
		Hashtable paletteKeys = new Hashtable();
		for(Enumeration values = app.appModel.getTemplatePalette().elements(); values.hasMoreElements(); )
		{
			JsonObject newPalette = (JsonObject)values.nextElement();
			StringBuilder keyBuilder = new StringBuilder();
			for(Enumeration keys = template.getColors().keys(); keys.hasMoreElements(); )
			{
				String colorKey = (String)keys.nextElement();
				if(template.hasColor(colorKey))
				{
					keyBuilder.append(newPalette.get(colorKey));
				}
				keyBuilder.append('|');
			}
			String keyStr = keyBuilder.toString();
			if(!paletteKeys.containsKey(keyStr))
			{
				paletteKeys.put(keyStr, newPalette);
				palettes.addElement(newPalette);
			}
		}

		// Needed because the filtered list can be shorter than before, such as after a template
		// change or a restored index.
		if(paletteIndex >= palettes.size())
		{
			paletteIndex = 0;
		}

		palettesList.reload();
		updateColorScheme();
	}

	/**
	 * Fills the template HTML with the field values and the palette colors and renders it at
	 * preview size. It then rebuilds the plain-text notification and title from the unescaped
	 * replacements. The base URL points at the temp folder, so pictures picked into it can be
	 * loaded by the rendered page.
	 */
	protected void updatePreview()
	{
		String html = templates[templateIndex].getHtml();

		Hashtable replacements = buildReplacements(true);
		JsonObject paletteValues = (JsonObject)palettes.elementAt(paletteIndex);

		for(Enumeration keys = paletteValues.keys(); keys.hasMoreElements(); )
		{
			String colorKey = keys.nextElement().toString();
			if(colorKey.startsWith("COLOR"))
			{
				String colorValue = paletteValues.getString(colorKey);
				// Each palette color gives "#RRGGBB" plus decimal channels for rgba-style use:
				// C08040 yields _R 192, _G 128 and _B 64.
				replacements.put("{" + colorKey + "}", ("#" + colorValue));

				int r = Integer.parseInt(colorValue.substring(0, 2), 16);
				int g = Integer.parseInt(colorValue.substring(2, 4), 16);
				int b = Integer.parseInt(colorValue.substring(4, 6), 16);

				replacements.put("{" + colorKey + "_R}", ("" + r));
				replacements.put("{" + colorKey + "_G}", ("" + g));
				replacements.put("{" + colorKey + "_B}", ("" + b));
			}
		}

		html = StringUtil.replaceAll(html, replacements);

		app.showWaitDialog(null);

		NativeServices.renderHtml(html, (fileUrlPrefix + tempFolder), flyerPreview.getWidth(), flyerPreview.getHeight(), new HtmlRenderCallback(this));

		replacements = buildReplacements(false);

		defaultNotif = templates[templateIndex].getNotifTemplate();
		if(defaultNotif != null)
		{
			defaultNotif = StringUtil.replaceAll(defaultNotif, replacements);
		}
		else
		{
			defaultNotif = Localizer.get("TXT_EMPTY_TITLE_NOTIF");
		}

		flyerTitle = templates[templateIndex].getTitleTemplate();
		// The title comes from the template pattern first, then a stored TITLE value, then the
		// localized empty title.
		if(flyerTitle != null)
		{
			flyerTitle = StringUtil.replaceAll(flyerTitle, replacements);
		}
		else if(fieldValues.has("TITLE"))
		{
			flyerTitle = fieldValues.getString("TITLE");
		}
		else
		{
			flyerTitle = Localizer.get("TXT_FLYER_EMPTY_TITLE");
		}

		// The notification field follows the template default only while no custom text is stored,
		// so user edits survive a preview refresh.
		if(flyerNotif != null && !fieldValues.has(customNotifKey))
		{
			flyerNotif.setValue(defaultNotif);
		}
	}

	/**
	 * Deletes only image field files with local names, since names starting with "HTTP" in any
	 * case are remote. The trailing slash is cut off before the folder itself is removed. Each
	 * failure is logged and does not stop the remaining deletes.
	 */
	protected void deleteTempFiles()
	{
		if(tempFolder != null && fields != null)
		{
			for(int i = 0; i < fields.length; i++)
			{
				if(fields[i].getType() == 0)
				{
					String file = fieldValues.getString(fields[i].getKey());
					if(file != null && !file.toUpperCase().startsWith("HTTP"))
					{
						try
						{
							fileStorage.deleteFile(tempFolder + file);
						}
						catch(IOException exc)
						{
							Logger.instance().log("Error removing file " + tempFolder + file);
						}
					}
				}
			}

			try
			{
				fileStorage.deleteFolder(tempFolder.substring(0, tempFolder.length() - 1));
			}
			catch(IOException exc)
			{
				Logger.instance().log("Error removing folder " + tempFolder);
			}
		}
	}

	/**
	 * Shared platform storage used for the temp folder and the picture files.
	 */
	FileStorage fileStorage = PlatformFileStorage.getInstance();
	/**
	 * Time of the last unsaved-changes warning; the minimum value means no warning has been shown
	 * yet.
	 */
	long lastCancelPromptTime = Long.MIN_VALUE;
	/**
	 * Chosen by the constructor's flag; templateIndex indexes this array.
	 */
	FlyerTemplate[] templates;
	/**
	 * Per-template filtered palette list; paletteIndex indexes it and palettesList reads from it.
	 */
	Vector palettes;
}
