package com.lanretec.framework.ui;

/**
 * A numbered, named group of labelled entries with an optional value.
 */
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
        // Returns null, not an empty array, when entries is null.
        String[] res1 = null;
        
        if (entries != null) {
            res1 = new String[entries.length];
            for (int i = 0; i < entries.length; ++i) {
                res1[i] = entries[i].label;
            }
        }
        
        return res1;
    }
}
