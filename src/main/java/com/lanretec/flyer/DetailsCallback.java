package com.lanretec.flyer;

/**
 * After the app details load, optionally bumps their revision, caches them and reloads the feed.
 */
class DetailsCallback implements ResultCallback
{
  final DetailsHandler outer;

  DetailsCallback( final DetailsHandler outer )
  {
    this.outer = outer;
  }

  @Override
  public void onResult( final int status )
  {
    if ( status == 0 )
    {
      if ( outer.flag )
      {
        // The revision goes up by one only when the handler flag is set.
        outer.manager.appDetails.setRevision( outer.manager.appDetails.getRevision() + 1 );
      }

      AppRepository.saveToCache( outer.manager, "APP_DETAILS",
          outer.manager.appDetails.data );
      // The callback result comes from the feed reload, not from this step.
      outer.manager.fetchFeed( outer.callback );
    }
    else
    {
      outer.callback.onResult( status );
    }
  }
}
