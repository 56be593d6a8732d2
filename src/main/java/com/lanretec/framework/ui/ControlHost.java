/*
 * Receives what a BaseControl forwards: events, keys, pointers, item loading, refresh, commit.
 */
package com.lanretec.framework.ui;

public interface ControlHost {

    void onEvent(int index, Object event);

    boolean onKeyPress(int code, int state);

    boolean onPointerEvent(int type, int x, int y);

    TrackInfo[] loadItems(Object data);

    void onRefresh();

    void onCommit();
}
