/*
 * Callbacks a view receives when its index, item, titles or contents change.
 */
package com.lanretec.framework.ui;

public interface ListView {
    void onIndexChanged(int oldIndex);
    
    void onItemSwapped(IpcMessageBase current, IpcMessageBase message);
    
    void onTitleChanged(String title);
    
    void onSubtitleChanged(String title);
    
    void onUpdate();
}
