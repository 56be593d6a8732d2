package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

/**
 * Once the admin session is confirmed, takes the marketing flag and refreshes everything.
 */
class SignInHandler implements ResponseHandler
{
  final AppRepository manager;

  SignInHandler( final AppRepository manager )
  {
    this.manager = manager;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // A missing is_marketing counts as false.
      AppRepository.marketingMode = ( (JsonObject) response.get( "admin" ) ).getBoolean(
          "is_marketing", false );
      // On failure none of this happens and nobody is told.
      manager.resetRequest();
      manager.initialized = true;
      // Runs only after initialized is set.
      manager.refreshAll( null );
    }
  }
}
