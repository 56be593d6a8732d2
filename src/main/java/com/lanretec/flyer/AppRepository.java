/*
 * Keeps the client's cached state for the app's flyers, purchases, chat rooms, customers and
 * templates, and turns each user action into a server request built from one shared base request.
 * Startup goes through init, which restores values from AppConfig, rebuilds the in-memory tables
 * and creates the poll timers. When an app id is known, init then loads the cached JSON settings
 * and issues the first sign-in or authentication and refresh requests. Each reply goes to a
 * handler object that is handed this repository. Cached lists are saved as JSON strings under
 * setting keys such as FLYERS or PUBLIC_ROOM. Chat messages are merged into bounded local rooms by
 * syncMessages, and analytics hits go out through the same client.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.FileStorage;
import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.Platform;
import com.lanretec.framework.os.impl.StorageHolder;
import com.lanretec.framework.ui.impl.UIManagerHolder;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.ConstantPool;
import com.lanretec.framework.util.HashAccumulator;
import com.lanretec.framework.util.HexCodec;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.JsonParser;
import com.lanretec.framework.util.JsonValue;
import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.resource.Localizer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The mode flags are static and read from AppConfig once, so every instance and the static
 * buildBaseRequest see the same admin, screenshot and test settings. Most per-instance tables are
 * recreated whenever init runs, which happens on construction and on logout.
 */
public class AppRepository
{
	ApiClient api;
	/**
	 * adminMode selects the admin or the customer path almost everywhere: the id sent in requests,
	 * sign-in versus customer authentication, the purchase filters, and the analytics category and
	 * page path.
	 */
	static boolean adminMode = AppConfig.getString("APP_TYPE", null).equals("admin");
	/**
	 * When set, is_test goes out as true, and analytics categories and page paths get a "Test_"
	 * prefix.
	 */
	private static boolean statisticsTest = AppConfig.getBoolean("STATISTICS_IS_TEST", false);
	/**
	 * Screenshot mode adds is_screenshot to requests, shows demoMessages in place of the public
	 * room, loads the page feed instead of the feed in refreshAll, and suppresses every analytics
	 * hit.
	 */
	private static boolean screenshotMode = AppConfig.getBoolean("SCREENSHOT_MODE_EX", false);
	/**
	 * When an edit queue id is configured, the icon and display name come from appDetails, as in
	 * admin mode, and sendEvent posts to that queue.
	 */
	private static String editQueueId = AppConfig.getString("EDIT_QUEUE_ID", null);
	static boolean marketingMode = false;
	/**
	 * Set by enterReviewMode, which rebuilds baseRequest so that is_review_mode is included from
	 * then on.
	 */
	private static boolean reviewMode = false;

	// Demo messages shown in screenshot mode:
	private static String demoMessages = "[{\"cust_id\":\"DEMO2\",\"message_id\":\"3\",\"screenshot_time\":3,\"message\":\"!TXT_DEMO_MSG_4\"},{\"cust_id\":\"DEMO1\",\"message_id\":\"2\",\"screenshot_time\":7,\"message\":\"!TXT_DEMO_MSG_3\"},{\"message_id\":\"1\",\"screenshot_time\":10,\"message\":\"!TXT_DEMO_MSG_2\"},{\"cust_id\":\"DEMO1\",\"message_id\":\"0\",\"screenshot_time\":15,\"message\":\"!TXT_DEMO_MSG_1\"}]";

	AppDetails appDetails;
	boolean rtl, appEdited;
	/**
	 * flyers keeps the order of the source list, and flyerMap indexes the same Flyer objects by id
	 * for getFlyerById.
	 */
	Vector flyers;
	Hashtable flyerMap;
	Vector otherPages;
	/**
	 * Template of the fields every request carries. Most callers copy it before adding fields, but
	 * some requests send it unchanged, so it must never be modified in place; resetRequest
	 * replaces it.
	 */
	JsonObject baseRequest;
	
	Vector pages, purchasesCache;
	Vector allPurchases, unusedPurchases, usedPurchases;
	/**
	 * Every Purchase built by loadPurchases, keyed by id. Only init clears it, so it spans all
	 * three purchase lists, and syncMessages reads purchase statuses from it.
	 */
	Hashtable purchaseMap;
	
	String adminId, email, userName, userPic;
	private String accessToken;

	String custId, appId;
	private String gaClientId;
	JsonObject profile;
	/**
	 * inboxThreads holds one ChatMessage per thread in server order, and inboxThreadMap holds the
	 * same objects by thread id; mergeMessages rebuilds both together.
	 */
	private Vector inboxThreads;
	private Hashtable inboxThreadMap;
	/**
	 * The rooms hold raw message JSON in archive order, capped at 100 entries after each sync. The
	 * maps key ChatMessage wrappers by message id, and syncMessages uses them to tell new messages
	 * from known ones.
	 */
	JsonArray publicRoom;
	Hashtable publicRoomMap;
	JsonArray privateRoom;
	Hashtable privateRoomMap;
	/**
	 * Messages sent from this device, by id. syncMessages never drops an archived message listed
	 * here, even when a fetch does not contain it.
	 */
	Hashtable sentMessages;
	/**
	 * Map image URLs keyed by the "longitude,latitude" text that getMapUrl builds.
	 */
	Hashtable mapUrls;
	/**
	 * ChatMessages inserted by syncMessages and not yet delivered. It is emptied when they are
	 * passed to onNewMessages and whenever a room is loaded.
	 */
	Vector newMessages;
	/**
	 * Poll timers for the inbox, the public room and the private room. pollInterval is their delay
	 * in milliseconds: 300000, or 30000 in fast mode.
	 */
	DelayedCallback threadTimer, publicTimer, privateTimer;
	/**
	 * The room whose messages privateRoom currently holds. loadPublicThreads sets it to null, so
	 * the next private load always reloads from cache.
	 */
	String privateRoomId;
	ThreadListener threadListener;
	/** The notification setting of the room last asked for or set (NotifSettingsHandler) */
	boolean roomNotifEnabled = true;
	/**
	 * Receivers of sync notifications. The clearPublicThreads and clearPrivateThreads methods set
	 * them to null and stop the matching timer.
	 */
	MessageStore publicStore, privateStore;
	JsonObject openedFlyers, likedFlyers;
	private Vector refreshListeners;
	/**
	 * Customer JSON by cust id. An entry counts as current only when its "ts" equals
	 * customersStamp. init sets the stamp to the current time, so entries restored from the
	 * CUSTOMERS setting are refetched but still shown in the meantime.
	 */
	JsonObject customers;
	long customersStamp;
	
	int pollInterval = 300000;
	boolean initialized;
	private DelayedCallback clearTimer;
	private boolean sessionStarted;
	/**
	 * countryIndices maps an upper-case country code to an Integer index, which getCountryIndex
	 * reads.
	 */
	String[] countries;
	Hashtable countryIndices;
	private Vector flyerTemplates;
	JsonArray templatePalette;
	Flyer promoteFlyer;
	/**
	 * For each caller callback, the CallbackWrapper objects that wrapCallback made for it, one per
	 * request issued with it.
	 */
	Hashtable callbackWrappers;
	/**
	 * Chat messages tied to a purchase whose status is not 3. Every syncMessages call rebuilds it.
	 */
	Vector pendingRequests;
	Flyer activePurchase;
	

	

	public AppRepository(ApiClient api)
	{
		// Both tables are created here and not in init, because init's refreshAll already calls
		// wrapCallback, and logout's second init keeps them.
		callbackWrappers = new Hashtable();
		pendingRequests = new Vector();
		
		this.api = api;
		init();
	}

	/**
	 * Calls onRefresh on each registered listener in registration order; addRefreshListener keeps
	 * duplicates out of the list.
	 */
	final void notifyListeners()
	{
		for (Enumeration listeners = refreshListeners.elements(); listeners.hasMoreElements();)
		{
			((RefreshListener) listeners.nextElement()).onRefresh();
		}
	}

	final void resetRequest()
	{
		baseRequest = buildBaseRequest(api.getDeviceId());
	}

	/**
	 * Marks the app as edited locally and persists both the flag and the details. While the flag
	 * is set, refreshAll skips fetching app details, so the server copy does not overwrite local
	 * edits, and saveApp only uploads when it is set.
	 */
	final void saveEditedApp()
	{
		appEdited = true;
		AppConfig.putBoolean("IS_APP_EDITED", true);
		savePref("APP_DETAILS", appDetails.data);
	}

	/**
	 * Sends login_signin with a SignInHandler; init calls this in admin mode after the cached data
	 * is loaded.
	 */
	private void adminSignIn()
	{
		((JsonObject) (baseRequest.copy())).put("admin_id", adminId);
		api.request("login_signin", baseRequest, new SignInHandler(this));
	}

	/**
	 * Parses the JSON string stored under the setting name; when nothing is stored, the given
	 * fallback is returned unchanged.
	 */
	private JsonValue getSettingOr(String name, JsonValue fallback)
	{
		String json = AppConfig.getString(name, null);
		if (json != null)
			fallback = JsonParser.parse(json);
		return fallback;
	}
	
