/*
 * A copyable set of text attributes. Rich text parsing derives each nested style from its parent
 * through the copy constructor, and apply pushes a style onto a text item.
 */
package com.lanretec.framework.ui.layout;

public class TextStyle {

    /**
     * Defaults are face "normal", white text, scale 1 and no flags.
     */
    String face = "normal";
    
    int flags, color = 0xffffff, shadowColor, shadowSize, shadowOffsetX, shadowOffsetY;
    
    float scale = 1, charSpacing, lineSpacing;
    
    int align = 0;

    TextStyle() {}
    
    /**
     * Copies every field, so later changes to the copy leave the parent intact.
     */
    TextStyle(TextStyle parent) {
        face = parent.face;
        flags = parent.flags;
        color = parent.color;
        scale = parent.scale;
        shadowColor = parent.shadowColor;
        shadowSize = parent.shadowSize;
        shadowOffsetX = parent.shadowOffsetX;
        shadowOffsetY = parent.shadowOffsetY;
        align = parent.align;
        charSpacing = parent.charSpacing;
        lineSpacing = parent.lineSpacing;
    }
    
    void apply(LayoutTextItem item) {
        item.setFace(face);
        item.setColor(color);
        // Bit 0x20 is always added on the item, on top of the style's own flags.
        item.setFlags(flags | 0x20);
        item.setScale(scale);
        item.setCharSpacing(charSpacing);
        // flag 2 marks a style with a shadow
        if((flags & 2) != 0) {
            item.setShadowColor(shadowColor);
            item.setShadow(shadowSize, shadowOffsetX, shadowOffsetY);
        }
    }

}
