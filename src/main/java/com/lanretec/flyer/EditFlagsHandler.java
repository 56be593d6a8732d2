package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;

import java.util.Hashtable;

/**
 * Marks one of three edit updates done (the picture's, unless told another) and, once the other
 * two are too, clears the edited state and reloads the app details.
 */
class EditFlagsHandler implements ResponseHandler
{
  final AppRepository manager;

  final boolean[] flags;

  final ResultCallback callback;

  /** This update's flag: 0 the picture, 1 the cover, 2 the main update */
  final int index;

  EditFlagsHandler( final AppRepository manager, final boolean[] flags,
      final ResultCallback callback )
  {
    this( manager, flags, callback, 0 );
  }

  EditFlagsHandler( final AppRepository manager, final boolean[] flags,
      final ResultCallback callback, final int index )
  {
    this.manager = manager;
    this.flags = flags;
    this.callback = callback;
    this.index = index;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // Only the last of the three handlers to finish sees all three set.
      flags[index] = true;

      // Reload the app details once all three updates are confirmed
      if ( flags[0] && flags[1] && flags[2] )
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
