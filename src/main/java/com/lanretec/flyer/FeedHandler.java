package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

/**
 * Loads the app's feed into the flyers and their index, caches it and tells the refresh listeners,
 * then reports the status.
 */
class FeedHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  FeedHandler( final AppRepository manager, final ResultCallback callback )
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
      // loadFlyers runs even when the answer has no flyers array; only a present array is cached.
      manager.loadFlyers( manager.flyers, manager.flyerMap, flyers );
      if ( flyers != null )
      {
        AppRepository.saveToCache( manager, "FLYERS", flyers );
      }
      manager.notifyListeners();
    }

    // The callback gets the status on failure too, and on success only after the listeners were
    // told.
    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
