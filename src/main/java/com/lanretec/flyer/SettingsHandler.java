/*
 * Applies a settings answer: on status 0 each key of the "settings" object is written to AppConfig
 * and saved once after the loop. Written values win over the bundled file on later reads.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.util.JsonObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Copies the client settings the server answers with into AppConfig, then reports the status.
 */
class SettingsHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  SettingsHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonObject settings = (JsonObject) response.get( "settings" );
      for ( Enumeration keys = settings.keys(); keys.hasMoreElements(); )
      {
        String key = (String) keys.nextElement();
        // A key already written is replaced, while keys absent from this answer keep their earlier
        // written values.
        AppConfig.setString( key, settings.getString( key ) );
      }
      AppConfig.save();
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
