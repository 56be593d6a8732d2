/*
 * Handles input for a button's drop-down. A type-4 command from "drop_down_list" copies the list's
 * selection into the button, closes the list and, when the button has an id, reports that id to
 * its listener as a type-3 command. isBusy closes the drop-down once its popup is no longer shown.
 */
package com.lanretec.framework.ui.layout;

class ButtonDropDownHandler extends InputHandler {
    final LayoutButtonItem item;
    
    ButtonDropDownHandler(LayoutButtonItem owner) {
        item = owner;
    }
    
    @Override
    public boolean onCommand(String id, int type) {
        if(id.equals("drop_down_list")) {
            if(type == 4) {
                item.selectedIndex = item.dropDownList.getSelectedIndex();
                item.updateSelection();
                item.closeDropDown();
                if(item.id != null) {
                    item.listener.onCommand(item.id,
                            3);
                }
            }
        }            
        // Every command, acted on here or not, still goes to the base handler.
        return super.onCommand(id, type);
    }
    
    @Override
    public boolean isBusy() {
        if(!item.popup.isShown()) {
            item.closeDropDown();
        }
        return super.isBusy();
    }
    
}
