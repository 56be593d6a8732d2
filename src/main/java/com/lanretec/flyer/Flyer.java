package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonNumber;
import com.lanretec.framework.util.JsonObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One feed item: a flyer (type 0) or a coupon (type 3), over the JSON object the server sends.
 */
public class Flyer {

    final AppRepository store;
    /**
     * The server's object itself; like() writes the new like count into it.
     */
    JsonObject data;
    private Vector links;

    public Flyer(AppRepository store, JsonObject data) {
        this.store = store;
        this.data = data;
    }

    public String getId() { return data.getString("flyer_id"); }
    public String getFlyerId() { return getId(); }
    /**
     * A missing type reads as 0, a flyer.
     */
    public int getType() { return data.optInt("type", 0); }
    public int getCouponType() { return getType(); }
    public String getTitle() { return data.getString("title"); }
    public String getText() { return data.getString("text"); }
    public String getDescription() { return data.getString("details"); }
    /** The details, null when there are none, as an empty details field gives them */
    public String getDetails() { return "".equals(getDescription()) ? null : getDescription(); }
    /**
     * Falls back to the title when the answer has no item_name.
     */
    public String getItemName() { return data.has("item_name") ? data.getString("item_name") : getTitle(); }
    public String getTheme() { return data.getString("theme"); }
    public String getTemplateInfo() { return getTheme(); }
    public String getCurrencyId() { return data.getString("currency_id"); }
    public String getImageUrl() { return data.getString("picture"); }
    public String getPic() { return getImageUrl(); }
    public JsonArray getPictures() { return (JsonArray) data.get("more_pics"); }
    public JsonObject getFieldValues() { return data.getObject("flyer_data"); }
    /**
     * Only flyers made in the editor carry field values, so only they can be edited.
     */
    public Object getEditInfo() { return getFieldValues(); }
    public Object getDealOptions() { return getFieldValues(); }

    /**
     * The extra pictures as JsonString items. The same Vector is returned on each call, so
     * entries that a caller removes stay removed.
     */
    public Vector getLinks() {
        // Built on the first call from more_pics; a flyer without pictures gets an empty Vector,
        // never null.
        if (links == null) {
            links = new Vector();
            if (getPictures() != null)
                for (Enumeration e = getPictures().elements(); e.hasMoreElements();)
                    links.addElement(e.nextElement());
        }
        return links;
    }

    public long getCreatedTime() { return getTime("created_time"); }
    public long getExpiryTime() { return getTime("expire_time"); }
    public long getExpiry() { return getExpiryTime(); }
    public long getDealEndTime() { return getExpiryTime(); }
    /**
     * A time of Long.MIN_VALUE counts as no expiry, so such a flyer never expires.
     */
    public boolean isExpired() { return getExpiryTime() != Long.MIN_VALUE && getExpiryTime() < System.currentTimeMillis(); }

    public long getPrice() { return data.optLong("price", 0L); }
    public long getDealPrice() { return getPrice(); }
    public long getAmount() { return getPrice(); }
    public int getQuantity() { return data.optInt("limit", 0); }
    public int getCouponCount() { return getQuantity(); }
    public int getPercentage() { return data.optInt("percentage", 0); }
    public int getBuyCount() { return data.optInt("buy_count", 0); }
    public int getGetCount() { return data.optInt("get_count", 0); }

    public int getLikeCount() { return data.optInt("likes", 0); }
    public int getViewCount() { return data.optInt("views", 0); }
    public int getPurchaseCount() { return data.optInt("purchased", 0); }
    public int getPurchasedCount() { return getPurchaseCount(); }
    public int getSoldCount() { return getPurchaseCount(); }
    public int getRedeemedCount() { return data.optInt("redeemed", 0); }
    /**
     * Without a server count, the coupons left are the quantity less those purchased.
     */
    public int getLeftCount() { return data.optInt("left", getQuantity() - getPurchaseCount()); }
    /**
     * With limit 50, purchased 12 and no "left" field, 38 are left.
     */
    public int getAvailableCount() { return getLeftCount(); }
    public int getRemainingStock() { return getLeftCount(); }
    public long getRevenues() { return data.optLong("revenues", 0L); }

    public String getPickupBranches() { return data.getString("pickup_branches"); }
    public JsonArray getShippings() { return (JsonArray) data.get("shippings"); }
    /**
     * 0 without shippings; getShippingOption needs an index below this count.
     */
    public int getShippingOptionCount() { return getShippings() != null ? getShippings().size() : 0; }
    public ShippingOption getShippingOption(int i) { return new ShippingOption(store, (JsonObject) getShippings().get(i)); }

    /**
     * Flyers match by id, not by object; a null other never matches.
     */
    public boolean matches(Flyer other) { return other != null && getId().equals(other.getId()); }

    /**
     * Liked when LIKED_FLYERS holds the id or the server's is_liked flag says so.
     */
    public boolean isLiked() { return store.likedFlyers.has(getId()) || data.optBoolean("is_liked", false); }

    /**
     * Likes the flyer once: counts it locally, remembers it under LIKED_FLYERS and tells the
     * server.
     */
    public void like() {
        // Once liked, further calls do nothing, so the count goes up at most once.
        if (!isLiked()) {
            // The count is raised in the local data so the row shows it before the server answers.
            data.put("likes", getLikeCount() + 1);
            store.likedFlyers.put(getId(), true);
            AppRepository.saveToCache(store, "LIKED_FLYERS", store.likedFlyers);
            JsonObject req = (JsonObject) store.baseRequest.copy();
            req.put("flyer_id", getId());
            req.put("is_like", true);
            // No handler: the answer is not awaited, and the local like stays whatever the server
            // says.
            store.api.request("like_flyer", req, null);
        }
    }

    /**
     * Drops the flyer from the feed at once and asks the server to delete it; the feed is
     * reloaded after the answer.
     */
    public void delete() {
        // The flyer leaves both the list and the id map before the request, so the rows drop it at
        // once.
        store.flyers.removeElement(this);
        store.flyerMap.remove(getId());
        JsonObject req = (JsonObject) store.baseRequest.copy();
        req.put("flyer_id", getId());
        store.api.request("delete_flyer", req, new ReloadHandler(store, null, true));
    }

    private long getTime(String key) {
        // A numeric field is read as is; any other form goes through AppRepository.getLongField.
        return data.get(key) instanceof JsonNumber ? data.optLong(key, 0L) : AppRepository.getLongField(data, key);
    }
}
