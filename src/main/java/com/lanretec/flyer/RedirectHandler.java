/*
 * On success, goes on to fetch the private threads and passes the callback to that fetch. On
 * failure it reports the status itself if a callback is set.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

class RedirectHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  RedirectHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      manager.fetchPrivateThreads( callback );
    }
    else if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
