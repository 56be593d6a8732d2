/*
 * Commits the price popup. It slides the price panel closed and detaches its input handler. It
 * then rebuilds layer.price from the major and minor fields, capping major at priceMax, and
 * refreshes the price label.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.util.ValueListener;

class PriceEditCallback implements ValueListener {
   PriceEditCallback(DeliveryOptionsLayer layer) {
   	this.layer = layer;
   }
   final DeliveryOptionsLayer layer;

   @Override
   public void onValue(Object value) {
      layer.priceEditPanel.animateTo(null, 250L, null);
      layer.priceEditPanel.setInputHandler((InputHandler) null);
      // A leading "0" makes an emptied field count as 0.
      long major = Long.parseLong("0" + layer.priceMajorEdit.getText());
      if (major > layer.priceMax) {
         major = layer.priceMax;
      }

      long minor = Long.parseLong("0" + layer.priceMinorEdit.getText());
      // Example: major 12, minor 5 and priceUnit 100 give 1205; minor is not capped here.
      layer.price = major * (long) layer.priceUnit + minor;
      layer.refreshPriceLabel();
   }
}
