/*
 * Wraps the app's JSON details and reads each field with a default when it is absent. The getters
 * work directly on the wrapped object, and so do the setters and getBranches, so what they change
 * stays in it. Some defaults are chained: with no price fields set, the factor and the step both
 * fall back to the currency unit, 100.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.JsonString;

/**
 * The app's details as the server keeps them (get_app_details), cached under APP_DETAILS.
 */
public class AppDetails {

    final AppRepository store;
    JsonObject data;

    /**
     * A null object, as when nothing is cached yet, reads as empty details.
     */
    public AppDetails(AppRepository store, JsonObject data) {
        this.store = store;
        // The empty object replaces a null, so every getter works, but the store then holds a
        // different object from the caller's null.
        this.data = data != null ? data : new JsonObject();
    }

    public String getId() { return data.getString("app_id"); }
    public String getName() { return data.getString("name"); }
    public String getAbout() { return data.getString("about"); }
    /**
     * The about text is run through the store's linkify before it is shown; getAbout gives the raw
     * field.
     */
    public String getAboutText() { return store.linkify(getAbout()); }
    public String getLanguage() { return data.getString("language"); }
    public String getCountry() { return data.getString("country"); }
    public String getPicture() { return data.getString("picture"); }
    public String getLogo() { return getPicture(); }
    public String getPictureType() { return data.optString("picture_type", "image/png"); }
    public String getCover() { return data.getString("cover"); }
    public String getCoverType() { return data.optString("cover_type", "image/png"); }
    public int getAccountType() { return data.optInt("account_type", 0); }

    public String getCurrencySymbol() { return data.optString("currency_symbol", "$"); }
    /**
     * The minor units in one major unit, 100 unless the server says otherwise.
     */
    public int getCurrencyUnit() { return data.optInt("currency_unit", 100); }
    /**
     * When price_factor is missing, the currency unit is used, and price_step in turn falls back
     * to this factor.
     */
    public int getPriceFactor() { return data.optInt("price_factor", getCurrencyUnit()); }
    public int getPriceStep() { return data.optInt("price_step", getPriceFactor()); }
    /** The largest whole price that the price_digits digits hold: 9999 for 4 */
    public int getPriceDigits() { return (int) Math.pow(10, data.optInt("price_digits", 5)) - 1; }
    public int getMinPrice() { return data.optInt("min_price", 0); }
    public int getMaxPrice() { return data.optInt("max_price", 1000); }

    /**
     * The labels of the payment options; their checkout pages come from getPurchaseUrl.
     */
    public String[] getPaymentOptions() {
        // Without payment_options the result is an empty array. Each item is cast to JsonString.
        JsonArray options = data.has("payment_options") ? (JsonArray) data.get("payment_options") : new JsonArray();
        String[] titles = new String[options.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = ((JsonString) options.get(i)).getText();
        return titles;
    }

    public String getPurchaseUrl(int option) { return ((JsonString) ((JsonArray) data.get("purchase_urls")).get(option)).getText(); }

    public JsonArray getBranches() {
        // A missing branches array is added to data on the first read. Branches that callers add
        // to the returned array therefore stay in the details.
        if (!data.has("branches"))
            data.put("branches", new JsonArray());
        return (JsonArray) data.get("branches");
    }
    public int getBranchCount() { return getBranches().size(); }
    /**
     * Each call builds a new Branch over the same item object, so edits through any of them show
     * in the details.
     */
    public Branch getBranch(int i) { return new Branch(store, (JsonObject) getBranches().get(i)); }

    /**
     * Returns null when no branch has the id.
     */
    public Branch findBranch(String id) {
        // The id must not be null, since equals is called on it. On a match a second Branch over
        // the same item is returned.
        for (int i = 0; i < getBranchCount(); i++)
            if (id.equals(getBranch(i).getId()))
                return getBranch(i);
        return null;
    }

    public void setFbPolling(boolean enabled) { data.put("is_do_polling", enabled); }
    public int getRevision() { return data.optInt("revision", 0); }
    public void setRevision(int revision) { data.put("revision", revision); }

    public long getTransferred() { return data.optLong("transferred", 0L); }
    public long getThisMonth() { return data.optLong("this_month", 0L); }
    public long getPending() { return data.optLong("pending", 0L); }

    /**
     * The default of -1 marks no payout type.
     */
    public int getLinkedType() { return data.optInt("withdrawal_type", -1); }
    public JsonObject getLinkedAccount() { return data.getObject("withdrawal_data"); }
    /**
     * -1 while no payout account is linked.
     */
    public int getLinkedAccountIndex() { return getLinkedAccount() != null ? getLinkedType() : -1; }

    /**
     * 0 unpublished ... 3 published.
     */
    public int getPublishState() { return data.optInt("publish_state", 0); }
    /**
     * 3 once licensed.
     */
    public int getStatus() { return data.optInt("status", 0); }
    /**
     * 0 none, 1 trial, 2 and 3 subscribed.
     */
    public int getSubscriptionState() { return data.optInt("subscription_state", 0); }
    public JsonObject getSubscription() {
        // A missing subscription gives a fresh empty object that is not stored, so writes to it
        // are lost.
        JsonObject subscription = data.getObject("subscription");
        return subscription != null ? subscription : new JsonObject();
    }

    public int getTier() { return data.optInt("tier", 0); }
    public long getTotalLikes() { return data.optLong("total_likes", 0L); }
    public long getTotalViews() { return data.optLong("total_views", 0L); }
    public long getTotalSales() { return data.optLong("total_sales", 0L); }
}
