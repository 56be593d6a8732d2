/*
 * Reports the status first. Then, when logout is set, it starts a feed fetch with no callback,
 * whatever the status was.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

class ReloadHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  final boolean logout;

  ReloadHandler( final AppRepository manager, final ResultCallback callback,
      final boolean logout )
  {
    this.manager = manager;
    this.callback = callback;
    this.logout = logout;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( callback != null )
    {
      callback.onResult( status );
    }

    if ( logout )
    {
      manager.fetchFeed( null );
    }
  }
}