	/**
	 * Reads APP_ID and ADMIN_ID or CUST_ID straight from AppConfig rather than from fields, so the
	 * CUST_ID setting must be written before resetRequest runs. The mode flags are added only when
	 * they are true.
	 */
	public static JsonObject buildBaseRequest(String deviceId)
	{
		
		JsonObject fields = new JsonObject();
		fields.put("device_id", deviceId);
		fields.put("app_version", Platform.getAppVersion());
		fields.put("is_test", statisticsTest);
		fields.put("app_id", AppConfig.getString("APP_ID", null));
		if (adminMode)
		{
			fields.put("admin_id", AppConfig.getString("ADMIN_ID", null));
		}
		else
		{
			fields.put("cust_id", AppConfig.getString("CUST_ID", null));
		}
		fields.put("locale", Platform.getLocale());
		fields.put("country", Platform.getCountry());
		fields.put("device_model", Platform.getDeviceModel());
		fields.put("os_version", Platform.getOsVersion());
		if (screenshotMode)
		{
			fields.put("is_screenshot", true);
		}
		if (marketingMode)
		{
			fields.put("is_marketing", true);
		}
		if (reviewMode)
			fields.put("is_review_mode", true);
		return fields;
	}

	/**
	 * Asks for the latest 100 messages of the thread, where a null thread means the public room;
	 * 100 matches the archive cap and the source.size() < 100 test in syncMessages. The timer is
	 * stopped first so that a poll cannot fire while this request is in flight, and the handler
	 * receives the timer, the room, its map and the settings key.
	 */
	final void loadMessages(String threadId, JsonArray target, Hashtable messages, String key, boolean force, DelayedCallback timer, ResultCallback callback)
	{
		JsonObject fields = ((JsonObject) (baseRequest.copy()));
		fields.put("limit", 100);
		fields.put("thread_id", threadId);
		if (timer != null)
			timer.stop();
		api.request("get_messages", fields, new MessagesHandler(this, threadId, timer, target, messages, force, key, callback));
	}

	/**
	 * Sends one pending image per call and removes it from the caller's table before the request,
	 * passing the shrunken table to ImageUploadHandler. An empty or null table answers the
	 * callback at once with 0, without any request.
	 */
	void uploadFlyerImage(String flyerId, Hashtable pendingImages, ResultCallback callback)
	{
		if (pendingImages == null || pendingImages.size() == 0)
		{
			callback.onResult(0);
		}
		else
		{
			JsonObject fields = (JsonObject) baseRequest.copy();
			fields.put("flyer_id", flyerId);
			String key = (String) pendingImages.keys().nextElement();
			String value = (String) pendingImages.get(key);
			pendingImages.remove(key);
			fields.put("name", key);
			fields.put("image", readFileBytes(value));
			fields.put("content_type", "image/png");
			api.request("upload_flyer_image", fields, new ImageUploadHandler(this, flyerId, pendingImages, callback));
		}
	}

	/**
	 * Clears the target list but not purchaseMap, so ids from earlier loads stay in the map. The
	 * image of each purchase is requested as it is read.
	 */
	void loadPurchases(Vector target, JsonArray source)
	{
		target.removeAllElements();
		if (source != null)
		{
			for (Enumeration items = source.elements(); items.hasMoreElements();)
			{
				Purchase purchase = new Purchase(this, (JsonObject) items.nextElement());
				purchaseMap.put(purchase.getId(), purchase);
				AppSell.getInstance().loadImage(purchase.getImageUrl(), null, null, 0);
				target.addElement(purchase);
			}
		}
	}

	/**
	 * Besides filling the list and the optional id map, this records the promote flyer: an entry
	 * whose id is appId + "_PROMOTE" becomes promoteFlyer and is saved under PROMOTE_FLYER.
	 */
	void loadFlyers(Vector target, Hashtable hash, JsonArray source)
	{
		target.removeAllElements();
		if (source != null)
		{
			for (Enumeration items = source.elements(); items.hasMoreElements();)
			{
				Flyer flyer = new Flyer(this, (JsonObject) items.nextElement());
				if (hash != null)
				{
					hash.put(flyer.getId(), flyer);
				}
				// Only the images of the first ten flyers are preloaded; later ones load when they
				// are shown.
				if (target.size() < 10)
				{
					AppSell.getInstance().loadImage(flyer.getImageUrl(), null, null, 0);
				}
				target.addElement(flyer);
				if (flyer.getId().equals(getPromoteFlyerId()))
				{
					promoteFlyer = flyer;
					savePref("PROMOTE_FLYER", flyer.data);
				}
			}
		}
	}

	/**
	 * ASCII letters, anything Character.isDigit accepts, and '.', '-', '_'; linkify uses it to
	 * check e-mail tokens.
	 */
	private boolean isUrlChar(char ch)
	{
		return ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || Character.isDigit(ch) || ch == '.' || ch == '-' || ch == '_';
	}

	/**
	 * Rebuilds the inbox only when the fetched list differs in size or in the message_id at any
	 * position, and returns whether it did. For example, the same three threads in a new order
	 * trigger a rebuild, while an identical list does nothing. Entries without a thread id are
	 * left out of the rebuilt lists.
	 */
	boolean mergeMessages(JsonArray source)
	{
		boolean needsUpdate = false;
		if (source != null)
		{
			needsUpdate = source.size() != inboxThreads.size();
			int count = source.size();
			int idx = 0;
			for (; !needsUpdate && idx < count; idx++)
			{
				ChatMessage msg = (ChatMessage) inboxThreads.elementAt(idx);
				needsUpdate = !((JsonObject) source.get(idx)).getString("message_id").equals(msg.getId());
			}
			if (needsUpdate)
			{
				Hashtable oldMap = inboxThreadMap;
				inboxThreadMap = new Hashtable();
				inboxThreads.removeAllElements();
				for (Enumeration items = source.elements(); items.hasMoreElements();)
				{
					ChatMessage cmsg = new ChatMessage(this, (JsonObject) items.nextElement());
					String id = cmsg.getThreadId();
					if (id != null)
					{
						inboxThreads.addElement(cmsg);
						inboxThreadMap.put(id, cmsg);
						oldMap.remove(id);
					}
				}
				// Threads still in oldMap are gone from the inbox, so their cached private rooms
				// are removed from the settings.
				for (Enumeration orphaned = oldMap.keys(); orphaned.hasMoreElements();)
				{
					AppConfig.remove("PRIVATE_ROOM" + (String) orphaned.nextElement());
				}
			}
		}
		return needsUpdate;
	}

