package com.lanretec.flyer;

/**
 * Interface to purchase result
 */
public interface PurchaseListener {
    /**
     * Notifies of the purchase complete result
     * @param result true if the purchase succeeded
     */
    public void onPurchaseResult(boolean result);

    /**
     * Notifies of the cancel event
     */
    public void onPurchaseCancelled();

    /**
     * Notifies of the refresh event
     */
    public void onPurchaseRefresh();
}
