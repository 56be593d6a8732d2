package com.lanretec.flyer;

import java.util.Hashtable;

/**
 * On success uploads the flyer's pending images, then reloads the app details and the feed; on
 * failure reports the status at once.
 */
class FlyerSavedHandler implements ResponseHandler
{
  final AppRepository manager;

  /**
   * Passed on to ImagesUploadedCallback, which raises the revision only for a new flyer.
   */
  final boolean isNew;

  final String flyerId;

  final Hashtable pendingImages;

  final ResultCallback callback;

  FlyerSavedHandler( final AppRepository manager, final String flyerId,
      final Hashtable pendingImages, final boolean isNew, final ResultCallback callback )
  {
    this.manager = manager;
    this.flyerId = flyerId;
    this.pendingImages = pendingImages;
    this.isNew = isNew;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // The images go up only after the flyer is saved, under its id; the callback then gets the
      // feed reload's result.
      manager.uploadFlyerImage( flyerId, pendingImages,
          new ImagesUploadedCallback( this ) );
    }
    else
    {
      // The callback must not be null here, unlike in most handlers.
      callback.onResult( status );
    }
  }
}
