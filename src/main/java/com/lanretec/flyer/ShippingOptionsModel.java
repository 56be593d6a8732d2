/*
 * Supplies the rows of the shipping options list, one per entry of the shippingOptions JSON array.
 * Each getItem call points the shared ShippingOption at the requested entry. It then fills the row
 * with the option's description, its price as formatted by the owner, and a local or international
 * label.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.ListRow;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.StringUtil;
import java.util.Objects;

///////////////////////////////////////////////////////////////////////
// ItemSource implementation for "Shipping Options List"
//
class ShippingOptionsModel implements ItemSource
{
    final AppSell owner;
    final JsonArray shippingOptions;
    ShippingOption priceModel;
    ListRow row;
    
    ShippingOptionsModel(final AppSell owner, final JsonArray shippingOptions) {
        super();
        this.owner = owner;
        this.shippingOptions = shippingOptions;
        // requireNonNull throws a NullPointerException here if owner.appModel is null.
        this.priceModel = new ShippingOption(Objects.<AppRepository>requireNonNull(owner.appModel), null);
        // This single row, like priceModel, is overwritten by every getItem call, so a caller must
        // read it before requesting another row.
        this.row = new ListRow(null, new String[3]);
    }
    
    @Override
    public int size() {
        return this.shippingOptions.size();
    }
    
    @Override
    public ListRow getItem(final int index) {
        // Points the shared model at option index before reading its price and text.
        this.priceModel.values = (JsonObject)this.shippingOptions.get(index);
        final long price = this.priceModel.getPrice();
        final String formatAmount = this.owner.formatAmount(price);
        this.row.texts[0] = this.priceModel.getDesc();
        this.row.texts[1] = StringUtil.formatMessage("!TXT_DELIVERY_SHIPPING_PRICE", new Object[] { formatAmount });
        this.row.texts[2] = (this.priceModel.isInternational() ? "!TXT_DELIVERY_SHIPPING_INTERNATIONAL" : "!TXT_DELIVERY_SHIPPING_LOCAL");
        return this.row;
    }
}
