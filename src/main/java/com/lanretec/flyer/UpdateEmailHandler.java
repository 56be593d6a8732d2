/*
 * Applies an email change only once the server confirms it: the address goes to manager.email and
 * to the written AppConfig setting "EMAIL", saved at once. On failure both keep their old values.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;

import java.util.Hashtable;

/**
 * Keeps the admin's new email in the field and in AppConfig, then reports the status.
 */
class UpdateEmailHandler implements ResponseHandler
{
  final AppRepository manager;

  final String email;

  final ResultCallback callback;

  UpdateEmailHandler( final AppRepository manager, final String email, final ResultCallback callback )
  {
    this.manager = manager;
    this.email = email;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      manager.email = email;
      AppConfig.setString( "EMAIL", email );
      AppConfig.save();
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