	/**
	 * Merges a fetched message list into a room's archive and its id map, and returns true when
	 * anything was inserted or removed. Passing a null notifyTarget, as the cache loads do,
	 * updates the room without notifying a store or queueing new messages. pendingRequests is
	 * rebuilt on every call.
	 */
	boolean syncMessages(JsonArray source, JsonArray archive, Hashtable activeMap, MessageStore notifyTarget)
	{
		boolean changed = false;
		boolean onlyFresh = false;
		boolean removed = false;
		pendingRequests.removeAllElements();
		if (source != null)
		{
			// unmatched starts with every known id; ids found in the fetch are removed, so what
			// remains is known locally but missing from the server list.
			Hashtable unmatched = (Hashtable) activeMap.clone();
			// earliestCached is the time of the archive's first entry, and earliestFetched is the
			// time of the fetched list's last entry. Long.MIN_VALUE stands for an empty list,
			// which lets every fetched message pass the insert test.
			long earliestCached = Long.MIN_VALUE;
			ChatMessage probe = new ChatMessage(this, archive.size() > 0 ? (JsonObject) archive.get(0) : null);
			if (probe.data != null)
				earliestCached = probe.getTime();
			long earliestFetched = Long.MIN_VALUE;
			probe = new ChatMessage(this, (source.size() > 0) ? (JsonObject) source.get(source.size() - 1) : null);
			if (probe.data != null)
				earliestFetched = probe.getTime();

			// Scan source from the last entry to the first:
			for (int s = source.size() - 1; s >= 0; s--)
			{
				probe.data = (JsonObject) source.get(s);
				String id = probe.getId();
				ChatMessage prev = (ChatMessage) activeMap.get(id);
				if (prev == null)
				{
					// A fetched message not newer than the archive's first entry is skipped,
					// because it lies before the range the archive covers.
					if (probe.getTime() > earliestCached)
					{
						// Insert new message:
						changed = true;

						ChatMessage message = new ChatMessage(this, probe.data);

						// Keep the order time not below the last archived message:
						ChatMessage last = new ChatMessage(this, (archive.size() > 0) ? (JsonObject) archive.get(archive.size() - 1) : null);
						if (last.data != null && last.getOrderTime() > message.getOrderTime())
							message.setOrderTime(last.getOrderTime());

						// Insert message:
						archive.add(probe.data);
						activeMap.put(id, message);
						if (notifyTarget != null)
							newMessages.addElement(message);
						if (message.getPurchaseId() != null)
						{
							Purchase p = (Purchase) purchaseMap.get(message.getPurchaseId());
							message.status = (p != null) ? p.getStatus() : 0;
							// Purchase-linked messages whose status is not 3 are queued in
							// pendingRequests and set onlyFresh, which makes the notification path
							// reload purchases first.
							if (message.status != 3)
							{
								onlyFresh = true;
								pendingRequests.addElement(message);
							}
						}
					}
				}
				else
				{
					unmatched.remove(id);
					// For a known message still waiting on its purchase, a changed purchase status
					// counts as a removal and is marked 3, so the store is refreshed and the
					// message is not checked again. An unchanged status keeps it pending.
					if (prev.getPurchaseId() != null && prev.status != 3)
					{
						Purchase p = (Purchase) purchaseMap.get(prev.getPurchaseId());
						// A purchase still missing from purchaseMap keeps status 0, as on insert.
						int newStatus = (p != null) ? p.getStatus() : 0;
						if (newStatus != prev.status)
						{
							removed = true;
							prev.status = 3;
						}
						else
						{
							onlyFresh = true;
							pendingRequests.addElement(prev);
						}
					}
				}
			}

			// Scan archive from the last entry to the first:
			if (unmatched.size() > 0)
			{
				for (int a = archive.size() - 1; a >= 0; a--)
				{
					probe.data = (JsonObject) archive.get(a);
					String id = probe.getId();
					if (unmatched.containsKey(id) && !sentMessages.containsKey(id))
					{
						if (probe.getTime() > earliestFetched || source.size() < 100)
						{
							// Remove old message:
							removed = true;
							archive.remove(a);
							unmatched.remove(id);
						}
					}
				}
			}

			// Limit archive size to 100:
			while (archive.size() > 100)
			{
				probe.setData((JsonObject) archive.get(0));
				archive.remove(0);
			}

			// Removals with nothing pending reset the store. Insertions alone deliver newMessages.
			// When anything is pending, purchases are reloaded first, with filter 0 for admins and
			// 1 for customers, and the store is told through SyncReadyCallback or
			// SyncDoneCallback.
			if (notifyTarget != null)
			{
				if (removed)
				{
					if (!onlyFresh)
						notifyTarget.onReset();
					else
					{
						ResultCallback postCallback = new SyncReadyCallback(this, notifyTarget);
						if (adminMode)
							loadPurchasesByFilter(0, postCallback);
						else
							loadPurchasesByFilter(1, new SyncReadyWrapper(this, postCallback));
					}
				}
				else if (changed || onlyFresh)
				{
					if (!onlyFresh)
					{
						notifyTarget.onNewMessages(newMessages);
						newMessages.removeAllElements();
					}
					else
					{
						ResultCallback prepareCallback = new SyncDoneCallback(this, notifyTarget);
						if (adminMode)
							loadPurchasesByFilter(0, prepareCallback);
						else
							loadPurchasesByFilter(1, new SyncDoneWrapper(this, prepareCallback));
					}
				}
			}
		}
		return changed || removed;
	}

	/**
	 * Parses the ISO time only once per object and caches it as "parsed_" + name. Long.MIN_VALUE
	 * is the not-cached sentinel and is also what a missing field returns.
	 */
	static long getLongField(JsonObject object, String name)
	{
		long result = object.getLong("parsed_" + name, Long.MIN_VALUE);
		if (result == Long.MIN_VALUE)
		{
			String field = object.getString(name);
			if (field != null)
			{
				result = AppSell.parseIsoTime(field);
				object.put("parsed_" + name, result);
			}
		}
		return result;
	}

	/**
	 * Builds fresh ChatMessage wrappers around the same JSON objects, not the objects held in the
	 * room maps.
	 */
	private Vector toMessages(JsonArray source)
	{
		Vector messages = new Vector();
		for (Enumeration items = source.elements(); items.hasMoreElements();)
		{
			messages.addElement(new ChatMessage(this, (JsonObject) items.nextElement()));
		}
		return messages;
	}

	/**
	 * Stores the JSON text and saves AppConfig on every call.
	 */
	private void savePref(String name, JsonValue value)
	{
		AppConfig.putString(name, value.toString());
		AppConfig.save();
	}

	void fetchAppDetailsWith(boolean whoPick, ResultCallback callback)
	{
		api.request("get_app_details", baseRequest, new GetAppDetailsHandler(this, whoPick, callback));
	}

	private boolean isAsciiLetter(char ch)
	{
		return (ch >= 'A') && (ch <= 'Z') || (ch >= 'a') && (ch <= 'z');
	}

	private boolean regionMatches(String text, String prefix, int offset)
	{
		boolean match = false;

		if (prefix.length() + offset <= text.length())
		{
			match = true;
			for (int idx = 0; idx < prefix.length(); idx++)
			{
				char ch = Character.toUpperCase(prefix.charAt(idx));
				if (Character.toUpperCase(text.charAt(offset + idx)) != ch)
				{
					match = false;
					break;
				}
			}
		}
		return match;
	}

	private int findUrlEnd(String str, int from)
	{
		int strLen = str.length();
		int spaceEnd = str.indexOf(' ', from);
		int lineEnd = str.indexOf('\n', from);
		int end = str.indexOf('\r', from);

		if (spaceEnd < 0 || spaceEnd >= strLen)
			spaceEnd = strLen;
		if (lineEnd < 0 || lineEnd >= spaceEnd)
			lineEnd = spaceEnd;
		if (end < 0 || end >= lineEnd)
			end = lineEnd;

		if (str.charAt(end - 1) == '.' || str.charAt(end - 1) == ',')
			end -= 1;

		return end;
	}

	/**
	 * Keeps the already loaded content of each template by id, so a reloaded template stays usable
	 * in getFlagged until its new content arrives. It then asks for every template's URL again.
	 */
	void refreshTemplates(JsonArray source)
	{
		Hashtable templates = new Hashtable();
		for (Enumeration e = flyerTemplates.elements(); e.hasMoreElements();)
		{
			FlyerTemplate old = (FlyerTemplate) e.nextElement();
			if (old.getTemplate() != null)
			{
				templates.put(old.getId(), old.getTemplate());
			}
		}
		flyerTemplates.removeAllElements();
		if (source != null)
		{
			for (Enumeration items = source.elements(); items.hasMoreElements();)
			{
				FlyerTemplate template = new FlyerTemplate((JsonObject) items.nextElement());
				flyerTemplates.addElement(template);

				template.data.put("template", (String) templates.get(template.getId()));

				// Load the template content:
				api.request(template.getUrl(), null, new TemplateLoadHandler(this, template, source));
			}
		}
	}

	/**
	 * Only Hebrew ("he") and Arabic ("ar") count as right-to-left, in any letter case.
	 */
	boolean isRtlLanguage(String language)
	{
		return (language != null) && (language.equalsIgnoreCase("he") || language.equalsIgnoreCase("ar"));
	}

	/**
	 * Returns null for null input or when ConstantPool.resolve gives null. Otherwise the text is
	 * wrapped in html tags with escaped characters, '\n' becomes br, '\r' is dropped, and URLs,
	 * e-mail addresses and phone numbers become links. After a link, idx jumps to the end of the
	 * token.
	 */
	String linkify(String text)
	{
		String linkified = null;

		if (text != null)
		{
			text = ConstantPool.resolve(text);

			if (text != null)
			{
				StringBuilder html = new StringBuilder();
				html.append("<html>");
				int contentLen = text.length();
				char last = '\0';
				for (int idx = 0; idx < contentLen; idx++)
				{
					char ch = text.charAt(idx);

					if (ch == '\n')
					{
						html.append("<br/>");
					}
					else if (ch == '\r')
					{
						// Skip.
					}
					else if (regionMatches(text, "http", idx) || regionMatches(text, "www.", idx))
					{
						int urlEnd = findUrlEnd(text, idx);
						String url = text.substring(idx, urlEnd);
						String body = (regionMatches(url, "www.", 0) ? "http://" + url : url);

						html.append("<a href=\"" + escapeHtml(body) + "\">" + escapeHtml(url) + "</a>");
						idx = urlEnd - 1;
					}
					else if (ch == '@')
					{
						int urlEnd = findUrlEnd(text, idx);
						String url = text.substring(idx, urlEnd);

						boolean isValid = true;
						for (int j = 1; j < url.length() && isValid; j++)
						{
							char sub = url.charAt(j);
							isValid = isUrlChar(sub);
						}
						if (isValid)
						{
							int j = html.length() - 1;
							while (j >= 0 && isUrlChar(html.charAt(j)))
								j -= 1;
							while (j + 1 < html.length() && !isAsciiLetter(html.charAt(j + 1)))
								j += 1;
							if (j + 1 < html.length())
							{
								String cmp = html.substring(j + 1);
								html.delete(j + 1, html.length());
								url = cmp + url;
							}
						}
						if (url.charAt(0) != '@')
						{
							html.append("<a href=\"mailto:" + escapeHtml(url) + "\">" + escapeHtml(url) + "</a>");
							idx = urlEnd - 1;
						}
						else
						{
							html.append('@');
						}
					}
					else if ((Character.isDigit(ch) || ch == '+' || ch == '(') && (last == ' ' || last == '-'))
					{
						int urlEnd = findUrlEnd(text, idx);
						String url = text.substring(idx, urlEnd);

						// Check if this is only a phone number:
						boolean isValid = true;
						int numLen = 1;
						for (int j = 1; j < url.length() && isValid; j++)
						{
							char sub = url.charAt(j);
							isValid = Character.isDigit(sub) || (sub == '(') || (sub == ')') || (sub == '-');
							if (Character.isDigit(sub))
								numLen += 1;
						}

						if (isValid && numLen > 5)
						{
							html.append("<a href=\"tel:" + escapeHtml(url) + "\">" + escapeHtml(url) + "</a>");
							idx = urlEnd - 1;
						}
						else
						{
							appendEscaped(html, ch);
						}
					}
					else
					{
						appendEscaped(html, ch);
					}

					last = ch;
				}
				html.append("</html>");
				linkified = html.toString();
			}
		}
		return linkified;
	}

