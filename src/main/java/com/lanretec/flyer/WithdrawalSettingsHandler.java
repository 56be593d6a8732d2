/*
 * After the server accepts a payout account, stores its type and details in the app details under
 * "withdrawal_type" and "withdrawal_data". A failed answer changes nothing, and the callback gets
 * the status either way.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

/**
 * Keeps the linked payout account in the app details and caches them, then reports the status.
 */
class WithdrawalSettingsHandler implements ResponseHandler
{
  final AppRepository manager;

  final int type;

  final JsonObject details;

  final ResultCallback callback;

  WithdrawalSettingsHandler( final AppRepository manager, final int type, final JsonObject details, final ResultCallback callback )
  {
    this.manager = manager;
    this.type = type;
    this.details = details;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      manager.appDetails.data.put( "withdrawal_type", type );
      manager.appDetails.data.put( "withdrawal_data", details );
      // The cache is written after both keys are set, so the stored copy holds the type and
      // details together.
      AppRepository.saveToCache( manager, "APP_DETAILS", manager.appDetails.data );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
