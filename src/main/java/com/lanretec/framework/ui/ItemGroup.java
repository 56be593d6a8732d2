/*
 * An id, a name and an untyped value bundled with an array of NamedItem entries, plus a helper
 * that pulls out the entries' labels.
 */
package com.lanretec.framework.ui;

public class ItemGroup {
    public int id;
    public String name;
    public NamedItem[] entries;
    public Object value;

    public ItemGroup(int id, String name, NamedItem[] entries, Object value) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.entries = entries;
    }
    
    public String[] getEntryNames() {
        // Stays null, not an empty array, when entries is null.
        String[] names = null;
        
        if (entries != null) {
            names = new String[entries.length];
            for (int i = 0; i < entries.length; ++i) {
                // Names keep the same order and length as entries.
                names[i] = entries[i].label;
            }
        }
        
        return names;
    }
}
