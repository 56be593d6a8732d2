/*
 * On success, loads the response's purchases into one of three repository lists chosen by type and
 * caches the raw array under a matching key. It then reports the status if a callback is set.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

class PurchasesHandler implements ResponseHandler
{
  final AppRepository manager;

  final int type;

  final ResultCallback callback;

  PurchasesHandler( final AppRepository manager, final int type,
      final ResultCallback callback )
  {
    this.manager = manager;
    this.type = type;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonArray purchases = (JsonArray) response.get( "purchases" );

      // 0 is all purchases, 1 unused and 2 used; any other type stores nothing but still reports
      // the status.
      switch ( type )
      {
      case 0:
        manager.loadPurchases( manager.allPurchases, purchases );
        AppRepository.saveToCache( manager, "ALLPURCHASES", purchases );
      break;
      case 1:
        manager.loadPurchases( manager.unusedPurchases,
            purchases );
        AppRepository.saveToCache( manager, "UNUSEDPURCHASES", purchases );
      break;
      case 2:
        manager.loadPurchases( manager.usedPurchases, purchases );
        AppRepository.saveToCache( manager, "USEDPURCHASES", purchases );
      break;
      default:
      break;
      }
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
