package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

/**
 * Makes the created app the current one and refreshes everything; the callback gets the result
 * once all refreshes are done, or the creation's error status.
 */
class CreateAppHandler implements ResponseHandler
{
  final AppRepository manager;

  final String appId;

  final ResultCallback callback;

  CreateAppHandler( final AppRepository manager, final String appId, final ResultCallback callback )
  {
    this.manager = manager;
    this.appId = appId;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // The new id goes into the field and AppConfig, and is saved, before the request is reset
      // and the details are replaced.
      manager.appId = appId;
      AppConfig.setString( "APP_ID", appId );
      AppConfig.save();
      manager.resetRequest();
      manager.appDetails = new AppDetails( manager, (JsonObject) response.get( "app" ) );
      // On success the callback is handed to refreshAll and gets its result from there, not here.
      manager.refreshAll( callback );
    }
    else if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
