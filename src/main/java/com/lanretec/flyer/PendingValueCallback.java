/*
 * Receives a requested value and applies it to a layout item. The entry under key is removed from
 * owner.pendingRequests on every result, successful or not. On status 0 with an item present,
 * image and button items take the value as their image, list items refresh only the row at index,
 * and then the optional callback runs.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutListItem;

///////////////////////////////////////////////////////////////////////
// ValueCallback that clears the pending request and updates the
// target item once the value has arrived.
//
class PendingValueCallback implements ValueCallback
{
    final AppSell owner;
    final String key;
    final LayoutItem item;
    final int index;
    final Runnable callback;
    
    PendingValueCallback(final AppSell owner, final String key, final LayoutItem item, final int index, final Runnable callback) {
        super();
        this.owner = owner;
        this.key = key;
        this.item = item;
        this.index = index;
        this.callback = callback;
    }
    
    @Override
    public void onValue(final int status, final String value) {
        this.owner.pendingRequests.remove(this.key);
        if (status == 0 && this.item != null) {
            // Checks are made in this order and stop at the first match; an item of none of these
            // types is left alone, but the callback still runs.
            if (this.item instanceof LayoutImageItem) {
                ((LayoutImageItem)this.item).setImage(value);
            }
            else if (this.item instanceof LayoutButtonItem) {
                ((LayoutButtonItem)this.item).setImage(value);
            }
            else if (this.item instanceof LayoutListItem) {
                ((LayoutListItem)this.item).refreshItem(this.index);
            }
            else if (this.item instanceof LayoutListExItem) {
                ((LayoutListExItem)this.item).refreshItem(this.index);
            }
            if (this.callback != null) {
                this.callback.run();
            }
        }
    }
}
