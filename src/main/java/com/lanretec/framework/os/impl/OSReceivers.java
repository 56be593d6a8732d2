/*
 * Broadcast receiver that routes system and app intents: a ReceiverModule from ModuleRegistry gets
 * first refusal, and otherwise the action selects a branch that reconfigures the logger, fires one
 * of three EventCallbacks, handles notification taps, clears notifications or starts
 * OSEngineProcess on boot. Callbacks, the app listener and the Bluetooth device table are static,
 * so every receiver instance shares them and the static setters replace them.
 */
package com.lanretec.framework.os.impl;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lanretec.framework.ui.impl.MediaUiProvider;
import com.lanretec.framework.ui.impl.NotificationHandlerImpl;
import com.lanretec.framework.ui.impl.OSUIApplication;

import java.util.Hashtable;

public class OSReceivers extends BroadcastReceiver {

	private static EventCallback alarmCallback;
	private static EventCallback connectivityCallback;
	private static EventCallback phoneCallback;
    /**
     * One receiver object serves both ACL connection and disconnection broadcasts.
     */
    private static final BroadcastReceiver aclReceiver = new AclReceiver();
    /**
     * getBluetoothDevices returns this same table, not a copy, so callers see and can change its
     * live contents.
     */
    static Hashtable<String, BluetoothDevice> bluetoothDevices = new Hashtable<String, BluetoothDevice>();
    static DeviceStateListener appListener;
    
    public static Hashtable<String, BluetoothDevice> getBluetoothDevices() {
        return bluetoothDevices;
    }
    
    public static void setAppListener(DeviceStateListener listener) {
        appListener = listener;
    }

	public static void setPhoneCallback(EventCallback callback) {
		phoneCallback = callback;
	}

	static void registerBluetoothReceivers() {
	    // Runs only on SDK 8 and later, using whatever context AppContextHolder holds at that
	    // moment.
	    if (Build.VERSION.SDK_INT >= 8) {
	        Context context = AppContextHolder.getContext();
	
	        IntentFilter aclConnectionFilter =
	            new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
	        
	        IntentFilter aclDisconnectionFilter =
	            new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	        
	        context.registerReceiver(aclReceiver, aclConnectionFilter);
	        context.registerReceiver(aclReceiver, aclDisconnectionFilter);
	    }
	}

	public static void setConnectivityCallback(EventCallback callback) {
		connectivityCallback = callback;
	}

	public static void setAlarmCallback(EventCallback callback) {
		alarmCallback = callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Fills the shared context from the broadcast when none is set yet, so later code reading
		// AppContextHolder has one.
		if(AppContextHolder.getContext() == null) {
			AppContextHolder.setContext(context);
		}
		if(intent != null) {
		    String action = intent.getAction();
	        Logger.getInstance().writeMessage(3, "FW_OS", "OSReceivers: action " + action);

            ReceiverModule rm = (ReceiverModule)ModuleRegistry.getInstance();
            // When the module is enabled and claims the intent, the result is set to RESULT_OK and
            // no action branch below runs.
            if(rm.isEnabled() && rm.handleIntent(context, intent)) {
                setResult(Activity.RESULT_OK, null, null);
            }
	        else if(action.equals("com.lanretec.osutils.ACTION_UPDATE_LOG_LEVEL")) {
	        	// Casts the shared logger to AndroidLogger and rereads its level and recording
	        	// settings.
	        	AndroidLogger logger = (AndroidLogger)Logger.getInstance();
	        	logger.configure();
	        }
		    else if(action.equals("com.lanretec.osutils.ALARM_ALERT")) {
		        Logger.getInstance().writeMessage(3, "FW_OS", "****APPLICATION START BY INTERVAL****");
		        if(alarmCallback != null) {
		        	// Each callback is told its source: 2 for the alarm here, 0 for connectivity
		        	// and 1 for phone state below.
		        	alarmCallback.onEvent(2);
		        }
			}
			else if(action.startsWith("com.lanretec.notificationCallback")) {
				// Matches any action starting with the prefix; the target id comes from the extra
				// of that name, and without it nothing happens.
				if(intent.getExtras() != null && intent.getExtras().containsKey("com.lanretec.notificationCallback")) {
					String gotoMid = intent.getExtras().getString("com.lanretec.notificationCallback");
			        Logger.getInstance().writeMessage(3, "FW_OS", "OSNotificationActivity: extra is " + gotoMid);
			        // With a current activity in state 1 the id goes to the running UI; otherwise
			        // the launch activity is started carrying it.
			        if(OSUIApplication.getCurrentActivity() != null && OSUIApplication.getCurrentActivity().getState() == 1) {
			            Logger.getInstance().writeMessage(3, "FW_OS", "OSNotificationActivity: application has activity");
						OSUIApplication.setFinishing(true);
			            NotificationHandlerImpl nhi = (NotificationHandlerImpl)MediaUiProvider.getInstance();		
			            nhi.postNotificationCallback(gotoMid);
			        }
			        else {
			            Logger.getInstance().writeMessage(3, "FW_OS", "OSNotificationActivity: application has no activity");
						OSUIApplication.setFinishing(true);
			            Intent appIntent = new Intent();
			            // Starting an activity from a receiver's context requires a new task.
			            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        
			            appIntent.setComponent(OSUIApplication.getLaunchComponent());
			            appIntent.putExtra("com.lanretec.notificationCallback", gotoMid);

			            context.startActivity(appIntent);					
			        }
				} 
			}
			else if(action.equals("com.lanretec.notificationClearCallback")) {
	            Logger.getInstance().writeMessage(3, "FW_OS", "OSNotificationActivity: clear");
	        	MediaUiProvider.getInstance().clearNotifications(true);					
	        }
		    else if(action.equals("android.intent.action.BOOT_COMPLETED")) {
		        Logger.getInstance().writeMessage(3, "FW_OS", "****RECEIVER: BOOT****");
		        //start the engine
		        Intent i = new Intent(context, OSEngineProcess.class);
		        // Boot starts the engine service, whose onCreate sets up the context and services.
		        context.startService(i);
			}
		    else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
		        Logger.getInstance().writeMessage(3, "FW_OS", "****RECEIVER: CONNECTIVITY****");
		        if(connectivityCallback != null) {
		        	connectivityCallback.onEvent(0);
			        Logger.getInstance().writeMessage(3, "FW_OS", "net event posted");
		        }
		        else {
			        Logger.getInstance().writeMessage(3, "FW_OS", "nothing to send");
		        }
			}
		    else if(action.equals("android.intent.action.PHONE_STATE")) {
		        Logger.getInstance().writeMessage(3, "FW_OS", "****RECEIVER: PHONE****");
		        if(phoneCallback != null) {
		        	phoneCallback.onEvent(1);
		        }
		        else {
			        Logger.getInstance().writeMessage(3, "FW_OS", "nothing to send");
		        }
			}
		    else if(action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
			}

		}		    
	}

}
