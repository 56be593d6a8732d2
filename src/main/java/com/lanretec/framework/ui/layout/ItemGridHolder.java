/*
 * Bundles a listener, a container and an index for a list item with a two-dimensional item grid.
 * LayoutListExItem.allocateGrid sizes the grid from the container's item count at construction, so
 * container must be non-null.
 */
package com.lanretec.framework.ui.layout;

class ItemGridHolder {
    ItemListener listener;
    LayoutContainerItem container;
    final LayoutListExItem owner;
    int index;
    LayoutItem[][] grid;

    ItemGridHolder(LayoutListExItem owner, ItemListener listener,
                   LayoutContainerItem container) {
        this.owner = owner;
        this.listener = listener;
        this.container = container;
        grid = LayoutListExItem.allocateGrid(owner, container.getItemCount());
    }

}
