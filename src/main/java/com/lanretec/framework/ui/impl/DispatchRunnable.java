/*
 * Runnable that routes a deferred event, chosen by a numeric code, to a handler. Activity results
 * and notifications go to AppConfig, intents go to the IntentHandler singleton, and open or close
 * events go to the engine singleton. A code that matches no case does nothing.
 */
package com.lanretec.framework.ui.impl;

import android.content.Intent;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.DelegatingCallback;
import com.lanretec.framework.os.impl.EngineHolder;
import com.lanretec.framework.os.impl.IntentHandler;
import com.lanretec.framework.os.impl.IntentHandlerHolder;

final class DispatchRunnable implements Runnable {
	final int code;
	final int requestCode;
	final Intent intent;
	
	DispatchRunnable(int code, Intent intent, int requestCode) {
		this.code = code;
		this.intent = intent;
		this.requestCode = requestCode;
	}
	
	@Override
	public void run() {
		switch(code) {
			
			case 3000:

				AppConfig.onActivityResult(intent, requestCode);
				
				break;

			case 4000:

				AppConfig.onLateActivityResult(intent, requestCode);
				
				break;

			// Codes 2000 and 5000 both pass the code itself along with the intent, so the handler
			// can tell them apart; requestCode is not used for these.
			case 2000:
	
				((IntentHandler)IntentHandlerHolder.getInstance()).handleIntent(intent, code);
					
				break;
				
			case 5000:
	
				((IntentHandler)IntentHandlerHolder.getInstance()).handleIntent(intent, code);
					
				break;

			case 6000:

				AppConfig.onNotification(intent, requestCode);
	
				break;

			case 1001:

				((DelegatingCallback)EngineHolder.getInstance()).onOpen();

				break;

			case 1002:

				((DelegatingCallback)EngineHolder.getInstance()).onClose();
				
				break;

		}		
	}	
}
