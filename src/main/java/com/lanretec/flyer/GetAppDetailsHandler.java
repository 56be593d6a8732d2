package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

/**
 * Replaces the app details with the server's copy and caches them. A fetch for the screens also
 * tells the refresh listeners; the one after a save does not.
 */
class GetAppDetailsHandler implements ResponseHandler
{
  final AppRepository manager;

  final boolean notify;

  final ResultCallback callback;

  GetAppDetailsHandler( final AppRepository manager, final boolean notify, final ResultCallback callback )
  {
    this.manager = manager;
    this.notify = notify;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      manager.appDetails = new AppDetails( manager,
          (JsonObject) response.get( "app" ) );
      // rtl follows the language of the new details and is set before any listener is told.
      manager.rtl = manager.isRtlLanguage( manager.appDetails.getLanguage() );
      AppRepository.saveToCache( manager, "APP_DETAILS", manager.appDetails.data );
      // The name listener is optional.
      if ( manager.nameListener != null )
      {
        manager.nameListener.setText( manager.appDetails.getName() );
      }
      // Without notify the screens are not redrawn here.
      if ( notify )
      {
        manager.notifyListeners();
      }
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
