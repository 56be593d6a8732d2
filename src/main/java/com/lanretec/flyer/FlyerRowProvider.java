/*
 * Supplies the flyer list rows for MainScreen. The rows are a header, then a stats row for the
 * owner, then one row per entry in owner.flyers, then an add-flyer row for the owner. getItem()
 * refills one shared RowLayout per kind on every call, so a returned row holds valid data only
 * until the next call. Promoted flyers, meaning those with a deal price above zero, get a
 * countdown and keep rescheduling the owner's refresh timer while their deal is still running.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.RowLayout;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.resource.Localizer;

class FlyerRowProvider implements ItemSource {

    final MainScreen owner;
    final boolean isOwner;
    final String[] tierImages;
    final String[] tierTexts;
    final String emptyPic;
    final boolean showActions;
    
    RowLayout headerRow, addFlyerRow, statsRow, flyerRow;
    
    FlyerRowProvider(MainScreen owner, boolean isOwner, 
            String[] tierImages, String[] tierTexts, 
            String emptyPic, boolean showActions) {
        this.owner = owner;

        this.isOwner = isOwner;
        this.tierImages = tierImages;
        this.tierTexts = tierTexts;
        this.emptyPic = emptyPic;
        this.showActions = showActions;

        headerRow = new RowLayout("header_dummy");
        addFlyerRow = new RowLayout("add_flyer_dummy");
        statsRow = new RowLayout(new String[1],
                new String[4], "stats");
        flyerRow = new RowLayout(
                new String[4],
                new String[15],
                new String[5],
                null, 
                null,
                null,
                new String[1],
                "flyer");
    }

    @Override
    public int size() {
        // Owner example with 3 flyers: 3 + 3 = 6 rows (header, stats, three flyers, add-flyer). A
        // visitor gets 3 + 1 = 4 rows, with no stats or add-flyer row.
        int count = owner.flyers.size();
        count += isOwner ? 3 : 1;
        return count;
    }

    @Override
    public RowLayout getItem(int index) {
        RowLayout item;

        if (index == 0) {
            item = headerRow; // header
        } else {
            // position counts rows after the header, and for the owner it is shifted once more
            // past the stats row. A position at or beyond the flyer count is the add-flyer row,
            // and only the owner's size leaves room for it.
            int position = index - 1;
            
            // stats row
            if (isOwner) {
                
                if (position == 0) {
                    // getTier() indexes both arrays directly, so they need an entry for every tier
                    // value the business can return.
                    statsRow.images[0] = tierImages[owner.business.getTier()];
                    statsRow.labels[0] = tierTexts[owner.business.getTier()];
                    statsRow.labels[1] = AppSell.formatCompactNumber(owner.business.getTotalLikes(), 4);
                    statsRow.labels[2] = AppSell.formatCompactNumber(owner.business.getTotalViews(), 4);
                    statsRow.labels[3] = AppSell.formatCompactNumber(owner.business.getTotalSales(), 4);
                    return statsRow;
                }
                
                position--;
            }
            
            // flyer item or add-flyer row
            if (position < owner.flyers.size()) {
                Flyer flyer = (Flyer) owner.flyers.elementAt(position);
                boolean isPromoted = flyer.getDealPrice() > 0;
                flyerRow.images[0] = AppSell.getInstance().loadImage(
                    flyer.getPic(), emptyPic, owner.flyerList, index);
                flyerRow.images[1] = isOwner ? "heart_on" : "heart_off,0";
                flyerRow.images[2] = (isOwner ? "views" : null);
                flyerRow.images[3] = null;
                flyerRow.labels[0] = AppSell.formatShortAge(flyer.getCreatedTime());
                flyerRow.labels[1] = AppSell.formatCompactNumber(flyer.getLikeCount(), 4);
                flyerRow.labels[2] = (isOwner ? AppSell.formatCompactNumber(flyer.getViewCount(), 4) : null);
                flyerRow.richTexts[0] = flyer.getDescription();
                // The default status text is the demo label for an unpublished owner view, and
                // none otherwise. The promoted branch below may replace it.
                flyerRow.labels[4] = !owner.isPublished && isOwner ? Localizer.get("TXT_DEMO_FLYER") : null;
                flyerRow.labels[13] = isOwner && isPromoted ? "\uf0d6" : null;
                flyerRow.labels[14] = isOwner && isPromoted ? AppSell.formatCompactNumber(flyer.getSoldCount(), 4) : null;
                flyerRow.buttons[0] = isOwner ? null : (flyer.isLiked() ? "@heart_on,255|heart_on,128|heart_on,255" : "@heart_off,255|heart_off,128|heart_off,255");
                flyerRow.buttons[1] = showActions ? "@||||\uf014" : null;
                flyerRow.buttons[2] = showActions && flyer.getDealOptions() != null ? "@||||\uf040" : null;
                flyerRow.buttons[3] = showActions && isPromoted ? "@||||\uf129" : null;
                
                if (isPromoted) {
                    long now = System.currentTimeMillis();
                    long remaining = flyer.getDealEndTime() - now;
                    // The first image spec is picked when less than ten minutes remain. This
                    // includes deals already past their end time, because the clamp to zero comes
                    // afterwards.
                    flyerRow.images[3] = remaining < 10 * 60 * 1000 ?
                        "#0xff9d55,255,0xff5555,255,270" : 
                        "#0xc8c8c8,255,0xffffff,255,270";
                    
                    // Only a deal that is still running reschedules the refresh timer, so redraws
                    // for the countdown stop once the deal has ended.
                    if (remaining < 0) {
                        remaining = 0;
                    } else {
                        // keep the countdown ticking
                        owner.refreshTimer.schedule(1000L);
                    }
                    
                    
                    // When published, sold out takes precedence over expired. A running deal with
                    // stock keeps the label set above.
                    if (owner.isPublished) {
                        if (flyer.getRemainingStock() <= 0) {
                            flyerRow.labels[4] = Localizer.get("TXT_SOLD_OUT");
                        } else if (remaining <= 0) {
                            flyerRow.labels[4] = Localizer.get("TXT_EXPIRED");
                        }
                    }
                    
                    // Example: 90,061,000 ms left gives 90,061 s, so s = 1; 1,501 min, so m = 1;
                    // 25 h, so h = 1; and 1 day. All four are shown as 01.
                    long seconds = remaining / 1000;
                    int s = (int) (seconds % 60);
                    long minutes = seconds / 60;
                    int m = (int) (minutes % 60);
                    long hours = minutes / 60;
                    int h = (int) (hours % 24);
                    long days = hours / 24;
                    int d = (int) (days);
                    
                    flyerRow.labels[5] = StringUtil.zeroPad(d, 2);
                    flyerRow.labels[6] = Localizer.get("TXT_COUNTDOWN_DAYS");
                    flyerRow.labels[7] = StringUtil.zeroPad(h, 2);
                    flyerRow.labels[8] = Localizer.get("TXT_COUNTDOWN_HOURS");
                    flyerRow.labels[9] = StringUtil.zeroPad(m, 2);
                    flyerRow.labels[10] = Localizer.get("TXT_COUNTDOWN_MINS");
                    flyerRow.labels[11] = StringUtil.zeroPad(s, 2);
                    flyerRow.labels[12] = Localizer.get("TXT_COUNTDOWN_SECS");
                    // Only visitors get a buy button.
                    flyerRow.buttons[4] = !isOwner ?
                        Localizer.get("TXT_FLYER_BUY") : null;
                } else {
                    // Non-promoted flyers clear every countdown slot and the buy button, because
                    // the shared layout may still hold a previous flyer's values.
                    flyerRow.labels[5] = null;
                    flyerRow.labels[6] = null;
                    flyerRow.labels[7] = null;
                    flyerRow.labels[8] = null;
                    flyerRow.labels[9] = null;
                    flyerRow.labels[10] = null;
                    flyerRow.labels[11] = null;
                    flyerRow.labels[12] = null;
                    flyerRow.buttons[4] = null;
                }
                
                item = flyerRow;
            } else {
                item = addFlyerRow;
            }
        }

        return item;
    }
}
