/*
 * Ignores the response body and only reports the status, and only when a callback is set.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

class ForwardHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  ForwardHandler( final AppRepository manager, final ResultCallback callback )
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
