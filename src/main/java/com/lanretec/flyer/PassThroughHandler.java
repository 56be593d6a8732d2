/*
 * Discards the response and reports only the status, provided a callback was given.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

class PassThroughHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  PassThroughHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
