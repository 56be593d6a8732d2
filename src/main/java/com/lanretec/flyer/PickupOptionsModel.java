/*
 * Supplies the rows of the pickup branch list, one more than there are branches because row 0
 * stands for all branches. Each row's check glyph depends only on whether selectedIds has a key:
 * "all" for row 0, the branch id for the others.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.ListRow;
import java.util.Hashtable;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////
// ItemSource implementation for "Pickup Options List"
//
class PickupOptionsModel implements ItemSource
{
    final AppSell owner;
    final Vector items;
    final Hashtable selectedIds;
    ListRow row;
    
    PickupOptionsModel(final AppSell owner, final Vector items, final Hashtable selectedIds) {
        super();
        this.owner = owner;
        this.items = items;
        this.selectedIds = selectedIds;
        // A single two-text row is reused and overwritten by every getItem call, so a caller must
        // use it before asking for the next row.
        this.row = new ListRow(null, new String[2]);
    }
    
    @Override
    public int size() {
        return this.items.size() + 1;
    }
    
    @Override
    public ListRow getItem(final int index) {
        // First row selects all branches; the glyphs are checked and unchecked boxes
        if (index == 0) {
            this.row.texts[0] = (this.selectedIds.containsKey("all") ? "\uf046" : "\uf096");
            this.row.texts[1] = "!TXT_DELIVERY_PICKUP_ALL_BRANCHES";
        }
        else {
            // Row i shows branch i - 1; with three branches size() is 4 and row 2 shows the second
            // branch.
            final Branch branch = (Branch)this.items.elementAt(index - 1);
            this.row.texts[0] = (this.selectedIds.containsKey(branch.getId()) ? "\uf046" : "\uf096");
            this.row.texts[1] = branch.getName();
        }
        return this.row;
    }
}
