package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.util.ValueListener;

/**
 * Reads both price fields back into the layer when the popup commits.
 */
class PriceEditCallback implements ValueListener {
   PriceEditCallback(DeliveryOptionsLayer layer) {
   	this.layer = layer;
   }
   final DeliveryOptionsLayer layer;

   @Override
   public void onValue(Object value) {
      layer.priceEditPanel.animateTo(null, 250L, null);
      layer.priceEditPanel.setInputHandler((InputHandler) null);
      // Long.parseLong throws NumberFormatException on an empty or non-numeric field.
      long major = Long.parseLong(layer.priceMajorEdit.getText());
      if (major > layer.priceMax) {
         major = layer.priceMax;
      }

      long minor = Long.parseLong(layer.priceMinorEdit.getText());
      // Worked example: major 123, minor 45 and priceUnit 100 give 12345.
      layer.price = major * (long) layer.priceUnit + minor;
      layer.refreshPriceLabel();
   }
}
