/*
 * Drives the delivery options editor: a list of shipping options held as JSON objects, a slide-in
 * panel for one option's description, price and international flag, a two-part price popup, and a
 * pickup branch picker. shippingIndex and price hold the option being edited, from "edit_shipping"
 * or "add_shipping" until "accept_shipping" saves it. selectedBranches is shared with the caller
 * and holds the key "all" when no single branch is picked. Price entry hands off to PriceEditLayer
 * and PriceEditCallback, which write price back into this object.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.StringUtil;

import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

class DeliveryOptionsLayer extends InputHandler {
   final LayoutButtonItem priceLabel;
   final LayoutButtonItem branchesLabel;
   final LayoutTextEditItem descEdit;
   final LayoutButtonItem acceptButton;
   final LayoutButtonItem internationalBtn;
   final LayoutButtonItem domesticBtn;
   final LayoutListExItem shippingList;
   final JsonArray shippingOptions;
   final LayoutContainerItem shippingPanel;
   final LayoutListExItem branchesList;
   final Vector branches;
   final LayoutButtonItem pickupToggle;
   /**
    * Minor units per major unit, e.g. 100; one less than its digit count sets the width of the
    * minor price field.
    */
   final int priceUnit;
   /**
    * Cap on the major part of a price, applied both when the popup opens and when its value is
    * committed.
    */
   final int priceMax;
   final LayoutTextEditItem priceMajorEdit;
   final LayoutTextEditItem priceMinorEdit;
   final LayoutContainerItem priceEditPopup;
   final LayoutContainerItem priceEditPanel;
   /**
    * Price of the option being edited, in minor units: major * priceUnit + minor.
    */
   long price = 0L;
   /**
    * Index into shippingOptions of the option being edited, or -1 for a new option not yet in the
    * array.
    */
   int shippingIndex;
   // the key "all" stands for every branch
   final Hashtable selectedBranches;
   /**
    * Pending close of the price popup; replaced each time the popup opens and scheduled by
    * PriceEditLayer.
    */
   DelayedCallback pricePopup;
	final AppSell screen;
   /**
    * Loads one shipping entry into the editor fields; the accept button shows state 2 while the
    * description is empty or null.
    */
   private void applyShipping(int index, String desc, long newPrice, boolean international) {
      this.shippingIndex = index;
      this.price = newPrice;
      this.refreshPriceLabel();
      this.descEdit.setText(desc);
      this.acceptButton.setState(desc != null && desc.length() != 0?0:2);
      if(international) {
         this.internationalBtn.setChecked(true);
      } else {
         this.domesticBtn.setChecked(true);
      }

   }

   /**
    * Also called by PriceEditCallback once the popup commits a new price.
    */
   final void refreshPriceLabel() {
      this.priceLabel.setText(this.screen.formatAmount(this.price));
   }

   private void refreshBranchesLabel() {
      // An empty selection and the "all" key both show the all-branches text; only specific branch
      // ids show the select-branches text.
      this.branchesLabel.setText(this.selectedBranches.size() == 0 || this.selectedBranches.containsKey("all")?"!TXT_DELIVERY_PICKUP_ALL_BRANCHES":"!TXT_DELIVERY_PICKUP_SELECT_BRANCHES");
   }

   DeliveryOptionsLayer(AppSell screen, LayoutButtonItem priceLabel, LayoutButtonItem branchesLabel, Hashtable selectedBranches, LayoutTextEditItem descEdit, LayoutButtonItem acceptButton, LayoutButtonItem internationalBtn, LayoutButtonItem domesticBtn, LayoutListExItem shippingList, JsonArray shippingOptions, LayoutContainerItem shippingPanel, LayoutListExItem branchesList, Vector branches, LayoutButtonItem pickupToggle, int priceUnit, int priceMax, LayoutTextEditItem priceMajorEdit, LayoutTextEditItem priceMinorEdit, LayoutContainerItem priceEditPopup, LayoutContainerItem priceEditPanel) {
      super();
   	this.screen = screen;
      this.priceLabel = priceLabel;
      this.branchesLabel = branchesLabel;
      this.selectedBranches = selectedBranches;
      this.descEdit = descEdit;
      this.acceptButton = acceptButton;
      this.internationalBtn = internationalBtn;
      this.domesticBtn = domesticBtn;
      this.shippingList = shippingList;
      this.shippingOptions = shippingOptions;
      this.shippingPanel = shippingPanel;
      this.branchesList = branchesList;
      this.branches = branches;
      this.pickupToggle = pickupToggle;
      this.priceUnit = priceUnit;
      this.priceMax = priceMax;
      this.priceMajorEdit = priceMajorEdit;
      this.priceMinorEdit = priceMinorEdit;
      this.priceEditPopup = priceEditPopup;
      this.priceEditPanel = priceEditPanel;
   }

   @Override
   public boolean onCommand(String command, int type) {
      // The type groups commands by event kind: 2 for button taps, 3 for text changes, 4 for list
      // selections.
      switch(type) {
      case 2:
         if(command.equals("pickup")) {
            boolean checked = this.pickupToggle.isChecked();
            // The branches label only switches between state 0 and 2 when there is more than one
            // branch to choose from.
            if(this.branches.size() > 1) {
               this.branchesLabel.setState(checked?0:2);
            }

            // Turning pickup on selects all branches; turning it off empties the selection.
            if(checked) {
               this.selectedBranches.put("all", "all");
            } else {
               this.selectedBranches.clear();
            }

            this.refreshBranchesLabel();
            this.branchesList.refresh();
            return true;
         }

         if(command.equals("open_branches")) {
            this.shippingPanel.animateTo("brancheson", 250L, null);
            return true;
         }

         if(command.equals("close_branches")) {
            // Closing animates to a null state, the same target that cancel and accept use.
            this.shippingPanel.animateTo(null, 250L, null);
            return true;
         }

         if(command.equals("edit_shipping")) {
            int selected = this.shippingList.getSelectedIndex();
            // Rows past the stored options are not options, so a selection there is ignored.
            if(selected < this.shippingOptions.size()) {
               ShippingOption option = new ShippingOption(Objects.requireNonNull(this.screen.appModel), (JsonObject)this.shippingOptions.get(selected));
               this.applyShipping(selected, option.getDesc(), option.getPrice(), option.isInternational());
               this.shippingPanel.animateTo("shippingon", 250L, null);
            }

            return true;
         }

         if(command.equals("del_shipping")) {
            int selected = this.shippingList.getSelectedIndex();
            // Same bound as editing, so only stored options can be deleted.
            if(selected < this.shippingOptions.size()) {
               this.shippingOptions.removeAt(selected);
               this.shippingList.refresh();
            }

            return true;
         }

         if(command.equals("add_shipping")) {
            // Index -1 marks a new option, which accept_shipping appends rather than treating as
            // an existing entry.
            this.applyShipping(-1, null, 0L, false);
            this.shippingPanel.animateTo("shippingon", 250L, null);
            return true;
         }

         if(command.equals("desc_edit")) {
            this.descEdit.setEditing(false);
            // Finishing the description moves straight on to price entry by re-dispatching it as a
            // tap on the price button.
            this.onCommand("shipping_price_but", 2);
            return true;
         }

         if(command.equals("accept_shipping")) {
            // With shippingIndex -1 a fresh JsonObject is filled; otherwise the stored entry at
            // that index is wrapped.
            ShippingOption option = new ShippingOption(Objects.requireNonNull(this.screen.appModel), this.shippingIndex == -1?new JsonObject():(JsonObject)this.shippingOptions.get(this.shippingIndex));
            option.values.put("price", this.price);
            option.values.put("desc", this.descEdit.getText());
            option.values.put("is_international", this.internationalBtn.isChecked());
            // Only a new option is appended, so an existing one is not added twice.
            if(this.shippingIndex == -1) {
               this.shippingOptions.add(option.values);
            }

            // Sorting by price after each accept can move entries, so shippingIndex no longer
            // matches a row until the next edit sets it.
            this.screen.sortByField(this.shippingOptions, "price", true);
            this.shippingList.refresh();
            this.shippingPanel.animateTo(null, 250L, null);
            return true;
         }

         if(command.equals("cancel_shipping")) {
            this.shippingPanel.animateTo(null, 250L, null);
            return true;
         }

         if(command.equals("shipping_price_but")) {
            // split the price into whole units (capped at priceMax) and the remainder
            int major = (int)(this.price / this.priceUnit);
            // Example: price 1250, priceUnit 100 and priceMax 999 give major 12 and minor 50.
            int minor = (int)(this.price % this.priceUnit);
            if(major > this.priceMax) {
               major = this.priceMax;
            }

            this.priceMajorEdit.setText(major + "");
            // The format argument is "0" plus one less than priceUnit's digit count, so priceUnit
            // 100 gives "02".
            this.priceMinorEdit.setText(StringUtil.formatNumber(minor + "", "0" + ((this.priceUnit + "").length() - 1)));
            // Field lengths follow the same digit counts: priceMax 999 allows three major digits,
            // and priceUnit 100 allows two minor digits.
            this.priceMajorEdit.setMaxLength((this.priceMax + "").length());
            this.priceMinorEdit.setMaxLength((this.priceUnit + "").length() - 1);
            this.priceMajorEdit.setEditing(true);
            // The popup is placed just below the price label.
            int x = this.priceLabel.getX();
            int y = this.priceLabel.getY() + this.priceLabel.getHeight();
            this.priceEditPopup.setPosition(x, y);
            this.priceEditPanel.setInputHandler(new PriceEditLayer(this));
            this.priceEditPanel.animateTo("priceediton", 250L, null);
            // Any earlier DelayedCallback is cancelled before being replaced by one bound to a new
            // PriceEditCallback.
            if(this.pricePopup != null) {
               this.pricePopup.cancel();
            }

            this.pricePopup = new DelayedCallback(new PriceEditCallback(this));
            return true;
         }
         break;
      case 3:
         if(command.equals("desc_edit")) {
            String desc = this.descEdit.getText();
            // Re-checked on every text change with the same rule as applyShipping: state 0 only
            // for non-empty text, otherwise 2.
            this.acceptButton.setState(desc != null && desc.length() != 0?0:2);
            return true;
         }
         break;
      case 4:
         if(command.equals("shipping_list")) {
            int selected = this.shippingList.getSelectedIndex();
            // Same bound as the edit button, so tapping a row past the stored options opens
            // nothing.
            if(selected < this.shippingOptions.size()) {
               ShippingOption option = new ShippingOption(Objects.requireNonNull(this.screen.appModel), (JsonObject)this.shippingOptions.get(selected));
               this.applyShipping(selected, option.getDesc(), option.getPrice(), option.isInternational());
               this.shippingPanel.animateTo("shippingon", 250L, null);
            }

            return true;
         }

         if(command.equals("branches_list")) {
            int selected = this.branchesList.getSelectedIndex();
            // Row 0 is the all-branches row and branch rows are offset by one, so row n maps to
            // branches element n-1.
            if(selected == 0) {
               this.selectedBranches.clear();
               this.selectedBranches.put("all", "all");
               this.branchesList.refresh();
            } else {
               Branch branch = (Branch)this.branches.elementAt(selected - 1);
               if(this.selectedBranches.containsKey(branch.getId())) {
                  this.selectedBranches.remove(branch.getId());
                  // Removing the last specific branch falls back to "all", which needs a full
                  // refresh because row 0 changes too.
                  if(this.selectedBranches.size() == 0) {
                     this.selectedBranches.put("all", "all");
                     this.branchesList.refresh();
                  } else {
                     // Otherwise only the tapped row changes, so only that row is redrawn.
                     this.branchesList.refreshItem(selected);
                  }
               } else {
                  this.selectedBranches.put(branch.getId(), branch.getId());
                  this.branchesList.refreshItem(selected);
                  // Picking a specific branch drops "all", so row 0 is redrawn as well.
                  if(this.selectedBranches.containsKey("all")) {
                     this.selectedBranches.remove("all");
                     this.branchesList.refreshItem(0);
                  }
               }
            }

            this.refreshBranchesLabel();
            return true;
         }
         break;
      default:
         break;
      }

      return super.onCommand(command, type);
   }
}
