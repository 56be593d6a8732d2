package com.lanretec.flyer;

import java.util.Hashtable;

/**
 * Once the server ended the admin session, clears the local state too, then reports the status.
 */
class LogoutAdminHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  LogoutAdminHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // On failure the local state is kept, so the admin stays signed in here.
      manager.logout();
    }

    // The callback is optional.
    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
