/*
 * Drives a payment popup made of a radio list of options, a secondary list for one option's items
 * or branches, and a price label. Each options row carries its sub-list in its tag. Checking the
 * row whose tag is the shipping items vector adds the chosen item's price to the base amount. A
 * 'more' tap opens the secondary state, a pick there updates the row's third text and the price,
 * and a 'pay' tap collects the shipping item or branch and hands a PaymentRunnable to the app.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.PlatformServices;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.resource.Localizer;

import java.util.Vector;

class PaymentPopup extends InputHandler {
  final Vector options;
  final Vector items;
  final Vector branches;

  final LayoutTextItem priceText;
  final Flyer payment;
  final LayoutListExItem optionsList;
  final LayoutListExItem itemsList;
  final LayoutContainerItem popup;
  final LayoutTextItem descText;
  final LayoutContainerItem buttonContainer;
  final boolean confirmed;
  final ItemHandler cancelListener;

  /**
   * selectedOption is the checked options row; selectedItem and selectedBranch remember the picks
   * in the two sub-lists; selectedIndex is the row whose sub-list is open and selectedItemIndex
   * the highlighted entry in it.
   */
  int selectedOption = 0, selectedItem = 0, selectedBranch = 0, selectedIndex, selectedItemIndex;
  /**
   * Extra price of the chosen shipping item, zero when a non-shipping option is checked.
   */
  long total = 0;
  /**
   * Options row whose sub-list is open; the 'more' tap sets it and an items_list pick writes into
   * it.
   */
  com.lanretec.framework.ui.layout.ListRow row;
  final AppSell app;

  PaymentPopup(AppSell app_, Vector options_, Vector items_,
      LayoutTextItem priceText_, Flyer payment_,
      LayoutListExItem optionsList_, LayoutListExItem itemsList_,
      Vector branches_, LayoutContainerItem popup_, LayoutTextItem descText_,
      LayoutContainerItem buttonContainer_,
      boolean confirmed_, ItemHandler cancel_) {
    app = app_;
    options = options_;
    items = items_;
    branches = branches_;
    priceText = priceText_;
    payment = payment_;
    optionsList = optionsList_;
    itemsList = itemsList_;
    popup = popup_;
    descText = descText_;
    buttonContainer = buttonContainer_;
    confirmed = confirmed_;
    cancelListener = cancel_;
    // Fills the label at construction for the default option 0 and item 0, so the price is visible
    // before any tap.
    refreshPrice();
  }

  /**
   * Moves the radio mark only when the tapped row is unchecked and differs from the current one;
   * the glyph test uses ==, so it matches only the same string object.
   */
  private void selectOption(int index) {
    com.lanretec.framework.ui.layout.ListRow row = (com.lanretec.framework.ui.layout.ListRow) options.elementAt(index);
    int old = selectedOption;
    if (row.texts[0] == "\uf10c" && selectedOption != index) {
      selectedOption = index;
      row.texts[0] = "\uf192";
      // The old row is unchecked and both rows are redrawn only after selectedOption has changed.
      row = (com.lanretec.framework.ui.layout.ListRow) options.elementAt(old);
      row.texts[0] = "\uf10c";
      optionsList.refreshRow(old);
      optionsList.refreshRow(selectedOption);
      refreshPrice();
    }
  }

  /**
   * Example: base amount 1000 with the shipping row checked and an item priced 250 shows
   * formatPrice(1250); any other row shows formatPrice(1000).
   */
  private void refreshPrice() {
    total = 0;
    if (((com.lanretec.framework.ui.layout.ListRow) options.elementAt(selectedOption)).tag == items) {
      total = ((ShippingOption) items.elementAt(selectedItem)).getPrice();
    }
    priceText.setText(StringUtil.formatMessage(
        "!TXT_PAYMENT_TEXT", new Object[] {app.formatPrice(payment.getAmount() + total)})); 
  }


  /**
   * Type 4 is a list selection and type 2 a tap; anything not consumed falls through to the base
   * handler.
   */
  public boolean onCommand(final String name, int type) {
    switch (type) {
    case 4:
      if (name.equals("options_list")) {
        int index = optionsList.getSelectedIndex();
        if (index >= 0) {
          selectOption(index);
        }
        return true;
      }
      if (name.equals("items_list")) {
        int index = itemsList.getSelectedIndex();
        if (index >= 0) {
          // Both the old and new entries are redrawn so the check glyph moves.
          int old = selectedItemIndex;
          selectedItemIndex = index;
          itemsList.refreshRow(old);
          itemsList.refreshRow(selectedItemIndex);
          // The open row's tag tells which sub-list the pick belongs to, and its third text is set
          // to the chosen entry's label.
          if (row.tag == branches) {
            selectedBranch = index;
            Branch branch = (Branch) branches.elementAt(index);
            row.texts[2] = branch != null ? branch.toString() : null;
          } else if (row.tag == items) {
            selectedItem = index;
            row.texts[2] = items.elementAt(index).toString();
          }
          optionsList.refreshRow(selectedIndex);
          refreshPrice();
        }
        // The secondary state is closed after any items_list event, even when nothing was
        // selected.
        popup.showState(null, 250, null);
        return true;
      }
    break;

    case 2:
      if (name.equals("more")) {
        int index = optionsList.getSelectedIndex();
        if (index >= 0) {
          selectOption(index);
          // Storing the index and row here lets a later items_list pick update the right options
          // row.
          selectedIndex = index;
          row = (com.lanretec.framework.ui.layout.ListRow) options.elementAt(selectedIndex);
          descText.setText(row.texts[1]);
          Vector list = (Vector) row.tag;
          // The highlight starts at the remembered pick for that sub-list; rows with any tag other
          // than branches use selectedItem.
          selectedItemIndex = row.tag == branches ? selectedBranch : selectedItem;
          itemsList.setSource(new PaymentItemListAdapter(this, list));
          popup.showState("secon", 250, null);
        }
        return true;
      }
      if (name.startsWith("pay")) {
        // The popup is dismissed first only when it is the app's current dialog layout.
        if (app.dialogLayout == buttonContainer) {
          app.dismissDialog(true);
        }
        // The option number is the suffix after 'pay', for example 'pay2' gives 2; a non-numeric
        // suffix throws NumberFormatException.
        int option = Integer.parseInt(name.substring("pay".length()));
        final ShippingOption item;
        if (((com.lanretec.framework.ui.layout.ListRow) options.elementAt(selectedOption)).tag == items) {
          item = (ShippingOption) items.elementAt(selectedItem);
        } else {
          item = null;
        }
        // A customer address is requested only when a shipping item was chosen.
        CustomerAddress address = item != null ? app.appModel.getCustomerAddress() : null;
        JsonObject params = new JsonObject();
        // Without shipping, the selected branch id is sent when branches exist; a null branch
        // entry sends no id.
        if (item == null && branches.size() > 0) {
          Branch branch = (Branch) branches.elementAt(selectedBranch);
          if (branch != null) {
            params.put("branch_id", branch.getId());
          }
        }
        app.runWhenReady(address, confirmed,
          new PaymentRunnable(this, option, item, params));
        return true;
      }
      if (name.equals("bottom_link")) {
        app.appModel.trackEventCount("payment contactus tapped", 1);
        PlatformServices.launch(4,
            Localizer.getText("TXT_CONTACT_US_EMAIL"), null, null, null, null);
        return true;
      }
      // Closes the secondary state when one is shown; otherwise the base handler gets the event.
      if (name.equals("negative")) {
        if (popup.getState() != null) {
          popup.showState(null, 250, null);
          return true;
        }
      }
    break;
    }
    return super.onCommand(name, type);
  }
}
