package com.lanretec.flyer;

import java.util.Hashtable;

/**
 * On success loads the app details with the callback; on failure reports the status. The callback
 * must not be null.
 */
class AppDetailsHandler implements ResponseHandler
{
  final AppRepository manager;

  final String key;

  final Hashtable params;

  final ResultCallback callback;

  AppDetailsHandler( final AppRepository manager, final String key,
      final Hashtable params, final ResultCallback callback )
  {
    this.manager = manager;
    this.key = key;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      manager.uploadFlyerImage( key, params, callback );
    }
    else
    {
      callback.onResult( status );
    }
  }
}
