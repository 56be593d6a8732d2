/*
 * Groups AnimatedSizedImage objects under a name so that they share one visibility flag, which
 * each image takes on when it is added.
 */
package com.lanretec.framework.ui;

import java.util.Vector;

class AnimationGroup {
    Vector items;
    String name;
    boolean visible;
    
    AnimationGroup(String name) {
        this.name = name;
        this.items = new Vector();
    }
    
    void addItem(AnimatedSizedImage image) {
        // Applies the group's current visibility before storing the image.
        image.setVisible(visible);
        items.addElement(image);
    }
    
    void removeItem(AnimatedSizedImage image) {
        items.removeElement(image);
    }
}
