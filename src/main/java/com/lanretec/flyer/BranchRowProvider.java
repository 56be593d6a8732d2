/*
 * Supplies the rows of the branch list for MainScreen. On a call that finds owner.branchRows
 * empty, size() fills it with row keys, which are string markers and Integer branch indices.
 * getItem() maps each key back to one of the RowLayout objects and refills that layout on every
 * call. The editable flag decides which rows exist. mode decides whether edit buttons and numbered
 * branch titles appear, and whether empty fields stay visible with placeholder text.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.RowLayout;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.resource.Localizer;
import java.util.Enumeration;

class BranchRowProvider implements ItemSource {

    final MainScreen owner;
    final boolean editable;
    final int mode;
    
    /**
     * Each row kind has one shared layout, and getItem overwrites its slots on each call, so a
     * returned row holds valid data only until the next call.
     */
    RowLayout headerRow, aboutRow, messageRow, termsRow, branchRow, addBranchRow;
    
    BranchRowProvider(MainScreen owner, 
            boolean editable, int mode) {
        this.owner = owner;
        this.editable = editable;
        this.mode = mode;

        headerRow = new RowLayout("header_dummy");
        aboutRow = new RowLayout(null,
                new String[1],
                new String[1],
                null,
                null,
                null,
                new String[1],
                "aboutus");
        messageRow = new RowLayout("message");
        
        termsRow = new RowLayout("terms");
        // The slot counts match getItem: two images, nine labels and four buttons.
        branchRow =  new RowLayout(
                new String[2],
                new String[9],
                new String[4],
                "branch");
        addBranchRow = new RowLayout("add_branch");
    }

    @Override
    public int size() {
        // The key list is built only when it is empty and is reused afterwards, so its owner must
        // empty it for changed branches or flags to show.
        if (owner.branchRows.size() == 0) {
            // Editable example with two branches: header_dummy, aboutus, 0, 1, add_branch, so
            // size() returns 5. The about row is present even without about text.
            if (editable) {
                owner.branchRows.addElement("header_dummy");
                owner.branchRows.addElement("aboutus");
                
                for (int i = 0, count = owner.business.getBranchCount(); i < count; i++) {
                    owner.branchRows.addElement(new Integer(i));
                }
                
                owner.branchRows.addElement("add_branch");
            } else {
                owner.branchRows.addElement("header_dummy");
                
                if (owner.business.getAbout() != null) {
                    owner.branchRows.addElement("aboutus");
                }
                
                for (int i = 0, count = owner.business.getBranchCount(); i < count; i++) {
                    owner.branchRows.addElement(new Integer(i));
                }
                
                owner.branchRows.addElement("terms");
            }
        }

        return owner.branchRows.size();
    }

    @Override
    public RowLayout getItem(int index) {
        RowLayout item = null;
        
        Object node = owner.branchRows.elementAt(index);
        
        // Keys are compared by identity. This matches because size() adds the same interned string
        // literals, so any key added elsewhere must be one of these literals.
        if (node == "header_dummy") {
            item = headerRow;
        } else if (node == "aboutus") {
            String about = owner.business.getAbout();
            
            // The button appears only when mode is non-zero. The empty-about label and the rich
            // text exclude each other, and which one is set depends on whether the about text is
            // non-empty.
            aboutRow.buttons[0] = mode != 0 ? "\uf14b" : null;
            aboutRow.labels[0] = about == null || about.length() == 0 ? 
                Localizer.get("TXT_EMPTY_ABOUT") : null;
            aboutRow.richTexts[0] = about != null && about.length() > 0 ? owner.business.getAboutText() : null;
            
            item = aboutRow;
        } else if (node == "message") {
            item = messageRow;
        } else if (node == "terms") {
            item = termsRow;
        } else if (node == "add_branch") {
            item = addBranchRow;
        } else if (node instanceof Integer) {
            int branchIndex = ((Integer) node).intValue();
            
            Branch branch = owner.business.getBranch(branchIndex);
            
            if (mode != 0) {
                // Edit mode shows a 1-based title, so branch index 0 is formatted with 1.
                branchRow.labels[0] = StringUtil.formatMessage(
                        Localizer.get("TXT_BRANCH"), 
                        new Object[] { new Integer(branchIndex + 1) });
                branchRow.images[0] = "#0xffffff";
                branchRow.buttons[0] = "\uf014";
            } else {
                branchRow.labels[0] = null;
                 branchRow.images[0] = null;
                branchRow.buttons[0] = null;
            }
            
            String loc = branch.getLocation();
            
            // A missing location is hidden only in mode zero. In other modes it stays visible with
            // the empty-location placeholder.
            if (loc == null && mode == 0)
            {
                branchRow.buttons[1] = null;
                branchRow.labels[1] = branchRow.labels[2] = null;
                branchRow.images[1] = null;
            } else {
                branchRow.buttons[1] = mode != 0 ? "\uf14b" : null;
                branchRow.labels[1] = "\uf041";
                branchRow.labels[2] = loc != null ? loc : 
                        Localizer.get("TXT_EMPTY_LOCATION");
                String map = owner.store.getMapUrl(branch, 
                    "map_mask", owner.branchList, index);
                // The mask name is appended only when a map URL came back; otherwise the image
                // slot is cleared.
                branchRow.images[1] = map == null ? null : (map + ",map_mask");
            }
            
            String phone = branch.getPhone();
            
            // Same rule as for location: the phone is hidden only when it is absent in mode zero.
            if (phone == null && mode == 0)
            {
                branchRow.buttons[2] = branchRow.labels[3] = branchRow.labels[4] = null;
            } else {
                branchRow.buttons[2] = (mode != 0 ? "\uf14b" : null);
                branchRow.labels[3] = "\uf095";
                branchRow.labels[4] = (phone != null ? phone : 
                        Localizer.get("TXT_EMPTY_PHONE"));
            }
            
            StringBuilder timeSb = new StringBuilder();
            Enumeration opensAt = branch.getOpeningHours();
            
            if (opensAt == null && mode == 0) {
                branchRow.buttons[3] = null;
                branchRow.labels[5] = branchRow.labels[6] = branchRow.labels[7] = branchRow.labels[8] = null;
            } else {
                // In non-zero modes this call may receive null. It fills timeSb and returns
                // whether the branch is open now. That result picks at most one of the opened and
                // closed labels, and neither is set when there are no hours.
                boolean isOpened = owner.formatOpeningHours(opensAt, timeSb);
                branchRow.buttons[3] = (mode != 0 ? "\uf14b" : null);
                branchRow.labels[5] = "\uf017";
                branchRow.labels[6] = timeSb.toString();
                branchRow.labels[7] = opensAt != null && isOpened ? Localizer.get("TXT_OPENED_NOW") : null;
                branchRow.labels[8] = opensAt != null && !isOpened ? Localizer.get("TXT_CLOSED_NOW") : null;
            }
            
            item = branchRow;
        }

        return item;
    }
}
