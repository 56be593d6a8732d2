package com.lanretec.flyer;

import java.util.Hashtable;

/**
 * Keeps the notification setting of a room that the server answers with, then reports the status.
 */
class NotifSettingsHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  NotifSettingsHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // Only an explicit Boolean false disables; a missing or non-Boolean "enabled" counts as
      // enabled.
      manager.roomNotifEnabled = !Boolean.FALSE.equals( response.get( "enabled" ) );
    }

    // The callback is optional and runs on failure too.
    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
