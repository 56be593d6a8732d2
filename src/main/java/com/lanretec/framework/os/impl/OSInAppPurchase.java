/*
 * Adapts an in-app purchase helper to the activity lifecycle: init connects the shared
 * PurchaseHolder instance, connect creates fresh tables and the helper and registers a
 * PurchaseListener, and activity results pass to the helper while held.
 */
package com.lanretec.framework.os.impl;

import android.content.Context;
import android.content.Intent;

import com.lanretec.framework.os.Tag;
import com.lanretec.framework.ui.impl.ActivityListener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * OS specific implementation of in-app purchases functionality.
 */
public class OSInAppPurchase implements Tag, ActivityListener {
	Hashtable pendingPurchases;
	Vector<PurchaseRequest> queue;
	com.a.a.a.f helper;
	boolean connected;

	/**
	 * Acts only on a non-empty queue while connected is false: with no helper each request is
	 * answered with onResult(-2, null); with a helper only the head is processed, and only when
	 * helper.c() is false.
	 */
	final void drainQueue() {
		if(queue.size() > 0 && !connected) {
			if(helper == null) {
				while(queue.size() > 0) {
					PurchaseRequest pr = queue.remove(0);
	        		if(pr.callback != null) {
	        			pr.callback.onResult(-2, null);
	        		}
				}
			}
			else {
				//has helper
				if(!helper.c()) {
		        	PurchaseRequest pr = queue.remove(0);
		    		pr.process();
				}
			}
		}
	}

	public static void init(Context context, String appKey) {
		((OSInAppPurchase)PurchaseHolder.getInstance()).connect(context, appKey);
	}
	
	public void connect(Context context, String appKey) {
		pendingPurchases = new Hashtable();		
		
		queue = new Vector<PurchaseRequest>();
		helper = new com.a.a.a.f(context, appKey);
	    if (AppConfig.isDebug()) {
	    	helper.a(true, "InAppPurchase");
	    }  
	    connected = true;

		helper.a(new PurchaseListener(this));
	}

	@Override
	public void onStart() {
		if(helper != null) {
			helper.a();
		}
		// The reference is dropped after the call, so later results and drains see no helper.
		helper = null;
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(helper != null) {
			helper.a(requestCode, resultCode, data);
		}
	}
}
