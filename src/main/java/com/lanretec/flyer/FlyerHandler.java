/*
 * On success, replaces the data of the flyer held in flyerMap under flyerId with the response's
 * flyer object; that flyer must already be in the map. The callback is always called and must not
 * be null.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

class FlyerHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  final String flyerId;

  FlyerHandler( final AppRepository manager, final String flyerId,
      final ResultCallback callback )
  {
    this.manager = manager;
    this.flyerId = flyerId;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      Flyer flyer = (Flyer) manager.flyerMap.get( flyerId );
      flyer.data = (JsonObject) response.get( "flyer" );
    }

    callback.onResult( status );
  }
}
