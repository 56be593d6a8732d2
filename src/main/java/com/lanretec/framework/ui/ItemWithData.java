package com.lanretec.framework.ui;

/**
 * An item carrying a group of named entries, with no subtitle.
 */
public abstract class ItemWithData extends UiItem {

    /**
     * An extra group of named items
     */
    private final ItemGroup group;

    /**
     * Create an item carrying a group of named items
     * 
     * @param title item title
     * @param actions the item group
     */
    protected ItemWithData(String title, ItemGroup actions, String iconPath,
                           String tooltip, UiManager ui) {
        // Always passes a null subtitle.
        super(title, null, iconPath, tooltip, ui);
        this.group = actions;
    }

    /**
     * @return the group associated with this item
     */
    public ItemGroup getData() {
        return group;
    }

}