	/**
	 * Escapes the five HTML-special characters and copies everything else as it is.
	 */
	private void appendEscaped(StringBuilder out, char ch)
	{
		if (ch == '<')
			out.append("&lt;");
		else if (ch == '>')
			out.append("&gt;");
		else if (ch == '&')
			out.append("&amp;");
		else if (ch == '"')
			out.append("&quot;");
		else if (ch == '\'')
			out.append("&#39;");
		else
			out.append(ch);
	}

	private String escapeHtml(String text)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
			appendEscaped(out, text.charAt(i));
		return out.toString();
	}

	/**
	 * Reads the whole image stream, sized by available(). Returns null when reading fails.
	 */
	private byte[] readImageBytes(String path)
	{
		InputStream in = UIManagerHolder.getInstance().getImage(path).openStream();

		byte[] b = null;
		try
		{
			int size = in.available();
			Logger.getInstance().logFormat("Image {0} size={1}", new Object[]
			{ path, new Integer(size) });
			b = new byte[size];
			new DataInputStream(in).readFully(b);
			in.close();
		}
		catch (IOException e)
		{
			b = null;
			Logger.getInstance().log("DataManager", "Error: reading image data");
		}
		return b;
	}

	private JsonValue getSetting(String name)
	{
		return getSettingOr(name, null);
	}

	/**
	 * Reads a file from FileStorage into an array sized by available(); an IOException is logged
	 * and yields null.
	 */
	private byte[] readFileBytes(String path)
	{
		byte[] b = null;
		FileStorage storage = StorageHolder.getStorage();
		try
		{
			InputStream in = storage.openInputStream(path);
			int size = in.available();
			b = new byte[size];
			new DataInputStream(in).readFully(b);
			in.close();
		}
		catch (IOException e)
		{
			b = null;
			Logger.getInstance().log("DataManager", "Error: reading image data");
		}
		return b;
	}

	/**
	 * Returns null for a null callback. Otherwise it makes a new wrapper and appends it to that
	 * callback's list, so refreshAll's many requests sharing one callback each get their own
	 * entry.
	 */
	private ResultCallback wrapCallback(ResultCallback callback)
	{
		CallbackWrapper wrapper = null;
		if (callback != null)
		{
			Vector list = (Vector) callbackWrappers.get(callback);
			if (list == null)
			{
				list = new Vector();
				callbackWrappers.put(callback, list);
			}

			wrapper = new CallbackWrapper(this, callback);

			list.addElement(wrapper);
		}
		return wrapper;
	}

	public boolean isScreenshotMode()
	{
		return screenshotMode;
	}

	public boolean isMarketingMode()
	{
		return marketingMode;
	}

	/**
	 * Rebuilds baseRequest so it includes is_review_mode, then reloads the feed with no callback.
	 */
	public void enterReviewMode()
	{
		reviewMode = true;
		resetRequest();
		fetchFeed(null);
	}

	/**
	 * Returns the address object held inside the cached customer entry, first creating an empty
	 * one there if it is missing. Without a cust id or a cached customer, it returns a new empty
	 * address that is not attached to any cache.
	 */
	public CustomerAddress getCustomerAddress()
	{
		CustomerAddress addr = null;
		if (custId != null)
		{
			JsonObject cust = customers.getObject(custId);
			if (cust != null)
			{
				JsonObject add = cust.getObject("address");
				if (add == null)
				{
					add = new JsonObject();
					cust.put("address", add);
				}
				addr = new CustomerAddress(this, add);
			}
		}
		if (addr == null)
			addr = new CustomerAddress(this, new JsonObject());
		return addr;
	}

	public String[] getCountries()
	{
		return countries;
	}

	public JsonArray getTemplatePalette()
	{
		return templatePalette;
	}

	public String getPromoteFlyerId()
	{
		return appId + "_PROMOTE";
	}

	public Flyer getPromoteFlyer()
	{
		return promoteFlyer;
	}

	/**
	 * Adds the message to the local room and map before the server answers, and records it in
	 * sentMessages so that syncMessages does not drop it while it is missing from fetches. A null
	 * thread id means the public room.
	 */
	public ChatMessage sendMessage(ChatMessage msg, ResultCallback callback)
	{
		String id = msg.getId();
		String threadId = msg.getThreadId();
		JsonArray target = null;
		Hashtable messageMap = null;
		if (threadId == null)
		{
			target = publicRoom;
			messageMap = publicRoomMap;
		}
		else
		{
			target = privateRoom;
			messageMap = privateRoomMap;
		}
		target.add(msg.data);
		messageMap.put(id, msg);

		JsonObject fields = (JsonObject) baseRequest.copy();
		fields.put("thread_id", threadId);
		fields.put("message", msg.getText());
		fields.put("message_id", id);
		sentMessages.put(id, msg);
		api.request("send_message", fields, new RoomCreateHandler(this, threadId, target, messageMap, id, callback));

		return msg;
	}

	public ChatMessage createMessage(String text, String threadId)
	{
		String id = generateId();
		return new ChatMessage(this, id, text, custId, threadId);
	}

	/**
	 * Example: with currency unit 100 and amount 1234, whole is 12 and modulo 34, so the result is
	 * the symbol followed by "12.34"; modulo 5 is passed to zeroPad with width 2.
	 */
	public String formatMoney(long amount)
	{
		int whole = (int) (amount / appDetails.getCurrencyUnit());
		int modulo = (int) (amount % appDetails.getCurrencyUnit());
		return StringUtil.formatMessage("{0}{1}.{2}", new Object[]
		{ appDetails.getCurrencySymbol(), String.valueOf(whole), StringUtil.zeroPad(modulo, 2) });
	}

	/**
	 * When the full form is longer than maxChars, the fraction is dropped and the whole part is
	 * compacted into the characters left after the symbol.
	 */
	public String formatCompactMoney(long amount, int maxChars)
	{
		String result = formatMoney(amount);
		if (result.length() > maxChars)
		{
			int whole = (int) (amount / appDetails.getCurrencyUnit());
			result = appDetails.getCurrencySymbol();
			result += AppSell.formatCompactNumber(whole, maxChars - result.length());
		}
		return result;
	}

	/**
	 * A zero latitude or longitude yields null. A cached URL loads at once; otherwise get_map is
	 * requested and the given image name is returned unchanged while ImageLoadHandler handles the
	 * reply.
	 */
	public String getMapUrl(Branch branch, String image, LayoutItem container, int itemId)
	{
		float latitude = branch.getLatitude();
		float longitude = branch.getLongitude();
		if (latitude != 0 && longitude != 0)
		{
			// Get map URL with cache:
			String location = StringUtil.formatMessage("{0},{1}", new Object[]
			{ new Float(longitude), new Float(latitude) });
			String url = (String) mapUrls.get(location);
			if (url == null)
			{
				JsonObject f = (JsonObject) baseRequest.copy();
				f.put("latitude", latitude);
				f.put("longitude", longitude);
				api.request("get_map", f, new ImageLoadHandler(this, location, image, container, itemId));
			}
			else
				image = AppSell.getInstance().loadImage(url, image, container, itemId);
		}
		else
			image = null;
		return image;
	}

	/**
	 * Feeds the bytes of every value whose key does not start with "IMAGE", in the order keys()
	 * yields them, into a HashAccumulator, and returns the 16-byte result through
	 * HexCodec.encodeHex. Because of that, the result depends on key order.
	 */
	public String encodeParams(JsonObject fields)
	{
		// Hash all values except images:
		Enumeration names = fields.keys();
		HashAccumulator digest = new HashAccumulator();
		while (names.hasMoreElements())
		{
			String name = names.nextElement().toString();
			if (!name.startsWith("IMAGE"))
			{
				String value = fields.getString(name);
				byte[] encoded = value.getBytes();
				digest.update(encoded, 0, encoded.length);
			}
		}
		byte[] hash = new byte[16];
		digest.finish(hash, 0);
		return new String(HexCodec.encodeHex(hash));
	}

	/**
	 * Admins and edit-queue sessions load the picture from appDetails, with "unknown" as the
	 * placeholder; other sessions use the bundled "app_icon".
	 */
	public String getAppIcon(LayoutItem container, int itemId)
	{
		String image = null;
		if (adminMode || editQueueId != null)
		{
			image = appDetails.getPicture();
			image = AppSell.getInstance().loadImage(image, "unknown", container, itemId);
		}
		else
			image = "app_icon";
		return image;
	}

	public String getCoverPic(LayoutItem container, int itemId, Runnable refreshCallback)
	{
		String cover = appDetails.getCover();
		return AppSell.getInstance().loadImageWithFallback(cover, "dyn_cover_pic", cover != null ? cover.substring(1) : "", container, itemId, refreshCallback);
	}

	/**
	 * A null cust id shows the app icon, and demo ids map to a bundled image, so "DEMO1" gives
	 * "cust1". A stale or missing cache entry triggers a fetch while the old picture or "unknown"
	 * is returned.
	 */
	public String getCustomerPic(String custId, LayoutItem container, int itemId)
	{
		String image = null;
		if (custId == null)
		{
			image = getAppIcon(container, itemId);
		}
		else if (custId.startsWith("DEMO"))
		{
			image = "cust" + custId.substring(4);
		}
		else
		{
			JsonObject cust = customers.getObject(custId);
			if (cust != null && cust.getLong("ts", Long.MIN_VALUE) == customersStamp)
			{
				image = cust.getString("pic");
				image = AppSell.getInstance().loadImage(image, "unknown", container, itemId);
			}
			else
			{
				fetchCustomer(custId, new PicLoadCallback(this, custId, container, itemId));
				if (cust != null)
					image = cust.getString("pic");
				else
					image = "unknown";
			}
		}
		return image;
	}

	/**
	 * Resets the room and fills it from the cached PUBLIC_ROOM setting with no store to notify,
	 * then starts polling at once. Screenshot mode fills the room from demoMessages and stops the
	 * poll instead.
	 */
	public Vector loadPublicThreads(MessageStore store)
	{
		newMessages.removeAllElements();
		privateRoomId = null;
		publicRoomMap.clear();
		publicRoom.clear();
		if (!screenshotMode)
		{
			syncMessages((JsonArray) getSetting("PUBLIC_ROOM"), publicRoom, publicRoomMap, null);
			publicTimer.schedule(0);
		}
		else
		{
			syncMessages((JsonArray) JsonParser.parse(demoMessages), publicRoom, publicRoomMap, null);
			publicTimer.stop();
		}
		publicStore = store;
		return toMessages(publicRoom);
	}

	/**
	 * The cached room is reloaded only when roomId differs from the current one. Polling restarts
	 * on every call, and a null roomId fails at the equals call.
	 */
	public Vector loadPrivateThreads(String roomId, MessageStore store)
	{
		newMessages.removeAllElements();
		if (!roomId.equals(privateRoomId))
		{
			privateRoomId = roomId;
			privateRoom.clear();
			privateRoomMap.clear();
			syncMessages((JsonArray) getSetting("PRIVATE_ROOM" + roomId), privateRoom, privateRoomMap, null);
		}
		privateStore = store;
		privateTimer.schedule(0);
		return toMessages(privateRoom);
	}

	/**
	 * Wipes every saved setting and stops all four timers before init runs again; init then makes
	 * new timers and a new gaClientId and cust id.
	 */
	public void logout()
	{
		AppConfig.clear();
		AppConfig.save();
		api.reset();
		threadTimer.shutdown();
		publicTimer.shutdown();
		privateTimer.shutdown();
		clearTimer.shutdown();
		init();
	}

	/**
	 * Requests purchases for one GMT calendar month. month is zero-based, and the range is [first
	 * of month, first of next month).
	 */
	public void loadYearPurchases(int year, int month, boolean exportData, DataListener listener)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("limit", 0);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, month, 1);
		long from = cal.getTimeInMillis();
		// Calendar.add carries into the next year, so month 11 ends at the first of January of the
		// following year.
		cal.add(Calendar.MONTH, 1);
		long to = cal.getTimeInMillis();
		req.put("from_time", from);
		req.put("to_time", to);
		req.put("export_data", exportData);
		api.request("get_purchases", req, new DataDelegateHandler(this, listener));
	}

	/**
	 * The shown callers pass filter 0 in admin mode, and 1 and 2 for customers; each asks for at
	 * most 10 purchases.
	 */
	public void loadPurchasesByFilter(int status, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("limit", 10);
		req.put("filter", status);
		api.request("get_purchases", req, new PurchasesHandler(this, status, callback));
	}

	public void updateWithdrawalSettings(int type, JsonObject details, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("withdrawal_type", type);
		req.put("withdrawal_data", details);
		api.request("update_withdrawal_settings", req, new WithdrawalSettingsHandler(this, type, details, callback));
	}

	public void authenticateCustomer(int type, String token, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("auth_type", type);
		req.put("access_token", token);
		api.request("authenticate_customer", req, new CustomerHandler(this, callback));
	}

	/**
	 * Requests transfers for one GMT year, in the range [Jan 1, next Jan 1).
	 */
	public void loadYearTransfers(int year, boolean exportData, DataListener listener)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("limit", 0);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, 0, 1);
		long from = cal.getTimeInMillis();
		cal.add(Calendar.YEAR, 1);
		long to = cal.getTimeInMillis();
		req.put("from_time", from);
		req.put("to_time", to);
		req.put("export_data", exportData);
		api.request("get_transfers", req, new DataForwardHandler(this, listener));
	}

	public void setThreadListener(ThreadListener l)
	{
		threadListener = l;
		if (l != null)
			threadTimer.schedule(0);
		else
			threadTimer.stop();
	}

	public void addRefreshListener(RefreshListener l)
	{
		if (!refreshListeners.contains(l))
			refreshListeners.addElement(l);
	}

	/**
	 * Does nothing, and never calls the callback, unless the app is marked edited. Pictures and
	 * covers that are null or already start with "http" are marked saved and not uploaded. The
	 * three handlers share the saved array, whose last entry belongs to modify_app.
	 */
	public void saveApp(ResultCallback callback)
	{
		if (appEdited)
		{
			boolean saved[] = new boolean[]
			{ (appDetails.getPicture() == null) || appDetails.getPicture().startsWith("http"), (appDetails.getCover() == null) || appDetails.getCover().startsWith("http"), false };
			if (!saved[0])
			{
				JsonObject data = (JsonObject) baseRequest.copy();
				data.put("picture", readImageBytes(appDetails.getPicture()));
				data.put("content_type", appDetails.getPictureType());
				api.request("modify_app_pic", data, new EditFlagsHandler(this, saved, callback));
			}
			if (!saved[1])
			{
				JsonObject data = (JsonObject) baseRequest.copy();
				data.put("cover", readImageBytes(appDetails.getCover()));
				data.put("content_type", appDetails.getCoverType());
				api.request("modify_app_cover", data, new ModifyCoverHandler(this, saved, callback));
			}
			JsonObject data = (JsonObject) baseRequest.copy();
			data.put("name", appDetails.getName());
			data.put("about", appDetails.getAbout());
			data.put("branches", appDetails.getBranches());
			api.request("modify_app", data, new ModifyAppHandler(this, saved, callback));
		}
	}

	public void redeemCouponRejected(ChatMessage message, String reason, ResultCallback callback)
	{
		JsonObject vars = ((JsonObject) (baseRequest.copy()));
		vars.put("request_id", message.getId());
		vars.put("purchase_id", message.getPurchaseId());
		vars.put("reason", reason);
		api.request("redeem_coupon_rejected", vars, new RedirectHandler(this, callback));
	}

	public void changeCouponStatus(Purchase purchase, int status, String notifText, ResultCallback callback)
	{
		JsonObject fields = ((JsonObject) (baseRequest.copy()));
		fields.put("purchase_id", purchase.getId());
		fields.put("status", status);
		fields.put("notif_text", notifText);
		api.request("coupon_change_status", fields, new JobIndexHandler(this, purchase, status, callback));
	}

	public void redeemCoupon(Purchase purchase, String notifText, ResultCallback callback)
	{
		JsonObject fields = (JsonObject) baseRequest.copy();
		fields.put("notif_text", notifText);
		fields.put("purchase_id", purchase.getId());
		api.request("redeem_coupon", fields, new JobCompleteHandler(this, purchase, callback));
	}

	public void requestRedeem(Purchase purchase, String notifText, String msgText, ResultCallback callback)
	{
		JsonObject fields = (JsonObject) baseRequest.copy();
		fields.put("request_id", generateId());
		fields.put("msg_text", msgText);
		fields.put("notif_text", notifText);
		fields.put("purchase_id", purchase.getId());
		api.request("request_redeem", fields, new PassThroughHandler(this, callback));
	}

	public void updateCustomerAddress(JsonObject addr, ResultCallback callback)
	{
		JsonObject fields = ((JsonObject) (baseRequest.copy()));
		fields.put("address", addr);
		api.request("update_customer_address", fields, new UpdateAddressHandler(this, addr, callback));
	}

	public void resolveAddress(String addr, float latitude, float longitude, ResponseHandler loadedCallback)
	{
		JsonObject fields = (JsonObject) baseRequest.copy();
		fields.put("address", addr);
		if (latitude != 0 && latitude != 0)
		{
			fields.put("latitude", latitude);
			fields.put("longitude", longitude);
		}
		api.request("resolve_address", fields, loadedCallback);
	}

	/**
	 * The label is the app name once details are loaded, otherwise null.
	 */
	public void trackEventCount(String action, int value)
	{
		String label = null;
		if (appDetails != null)
			label = appDetails.getName();
		trackEventFull(adminMode?"admin":"customer", action, label, value, null);
	}

	public void trackTiming(String variable, long time)
	{
		String label = null;
		if (appDetails != null)
			label = appDetails.getName();
		trackTimingFull(adminMode?"admin":"customer", variable, time, label);
	}

	/**
	 * The token is stored and saved before the request goes out, so it persists even if the
	 * sign-up fails.
	 */
	public void login(String token, ResultCallback loginCb)
	{
		JsonObject req = ((JsonObject) (baseRequest.copy()));
		req.put("access_token", token);
		accessToken = token;
		AppConfig.putString("ACCESS_TOKEN", token);
		AppConfig.save();
		api.request("login_signup", req, new LoginSignupHandler(this, loginCb));
	}

	public void loadFlyerPurchases(String flyerId, DataListener listener)
	{
		JsonObject fields = (JsonObject) baseRequest.copy();
		fields.put("limit", 0);
		fields.put("flyer_id", flyerId);
		api.request("get_purchases", fields, new DataRelayHandler(this, listener));
	}

	public void trackEvent(String action, String label, int value)
	{
		trackEventFull(adminMode?"admin":"customer", action, label, value, null);
	}

	/**
	 * Sends nothing in screenshot mode; the first hit of a session carries sc=start.
	 */
	public void trackTimingFull(String category, String variable, long time, String label)
	{
		if (!screenshotMode)
		{
			Hashtable params = new Hashtable();
			params.put("cid", gaClientId);
			params.put("t", "timing");
			params.put("utc", (statisticsTest ? "Test_" : "") + category);
			params.put("utv", variable);
			params.put("utt", "" + time);
			if (label != null)
				params.put("utl", label);
			params.put("ul", Platform.getLocale());
			params.put("cd1", Platform.getDeviceModel());
			params.put("cd2", Platform.getOsVersion());
			if (!sessionStarted)
			{
				sessionStarted = true;
				params.put("sc", "start");
			}
			api.sendAnalytics(params);
		}
	}

	/**
	 * Integer.MIN_VALUE means no value is sent. A non-null mode sets sc and leaves the session
	 * state alone; otherwise the first hit of a session carries sc=start.
	 */
	public void trackEventFull(String category, String act, String label, int value, String mode)
	{
		if (!screenshotMode)
		{
			Hashtable params = new Hashtable();
			params.put("cid", gaClientId);
			params.put("t", "event");
			params.put("ec", (statisticsTest ? "Test_" : "") + category);
			params.put("ea", act);
			if (label != null)
				params.put("el", label);
			if (value != Integer.MIN_VALUE)
			{
				params.put("value", "" + value);
			}
			params.put("ul", Platform.getLocale());
			params.put("cd1", Platform.getDeviceModel());
			params.put("cd2", Platform.getOsVersion());
			if (mode != null)
				params.put("sc", mode);
			else if (!sessionStarted)
			{
				sessionStarted = true;
				params.put("sc", "start");
			}
			api.sendAnalytics(params);
		}
	}

	/**
	 * Optional fields are left out when null, and shippings is also left out when empty.
	 * is_skip_social comes from the IS_APP_MARKETING_DUMMY setting, and FlyerSavedHandler receives
	 * the pending images.
	 */
	public void addOrUpdateFlyer(String flyerId, boolean isNew, int type, String notifTitle, String title, byte[] picture, JsonObject flyerData, String theme, JsonArray morePics, Hashtable pendingImages, String details, boolean fbPost, long price, long expireTime, int limit, String pickupBranches, JsonArray shippings, String postUrl, ResultCallback callback)
	{
		JsonObject fields = (JsonObject) baseRequest.copy();
		fields.put("flyer_id", flyerId);
		fields.put("type", type);
		if (notifTitle != null)
			fields.put("notif_title", notifTitle);
		fields.put("title", title);
		fields.put("picture", picture);
		fields.put("content_type", "image/png");
		fields.put("flyer_data", flyerData);
		fields.put("theme", theme);
		fields.put("details", details);
		fields.put("is_fb_post", fbPost);
		fields.put("price", price);
		fields.put("expire_time", expireTime);
		fields.put("limit", limit);
		if (pickupBranches != null)
			fields.put("pickup_branches", pickupBranches);
		if (shippings != null && shippings.size() > 0)
			fields.put("shippings", shippings);
		if (postUrl != null)
			fields.put("post_url", postUrl);
		if (morePics != null)
			fields.put("more_pics", morePics);
		boolean skipSocial = AppConfig.getBoolean("IS_APP_MARKETING_DUMMY", false);
		fields.put("is_skip_social", skipSocial);
		api.request("add_update_flyer_v2", fields, new FlyerSavedHandler(this, flyerId, pendingImages, isNew, callback));
	}

	public void blockUser(String custId, boolean block, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("cust_id", custId);
		api.request((block) ? "block_user" : "unblock_user", req, new BlockUserHandler(this, custId, block, callback));
	}

	/**
	 * Switching speed reschedules only timers that are active and still have a store or listener:
	 * at once in fast mode, and after the new five-minute interval in slow mode.
	 */
	public void setPollingInterval(boolean fast)
	{
		if (fast)
		{
			pollInterval = 30000;
			if (privateTimer.isActive() && privateStore != null)
				privateTimer.schedule(0);
			if (publicTimer.isActive() && publicStore != null)
				publicTimer.schedule(0);
			if (threadTimer.isActive() && threadListener != null)
				threadTimer.schedule(0);
		}
		else
		{
			pollInterval = 300000;
			if (privateTimer.isActive() && privateStore != null)
				privateTimer.schedule(pollInterval);
			if (publicTimer.isActive() && publicStore != null)
				publicTimer.schedule(pollInterval);
			if (threadTimer.isActive() && threadListener != null)
				threadTimer.schedule(pollInterval);
		}
	}

	/**
	 * The local flag is changed and cached before the request is sent, whatever the reply.
	 */
	public void setFbPolling(boolean enabled, ResultCallback cb)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("is_do_polling", enabled);
		appDetails.setFbPolling(enabled);
		savePref("APP_DETAILS", appDetails.data);
		api.request("set_fb_polling", req, new ReloadHandler(this, cb, enabled));
	}

	/**
	 * A template matches when any of its flag bits overlaps the mask (flags 6 match a template
	 * flagged 2), and only templates whose content has loaded are returned.
	 */
	public FlyerTemplate[] getFlagged(int flags)
	{
		Vector selected = new Vector();
		for (Enumeration e = flyerTemplates.elements(); e.hasMoreElements();)
		{
			FlyerTemplate template = (FlyerTemplate) e.nextElement();
			if ((template.getFlags() & flags) != 0 && template.getTemplate() != null)
			{
				selected.addElement(template);
			}
		}
		FlyerTemplate[] result = new FlyerTemplate[selected.size()];
		selected.copyInto(result);
		return result;
	}

	public String formatPrice(long amount)
	{
		if (amount == 0)
			return Localizer.getString("TXT_ADDCOUPON_FREE");
		else
			return formatMoney(amount);
	}

	public String getAppCover(LayoutItem container, int itemId)
	{
		return getCoverPic(container, itemId, null);
	}

	/**
	 * Follows the same cache rules as getCustomerPic. A null id gives the app name, "DEMO1" gives
	 * TXT_DEMO_CUST_1, and a stale entry is refetched while the old name or TXT_UNKNOWN is shown.
	 */
	public String getCustomerName(String custId, LayoutItem container, int itemId)
	{
		String name = null;
		if (custId == null)
		{
			name = appDetails.getName();
		}
		else if (custId.startsWith("DEMO"))
		{
			name = Localizer.getString("TXT_DEMO_CUST_" + custId.substring(4));
		}
		else
		{
			JsonObject cust = customers.getObject(custId);
			if (cust != null && cust.getLong("ts", Long.MIN_VALUE) == customersStamp)
				name = cust.getString("name");
			else
			{
				fetchCustomer(custId, new NameLoadCallback(this, custId, container, itemId));
				if (cust != null)
					name = cust.getString("name");
				else
					name = Localizer.getString("TXT_UNKNOWN");
			}

		}
		return name;
	}

	/**
	 * Order matters here. The CUST_ID setting (device id plus app id) is written before
	 * resetRequest, because buildBaseRequest reads it from AppConfig. The timers must exist before
	 * refreshAll and the cache loads use them. Without a stored app id, only the empty tables and
	 * the settings request are set up.
	 */
	public void init()
	{
		// Restore user settings:
		appId = AppConfig.getString("APP_ID", null);
		adminId = AppConfig.getString("ADMIN_ID", null);
		email = AppConfig.getString("EMAIL", null);
		userName = AppConfig.getString("NAME", null);
		userPic = AppConfig.getString("PIC", null);
		gaClientId = AppConfig.getString("GA_CLIENT_ID", null);
		if (gaClientId == null)
		{
			gaClientId = generateId();
			AppConfig.putString("GA_CLIENT_ID", gaClientId);
		}
		accessToken = AppConfig.getString("ACCESS_TOKEN", null);

		if (!adminMode)
		{
			custId = AppConfig.getString("CUST_ID", null);
			if (custId == null)
			{
				custId = api.getDeviceId() + appId;
				AppConfig.putString("CUST_ID", custId);
			}
		}
		AppConfig.save();

		AppSell.getInstance().reset();

		likedFlyers = new JsonObject();
		openedFlyers = new JsonObject();
		refreshListeners = new Vector();
		pages = new Vector();
		purchasesCache = new Vector();

		resetRequest();

		// Initialize run-time variables:
		flyers = new Vector();
		flyerMap = new Hashtable();
		otherPages = new Vector();

		inboxThreads = new Vector();
		inboxThreadMap = new Hashtable();

		privateRoom = new JsonArray();
		privateRoomMap = new Hashtable();
		publicRoom = new JsonArray();
		publicRoomMap = new Hashtable();
		newMessages = new Vector();

		customers = new JsonObject();
		customersStamp = System.currentTimeMillis();
		sentMessages = new Hashtable();
		mapUrls = new Hashtable();

		allPurchases = new Vector();
		unusedPurchases = new Vector();
		usedPurchases = new Vector();
		purchaseMap = new Hashtable();

		flyerTemplates = new Vector();
		promoteFlyer = null;

		// Create timers:
		threadTimer = new DelayedCallback(new ThreadPollTask(this));
		publicTimer = new DelayedCallback(new PublicPollTask(this));
		privateTimer = new DelayedCallback(new PrivatePollTask(this));
		clearTimer = new DelayedCallback(new ClearCallback(this));

		fetchSettings(null);

		appEdited = false;
		initialized = false;
		if (appId != null)
		{
			appDetails = new AppDetails(this, (JsonObject) getSetting("APP_DETAILS"));
			rtl = isRtlLanguage(appDetails.getLanguage());
			appEdited = AppConfig.getBoolean("IS_APP_EDITED", false);
			getAppIcon(null, 0);
			getAppCover(null, 0);
			loadFlyers(flyers, flyerMap, (JsonArray) getSetting("FLYERS"));
			if (adminMode)
			{
				mergeMessages((JsonArray) getSetting("ADMIN_INBOX"));
				refreshTemplates((JsonArray) getSetting("FLYER_TEMPLATES"));

				templatePalette = (JsonArray) getSetting("FLYER_TEMPLATE_PALETTE");
				JsonObject p = (JsonObject) getSetting("PROMOTE_FLYER");
				if (p != null)
					promoteFlyer = new Flyer(this, p);
			}
			likedFlyers = (JsonObject) getSettingOr("LIKED_FLYERS", likedFlyers);
			openedFlyers = (JsonObject) getSettingOr("OPENED_FLYERS", openedFlyers);
			customers = (JsonObject) getSettingOr("CUSTOMERS", customers);
			if (adminMode)
			{
				loadPurchases(allPurchases, (JsonArray) getSetting("ALLPURCHASES"));
				adminSignIn();
			}
			else
			{
				authenticateCustomer(0, null, null);
				loadPurchases(unusedPurchases, (JsonArray) getSetting("UNUSEDPURCHASES"));
				loadPurchases(usedPurchases, (JsonArray) getSetting("USEDPURCHASES"));
				refreshAll(null);
			}
		}
	}

	public void removeRefreshListener(RefreshListener l)
	{
		refreshListeners.removeElement(l);
	}

	/**
	 * With no app id, the callback runs later through Platform.runLater. Otherwise each request
	 * gets its own wrapper around the same callback. App details are skipped while local edits are
	 * unsaved, and admin mode also schedules clearTimer for ten seconds.
	 */
	public void refreshAll(ResultCallback callback)
	{
		if (appId == null)
		{
			if (callback != null)
				Platform.runLater(new CallbackRunnable(this, callback));
		}
		else
		{
			if (!AppConfig.getBoolean("IS_APP_EDITED", false))
			{
				fetchAppDetails(wrapCallback(callback));
			}
			
			if (screenshotMode)
			{
				fetchPageFeed(appId, null);
			}
			else
			{
				fetchFeed(wrapCallback(callback));
			}
			if (adminMode)
				clearTimer.schedule(10000);
			if (adminMode)
			{
				fetchMessageThreads(wrapCallback(callback));
				loadPurchasesByFilter(0, wrapCallback(callback));
				fetchSubscribeParams(AppConfig.getString("SUBSCRIBE_PROMO_CODE", null), wrapCallback(callback));
				fetchFlyerTemplates(wrapCallback(callback));
				fetchFlyer(getPromoteFlyerId(), new PromoteFlyerHandler(this));
			}
			else
			{
				if (!screenshotMode)
					loadMessages(null, publicRoom, publicRoomMap, "PUBLIC_ROOM", false, publicTimer, wrapCallback(callback));
				loadPurchasesByFilter(1, wrapCallback(callback));
				loadPurchasesByFilter(2, wrapCallback(callback));
			}
		}
	}

	/**
	 * Example: the page "home" in admin mode with the test flag gives the path "/Test_admin/home".
	 */
	public void trackPageView(String page)
	{
		if (!screenshotMode)
		{
			Hashtable params = new Hashtable();
			params.put("cid", gaClientId);
			params.put("t", "pageview");
			params.put("dp", "/" + (statisticsTest ? "Test_" : "") + (adminMode ? "admin/" : "customer/") + page);
			params.put("dt", page);
			params.put("ul", Platform.getLocale());
			params.put("cd1", Platform.getDeviceModel());
			params.put("cd2", Platform.getOsVersion());
			if (!sessionStarted)
			{
				sessionStarted = true;
				params.put("sc", "start");
			}
			api.sendAnalytics(params);
		}
	}

	/**
	 * The session flag is cleared before the hit with sc=end, so the next hit starts a new
	 * session.
	 */
	public void trackEventEnd(String action, int value)
	{
		sessionStarted = false;
		trackEventFull(adminMode?"admin":"customer", action, appDetails != null ? appDetails.getName() : null, value, "end");
	}

	public void searchPages(String name, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("name", name);
		api.request("search_pages", req, new SearchPagesHandler(this, callback));
	}

	public void showNotifications(String threadId, boolean enabled, ResultCallback callback)
	{
		JsonObject req = ((JsonObject) (baseRequest.copy()));
		req.put("thread_id", threadId);

		String command;
		if (threadId == null)
		{
			command = enabled ? "enable_public_notif" : "disable_public_notif";
		}
		else
		{
			command = enabled ? "enable_private_notif" : "disable_private_notif";
		}
		api.request(command, req, new NotifSettingsHandler(this, callback));
	}

	/**
	 * Admins always count as logged in. customerOnly checks the IS_CUSTOMER_AUTHED setting;
	 * otherwise a known user name is enough.
	 */
	public boolean isLoggedIn(boolean customerOnly)
	{
		return adminMode || (customerOnly && AppConfig.getBoolean("IS_CUSTOMER_AUTHED", false)) || (!customerOnly && userName != null);
	}

	/** The item that shows the app's name (the splash's); it is set again when the details come */
	LayoutTextItem nameListener;

	/**
	 * The app's name from its details, or null before the first details; listener shows the name
	 * of the details that come later.
	 */
	public String getName(LayoutTextItem listener, int itemId)
	{
		nameListener = listener;
		return appDetails != null ? appDetails.getName() : null;
	}

	public String getDisplayName(LayoutItem container, int itemId)
	{
		String name = null;
		if (adminMode || editQueueId != null)
			name = appDetails.getName();
		else
			name = Platform.getDisplayName();
		return name;
	}

	public void fetchSettings(ResultCallback callback)
	{
		api.request("get_settings", baseRequest, new SettingsHandler(this, callback));
	}

	public void createApp(final String appId, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("app_id", appId);
		req.put("page_id", (appId != adminId && !adminId.equals(appId)) ? appId : null);
		boolean skipSocial = AppConfig.getBoolean("IS_APP_MARKETING_DUMMY", false);
		req.put("is_skip_social", skipSocial);
		req.put("empty_title_notif", Localizer.getString("TXT_EMPTY_TITLE_NOTIF"));
		api.request("create_app", req, new CreateAppHandler(this, appId, callback));
	}

	public boolean isAppEdited()
	{
		return appEdited;
	}

	/**
	 * Only a cached customer flagged is_blocked counts; a null or unknown id gives false.
	 */
	public boolean isBlocked(String custId)
	{
		boolean found = false;
		if (custId != null)
		{
			JsonObject cust = customers.getObject(custId);
			if (cust != null)
			{
				found = cust.getBoolean("is_blocked", false);
			}
		}
		return found;
	}

	public Flyer getFlyerById(String id)
	{
		return (Flyer) flyerMap.get(id);
	}

	/**
	 * Appends the 8 big-endian bytes of the current time in milliseconds, passed through
	 * HexCodec.encodeHex, to the device id. Two calls within the same millisecond on one device
	 * return the same id.
	 */
	public String generateId()
	{
		long time = System.currentTimeMillis();
		byte[] bytes = new byte[]
		{ (byte) ((time) >> 56), (byte) ((time) >> 48), (byte) ((time) >> 40), (byte) ((time) >> 32), (byte) ((time) >> 24), (byte) ((time) >> 16), (byte) ((time) >> 8), (byte) ((time)) };
		return api.getDeviceId() + new String(HexCodec.encodeHex(bytes));
	}

	public void logoutAdmin(ResultCallback callback)
	{
		api.request("logout_admin", baseRequest, new LogoutAdminHandler(this, callback));
	}

	public void updateEmail(String email, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("email", email);
		api.request("update_email", req, new UpdateEmailHandler(this, email, callback));
	}

	public Purchase getPurchaseById(String id)
	{
		return (Purchase) purchaseMap.get(id);
	}

	public Vector getPages()
	{
		return pages;
	}

	public void fetchPages(ResultCallback callback)
	{
		api.request("get_pages", baseRequest, new GetPagesHandler(this, callback));
	}

	/**
	 * The url parameter first carries the thread id into the request and is then reused for the
	 * command name; null selects the public notifications.
	 */
	public void fetchNotifications(String url, ResultCallback done)
	{
		JsonObject req = ((JsonObject) baseRequest.copy());
		req.put("thread_id", url);

		if (url == null)
		{
			url = "get_public_notif";
		}
		else
		{
			url = "get_private_notif";
		}
		api.request(url, req, new NotifFetchHandler(this, done));
	}

	/**
	 * The code is upper-cased before lookup, and -1 means unknown.
	 */
	public int getCountryIndex(String code)
	{
		Integer index = (Integer) countryIndices.get(code.toUpperCase());
		return (index != null) ? index.intValue() : -1;
	}

	public Vector getPurchasesCache()
	{
		return purchasesCache;
	}

	public void unsubscribe(ResultCallback callback)
	{
		api.request("unsubscribe", baseRequest, new PassThroughHandler(this, callback));
	}

	public void usePromoCode(String code, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("promo_code", code.toUpperCase());
		api.request("use_promo", req, new PassThroughHandler(this, callback));
	}

	public void clearPublicThreads()
	{
		publicStore = null;
		publicTimer.stop();
	}

	public void fetchPublicThreads(ResultCallback callback)
	{
		loadMessages(null, publicRoom, publicRoomMap, "PUBLIC_ROOM", false, publicTimer, callback);
	}

	public void fetchSubscribeParams(String code, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		if (code != null)
			req.put("promo_code", code.toUpperCase());
		api.request("get_subscribe_params", req, new SubscribeHandler(this, code, callback));
	}

	public void clearPrivateThreads()
	{
		privateStore = null;
		privateTimer.stop();
	}

	/**
	 * Uses the current privateRoomId; the key "PRIVATE_ROOM" + id is the one mergeMessages removes
	 * for threads that are gone.
	 */
	public void fetchPrivateThreads(ResultCallback callback)
	{
		loadMessages(privateRoomId, privateRoom, privateRoomMap, "PRIVATE_ROOM" + privateRoomId, false, privateTimer, callback);
	}

	public void fetchPageFeed(String pageId, ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("page_id", pageId);
		req.put("limit", 10);
		api.request("get_page_feed", req, new FlyersHandler(this, callback));
	}

	public void ackNotifications()
	{
		api.request("ack", baseRequest, null);
	}

	public void fetchAppDetails(ResultCallback callback)
	{
		fetchAppDetailsWith(true, callback);
	}

	public void fetchCustomer(String custId, ResultCallback callback)
	{
		JsonObject req = ((JsonObject) (baseRequest.copy()));
		req.put("other_cust_id", custId);
		api.request("get_customer", req, new CustomerSaveHandler(this, custId, callback));
	}

	public String getCustId()
	{
		return custId;
	}

	public void fetchFeed(ResultCallback callback)
	{
		JsonObject req = (JsonObject) baseRequest.copy();
		req.put("limit", 10);
		api.request("get_feed", req, new FeedHandler(this, callback));
	}

	public void fetchFlyer(String flyerId, ResultCallback callback)
	{
		JsonObject req = ((JsonObject) (baseRequest.copy()));
		req.put("flyer_id", flyerId);
		api.request("get_flyer", req, new FlyerHandler(this, flyerId, callback));
	}

	public String getAppName()
	{
		return userName != null ? userName : Localizer.getString("TXT_UNKNOWN");
	}

	public void fetchMessageThreads(ResultCallback callback)
	{
		threadTimer.stop();
		api.request("get_message_threads", baseRequest, new InboxHandler(this, callback));
	}

	/**
	 * Sends only when an edit queue id is configured; otherwise the callback is never called.
	 */
	public void sendEvent(String metadata, ResultCallback callback)
	{
		if (editQueueId != null)
		{
			JsonObject req = (JsonObject) baseRequest.copy();
			req.put("queue_id", editQueueId);
			req.put("data", metadata);
			api.requestWithFlags("event_send", req, 0, new PassThroughHandler(this, callback));
		}
	}

	public String getEmail()
	{
		return email;
	}

	public void approveApp(ResultCallback callback)
	{
		api.request("approve_app", baseRequest, new ForwardHandler(this, callback));
	}

	public String getAppId()
	{
		return appId;
	}

	/**
	 * Once countries are loaded, no request is made and the callback runs later through
	 * Platform.runLater.
	 */
	public void fetchCountries(ResultCallback callback)
	{
		if (countries != null)
		{
			if (callback != null)
				Platform.runLater(new CallbackRunnable(this, callback));
		}
		else
			api.request("fetch_countries", baseRequest, new CountriesHandler(this, callback));
	}

	public JsonObject getProfile()
	{
		return profile;
	}

	public void fetchFlyerTemplates(ResultCallback callback)
	{
		api.request("fetch_flyer_templates", baseRequest, new FlyerTemplatesHandler(this, callback));
	}

	public AppDetails getAppDetails()
	{
		return appDetails;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public Vector getFlyers()
	{
		return flyers;
	}

	public Vector getUnusedPurchases()
	{
		return unusedPurchases;
	}

	public Vector getUsedPurchases()
	{
		return usedPurchases;
	}

	public Vector getOtherPages()
	{
		return otherPages;
	}

	/**
	 * Each call returns new wrappers over the room's JSON.
	 */
	public Vector getPublicThreads()
	{
		return toMessages(publicRoom);
	}

	public Vector getRecentMessages()
	{
		return inboxThreads;
	}

	public Vector getPrivateThreads()
	{
		return toMessages(privateRoom);
	}

	public String getPrivateRoomId()
	{
		return privateRoomId;
	}

	public boolean isAdmin()
	{
		return adminMode;
	}

	public String getEditQueueId()
	{
		return editQueueId;
	}

	/**
	 * The form the handlers use to cache a value under its settings key.
	 */
	static void saveToCache(AppRepository repository, String name, JsonValue value)
	{
		repository.savePref(name, value);
	}

	// The other names the screens call for the members above.
	public void trackEvent(String action, int value)
	{
		trackEventCount(action, value);
	}

	public void logEvent(String action, int value)
	{
		trackEventCount(action, value);
	}

	public void log(String action, int value)
	{
		trackEventCount(action, value);
	}

	public AppDetails getAccount()
	{
		return appDetails;
	}

	public boolean isMarketing()
	{
		return marketingMode;
	}

	/**
	 * The publish and subscription checks of the admin screens always apply.
	 */
	public boolean isSubscriptionEnforced()
	{
		return true;
	}

	/**
	 * Makes the room the private one and loads its messages; the callback gets the status.
	 */
	public void loadMessage(String roomId, ResultCallback callback)
	{
		loadPrivateThreads(roomId, privateStore);
		fetchPrivateThreads(callback);
	}

	/**
	 * The flyer whose checkout is running; the payment screens clear it when a checkout ends
	 * without a purchase.
	 */
	public void setActivePurchase(Flyer flyer)
	{
		activePurchase = flyer;
	}

	/**
	 * Tells the server the notifications were seen, as on start and when one is opened; the
	 * refresh itself comes with onResume.
	 */
	public void startSync()
	{
		ackNotifications();
	}

}
