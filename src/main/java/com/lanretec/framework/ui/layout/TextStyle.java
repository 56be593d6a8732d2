package com.lanretec.framework.ui.layout;

/**
 * Inheritable text style; the copy constructor lets nested tags modify a style without changing
 * the parent.
 */
public class TextStyle {

    String face = "normal";
    
    /**
     * The default color is white and flags start with no shadow.
     */
    int flags, color = 0xffffff, shadowColor, shadowSize, shadowOffsetX, shadowOffsetY;
    
    float scale = 1, charSpacing, lineSpacing;
    
    int align = 0;

    TextStyle() {}
    
    TextStyle(TextStyle i) {
        face = i.face;
        flags = i.flags;
        color = i.color;
        scale = i.scale;
        shadowColor = i.shadowColor;
        shadowSize = i.shadowSize;
        shadowOffsetX = i.shadowOffsetX;
        shadowOffsetY = i.shadowOffsetY;
        align = i.align;
        charSpacing = i.charSpacing;
        lineSpacing = i.lineSpacing;
    }
    
    void apply(LayoutTextItem item) {
        item.setFace(face);
        item.setColor(color);
        // Bit 0x20 is always added to the flags the item receives, while the style's own flags are
        // left unchanged.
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
