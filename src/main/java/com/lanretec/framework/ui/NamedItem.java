/*
 * A label paired with a value; string conversion returns the label.
 */
package com.lanretec.framework.ui;

public class NamedItem {
    public String label;
    public Object value;

    public NamedItem(String label, Object value) {
        this.label = label;
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.label;
    }
}
