package com.lanretec.framework.ui;

/**
 * A NotificationData under the name the app uses; icon names the small icon.
 */
public class NotificationInfo extends NotificationData {
	public String icon;
}
