package com.lanretec.framework.ui;

public abstract class BaseControl {
    protected static String logTag = "FW_UI";
    private String title;
    private ControlHost host;
    private UiManager context;
    
    /**
     * Stores the cached data to be used in event and refresh calls
     */
    private Object cachedData;

    /**
     * Create a control using the host and context as parameters
     * 
     * @param host the event handler
     * @param context the global UI reference
     */
    public BaseControl(ControlHost host, UiManager context) {
        this.host = host;
        this.context = context;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Forward an event to the host
     * 
     * @param code the event code
     */
    public void sendEvent(int code) {
        // Passes the data from the last getItems call; null until getItems has run.
        getHost().onEvent(code, cachedData);
    }

    /**
     * Returns the data that will be passed to the host
     * when loading items
     * 
     * @return untyped data
     */
    public Object loadData() {
        return null;
    }
    
    /**
     * Return the list of items; by default, delegates
     * loading data to {@link #loadData()} and then
     * lets the host build the items array
     * 
     * @return an item array
     */
    public TrackInfo[] getItems() {
        // Caches the loaded data so later events send the same object to the host.
        cachedData = loadData();
        return getHost().loadItems(cachedData);
    }
    
    /**
     * Returns the visible items in a scroll pane
     * 
     * @return an item array
     */
    public TrackInfo[] getVisibleItems() {
        // By default every item counts as visible.
        return getItems();
    }
    
    /**
     * Forward a refresh to the host
     */
    public void refresh() {
        getHost().onRefresh();
    }

    /**
     * Forward a commit to the host
     */
    public void commit() {
        getHost().onCommit();
    }
    
    /**
     * @return the host
     */
    public ControlHost getHost() {
        return host;
    }

    /**
     * @return the context
     */
    protected UiManager getContext() {
        return context;
    }
}
