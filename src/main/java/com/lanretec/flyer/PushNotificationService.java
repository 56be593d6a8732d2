package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.ManagedService;

/** Push notification service. */
public class PushNotificationService extends ManagedService {
	
	/**
	 * Read once, when the class initialises. A config change later needs a restart to take effect.
	 */
	static final int PUSH_PORT = AppConfig.getInt( "PUSH_NOTIFICATION_PORT", 7007 );
	
	private PushReceiver receiver;
	
	/** Constructor */ 
	public PushNotificationService( com.lanretec.framework.os.Lifecycle lc ) {
		super( lc );
	}
	
	/** Creates a PushReceiver and posts it for the execution. */ 
	@Override
	public void onCreate() {
		// The receiver runs through MessageDispatcher rather than on the caller's thread.
		receiver = new PushReceiver( this );
		com.lanretec.framework.util.MessageDispatcher.post( receiver, null );
	}
	
	/** Returns display name of the service. */ 
	@Override
	public String getDisplayName() {
		return "THEENGINE";
	}
	
	/** Returns service name. */ 
	@Override
	protected String computeServiceName() {
		return "AppSell";
	}
}
