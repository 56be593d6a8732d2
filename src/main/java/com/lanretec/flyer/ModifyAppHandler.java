package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;

import java.util.Hashtable;

/**
 * Marks the main update of the three edit updates done and, once the other two are too, clears
 * the edited state and reloads the app details.
 */
class ModifyAppHandler implements ResponseHandler
{
  final AppRepository manager;

  final boolean[] flags;

  final ResultCallback callback;

  ModifyAppHandler( final AppRepository manager, final boolean[] flags, final ResultCallback callback )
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
      flags[2] = true;
      if ( flags[0] && flags[1] )
      {
        AppConfig.setBoolean( "IS_APP_EDITED", false );
        AppConfig.save();
        manager.appEdited = false;
        manager.fetchAppDetailsWith( false, callback );
      }
    }
    else
    {
      callback.onResult( status );
    }
  }
}
