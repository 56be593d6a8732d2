/*
 * Input handler for one text editor. reset turns editing on before the base reset runs.
 * "clear_text" empties the field by setting null text, and "text_edit" ends editing. Other
 * commands go to the base handler.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;

class TextEditLayer extends InputHandler {
   final AppSell screen;
   final LayoutTextEditItem textEdit;

   TextEditLayer(AppSell screen, LayoutTextEditItem textEdit) {
      this.screen = screen;
      this.textEdit = textEdit;
   }

   @Override
   public void reset() {
      this.textEdit.setEditing(true);
      super.reset();
   }

   @Override
   public boolean onCommand(String method, int type) {
      switch(type) {
      case 2:
         if(method.equals("clear_text")) {
            this.textEdit.setText((String)null);
            return true;
         }

         if(method.equals("text_edit")) {
            this.textEdit.setEditing(false);
            return true;
         }
         break;
      }

      return super.onCommand(method, type);
   }
}
