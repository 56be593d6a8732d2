/*
 * On success, passes the response's flyers array to loadFlyers along with the repository's flyers
 * and a null second argument. Then it reports the status if a callback is set.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

class FlyersHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  FlyersHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonArray flyers = (JsonArray) response.get( "flyers" );

      manager.loadFlyers( manager.flyers, null, flyers );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
