package com.lanretec.flyer;

import java.util.Hashtable;

/**
 * On success reloads the app details and then the feed; on failure reports the status at once.
 */
class DetailsHandler implements ResponseHandler
{
  final AppRepository manager;

  final boolean flag;

  final String key;

  final Hashtable params;

  final ResultCallback callback;

  DetailsHandler( final AppRepository manager, final String key,
      final Hashtable params, final boolean flag, final ResultCallback callback )
  {
    this.manager = manager;
    this.key = key;
    this.params = params;
    this.flag = flag;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      manager.uploadFlyerImage( key, params,
          new DetailsCallback( this ) );
    }
    else
    {
      // The callback must not be null here, unlike in most handlers.
      callback.onResult( status );
    }
  }
}
