/*
 * Handles taps in the price popup. "pricemajor" moves editing to the minor field. "priceminor" and
 * "close_layers" schedule layer.pricePopup with delay 0, which needs the DelayedCallback set up
 * when the popup opened.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;

class PriceEditLayer extends InputHandler {
   PriceEditLayer(DeliveryOptionsLayer layer) {
   	this.layer = layer;
   }
   final DeliveryOptionsLayer layer;

   @Override
	public boolean onCommand(String method, int type) {
      if (type == 2) {
         if (method.equals("close_layers")) {
            layer.pricePopup.schedule(0L);
            return true;
         }

         if (method.equals("pricemajor")) {
            layer.priceMinorEdit.setEditing(true);
            return true;
         }

         if (method.equals("priceminor")) {
            layer.pricePopup.schedule(0L);
            return true;
         }
      }

      return super.onCommand(method, type);
   }
}
