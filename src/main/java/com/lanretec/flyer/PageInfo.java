/*
 * Read-only view over a page's JSON values, where isApp falls back to false when the flag is
 * missing.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

public class PageInfo {

    JsonObject values;

    PageInfo(JsonObject values) {
        this.values = values;
    }

    public String getPageId() {
        return values.getString("page_id");
    }

    public String getName() {
        return values.getString("name");
    }

    public String getPic() {
        return values.getString("pic");
    }

    public boolean isApp() {
        return values.optBoolean("is_app", false);
    }
}
