package com.lanretec.flyer;

/**
 * After the flyer's images are uploaded, bumps the app details' revision for a new flyer, caches
 * the details and reloads the feed.
 */
class ImagesUploadedCallback implements ResultCallback
{
  final FlyerSavedHandler outer;

  ImagesUploadedCallback( final FlyerSavedHandler outer )
  {
    this.outer = outer;
  }

  @Override
  public void onResult( final int status )
  {
    if ( status == 0 )
    {
      if ( outer.isNew )
      {
        // The revision goes up by one only for a new flyer.
        outer.manager.appDetails.setRevision( outer.manager.appDetails.getRevision() + 1 );
      }

      // The details are cached whether or not the revision changed.
      AppRepository.saveToCache( outer.manager, "APP_DETAILS",
          outer.manager.appDetails.data );
      // The callback result comes from the feed reload, not from this step.
      outer.manager.fetchFeed( outer.callback );
    }
    else
    {
      // An upload failure skips the caching and the feed reload.
      outer.callback.onResult( status );
    }
  }
}
