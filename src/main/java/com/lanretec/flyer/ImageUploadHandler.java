package com.lanretec.flyer;

import java.util.Hashtable;

/**
 * On success uploads the next pending image of the flyer, or reports 0 when none is left; on
 * failure reports the status. The callback must not be null.
 */
class ImageUploadHandler implements ResponseHandler
{
  final AppRepository manager;

  final String flyerId;

  final Hashtable pendingImages;

  final ResultCallback callback;

  ImageUploadHandler( final AppRepository manager, final String flyerId,
      final Hashtable pendingImages, final ResultCallback callback )
  {
    this.manager = manager;
    this.flyerId = flyerId;
    this.pendingImages = pendingImages;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // Each success starts the next upload with the same callback, so it is called once, at the
      // end or at the first failure.
      manager.uploadFlyerImage( flyerId, pendingImages, callback );
    }
    else
    {
      callback.onResult( status );
    }
  }
}
