/*
 * On a successful block or unblock, sets is_blocked on the customer's cached record and saves the
 * customers to the CUSTOMERS cache. The callback gets the status whether the call succeeded or
 * failed.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

/**
 * Keeps a customer's new blocked state in the cached customer record, then reports the status.
 */
class BlockUserHandler implements ResponseHandler
{
  final AppRepository manager;

  final String custId;

  final boolean block;

  final ResultCallback callback;

  BlockUserHandler( final AppRepository manager, final String custId, final boolean block, final ResultCallback callback )
  {
    this.manager = manager;
    this.custId = custId;
    this.block = block;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonObject cust = manager.customers.getObject( custId );
      // A customer not cached yet gets a new record that holds only the flag.
      if ( cust == null )
      {
        cust = new JsonObject();
        manager.customers.put( custId, cust );
      }
      cust.put( "is_blocked", block );
      // Saved only after the flag is set, so the cache matches memory.
      AppRepository.saveToCache( manager, "CUSTOMERS", manager.customers );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
