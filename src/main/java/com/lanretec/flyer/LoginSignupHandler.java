/*
 * On status 0, reads the admin object and sets the static marketing flag. It copies the id, name,
 * picture and email into both the repository's fields and AppConfig, then reports the status.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

/**
 * Stores the signed-up admin's id and profile in the fields and AppConfig, then reports the status.
 */
class LoginSignupHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  LoginSignupHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonObject admin = (JsonObject) response.get( "admin" );
      // A missing is_marketing flag leaves marketing mode off.
      AppRepository.marketingMode = admin.getBoolean( "is_marketing", false );
      manager.adminId = admin.getString( "admin_id" );
      AppConfig.setString( "ADMIN_ID", manager.adminId );
      manager.userName = admin.getString( "name" );
      AppConfig.setString( "NAME", manager.userName );
      manager.userPic = admin.getString( "pic" );
      AppConfig.setString( "PIC", manager.userPic );
      manager.email = admin.getString( "email" );
      AppConfig.setString( "EMAIL", manager.email );
      // A single save after the four setString calls persists them together.
      AppConfig.save();
      // initialized is set only on success, after the request is reset.
      manager.resetRequest();
      manager.initialized = true;
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
