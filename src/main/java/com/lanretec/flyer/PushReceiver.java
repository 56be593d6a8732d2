package com.lanretec.flyer;

import com.lanretec.framework.os.ManagedService;
import com.lanretec.framework.os.MessageListener;
import com.lanretec.framework.os.PushManager;
import com.lanretec.framework.os.RegistrationCallback;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.NotificationData;
import com.lanretec.framework.ui.UiComponent;
import com.lanretec.framework.ui.impl.MediaUiProvider;
import com.lanretec.framework.util.MessageHandler;
import com.lanretec.framework.util.StringUtil;

/**
 * The engine service's push receiver: posted once by PushNotificationService, it listens on the
 * app's push port and registers the device for pushes. Each push, "TYPE|id|text", becomes a system
 * notification tagged with the id; opening it hands the whole message to
 * AppSell.onNotificationOpened, at once when the app is in front.
 */
class PushReceiver extends MessageHandler implements MessageListener, RegistrationCallback {

	final PushNotificationService service;

	PushReceiver(PushNotificationService service) {
		this.service = service;
	}

	/**
	 * Nothing is held, so there is nothing to release.
	 */
	@Override
	public void destroy() {
	}

	@Override
	public void handle(Object payload) {
		// The listener is added on the push port before registration is queued on that port.
		PushManager manager = PushManager.getInstance();
		manager.addListener(PushNotificationService.PUSH_PORT, this);
		manager.enqueueRegistration(PushNotificationService.PUSH_PORT, ManagedService.getServiceName(), this);
	}

	@Override
	public void onMessage(int port, String message) {
		// For "ORDER|42|Shipped" the tag is "42" and the text "Shipped"; with fewer parts, the tag
		// falls back to the first part and the text to the whole message.
		String[] parts = StringUtil.split(message, '|');
		NotificationData info = new NotificationData();
		info.tag = parts.length > 1 ? parts[1] : parts[0];
		info.smallIcon = "app_icon";
		info.title = "AppSell";
		info.text = parts.length > 2 ? parts[2] : message;
		info.sound = UiComponent.DEFAULT_SOUND;
		// The whole raw message, not only its text, is what the opened notification hands back.
		info.callbackData = message;
		// Lets the notification be handled while the app is in front.
		info.deliverIfActive = true;
		MediaUiProvider.getInstance().postNotification(info);
	}

	@Override
	public void onSuccess(String registrationId) {
		Logger.getInstance().log(2, "APP", "Push: registered {0}", new Object[]{registrationId});
	}

	@Override
	public void onFailure() {
		Logger.getInstance().error("APP", "Push: registration failed");
	}
}
