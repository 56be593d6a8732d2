/*
 * Stores the address sent, not one from the answer, in the current customer's record after a
 * successful update. It then caches the whole customers object under "CUSTOMERS". The callback
 * hears the status either way.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

/**
 * Keeps the customer's saved address in the cached customer record, then reports the status.
 */
class UpdateAddressHandler implements ResponseHandler
{
  final AppRepository manager;

  final JsonObject address;

  final ResultCallback callback;

  UpdateAddressHandler( final AppRepository manager, final JsonObject address, final ResultCallback callback )
  {
    this.manager = manager;
    this.address = address;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonObject cust = manager.customers.getObject( manager.custId );
      // A customer with no record yet gets an empty one put in the map, so the address is not
      // dropped.
      if ( cust == null )
      {
        cust = new JsonObject();
        manager.customers.put( manager.custId, cust );
      }
      cust.put( "address", address );
      AppRepository.saveToCache( manager, "CUSTOMERS", manager.customers );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
