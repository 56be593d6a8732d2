package com.lanretec.framework.os.impl;

/**
 * Web view callbacks for AppConfig.loadUrl; onUrl returns true when it handled the URL itself.
 */
public interface InputDisplay {
	boolean onUrl(String url);

	void onPageStarted(String url);

	void onPageFinished(String url);

	void onPageError(String url);
}
