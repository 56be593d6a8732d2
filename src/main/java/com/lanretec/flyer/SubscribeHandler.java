/*
 * Keeps the subscription parameters in AppConfig. On success it saves the promo code, its
 * description, the trial days, any supported vendors and the plans as JSON text. On status -13 it
 * forgets the promo code and requests the parameters again with two null arguments. Every status
 * is reported to the callback if one is set.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

class SubscribeHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  final String promoCode;

  SubscribeHandler( final AppRepository manager, final String promoCode,
      final ResultCallback callback )
  {
    this.manager = manager;
    this.promoCode = promoCode;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      AppConfig.setString( "SUBSCRIBE_PROMO_CODE", promoCode );
      AppConfig.setString( "SUBSCRIBE_PROMO_CODE_DESC",
          (String) response.get( "promo_description" ) );
      // trialDays arrives as a Long and is narrowed to int, so it must be present on success.
      AppConfig.setInt( "SUBSCRIBE_TRIAL_DAYS",
          ( (Long) response.get( "trialDays" ) ).intValue() );

      // Without this key, any vendors saved earlier stay in AppConfig.
      if ( response.containsKey( "supported_vendors" ) )
      {
        AppConfig.setString( "SUBSCRIBE_VENDORS", ( response
            .get( "supported_vendors" ) ).toString() );
      }

      JsonArray plans = (JsonArray) response.get( "plans" );
      // Without a plans array, two plans are built from flat fields: for example, amount "4.99"
      // and yearAmount "49.99" give the titles "4.99/mo" and "49.99/yr", each with its own
      // subscribe URL.
      if ( plans == null )
      {
        plans = new JsonArray();

        JsonObject monthly = new JsonObject();
        monthly.putString( "title", (String) response.get( "amount" ) + "/mo" );
        monthly.putString( "url", (String) response.get( "subscribeUrlV2" ) );

        JsonObject annually = new JsonObject();
        annually.putString( "title", (String) response.get( "yearAmount" ) + "/yr" );
        annually.putString( "url", (String) response.get( "yearSubscribeUrlV2" ) );

        plans.add( monthly );
        plans.add( annually );
      }

      AppConfig.setString( "SUBSCRIBE_PLANS", plans.toString() );
      AppConfig.save();
    }
    else if ( status == -13 )
    {
      AppConfig.remove( "SUBSCRIBE_PROMO_CODE" );
      AppConfig.save();

      // The parameters are requested again without a callback, and this handler's own callback
      // still gets -13.
      manager.fetchSubscribeParams( null, null );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
