package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;

import java.util.Hashtable;

/**
 * Marks one of three edit updates done and, once the other two are too, clears the edited state
 * and reloads the app details.
 */
class EditFlagsHandler implements ResponseHandler
{
  final AppRepository manager;

  final boolean[] flags;

  final ResultCallback callback;

  EditFlagsHandler( final AppRepository manager, final boolean[] flags,
      final ResultCallback callback )
  {
    this.manager = manager;
    this.flags = flags;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // Each of the three handlers sees the flags in its own order, so only the last to finish
      // sees both others set.
      flags[0] = true;

      // Reload the app details once all three updates are confirmed
      if ( flags[1] && flags[2] )
      {
        AppConfig.setBoolean( "IS_APP_EDITED", false );
        AppConfig.save();

        manager.appEdited = false;

        manager.fetchAppDetailsWith( false, callback );
      }
    }
    else
    {
      // The failure callback must not be null; on success the callback runs only on the last
      // update.
      callback.onResult( status );
    }
  }
}
