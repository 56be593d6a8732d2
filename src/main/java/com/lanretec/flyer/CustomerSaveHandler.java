/*
 * After a customer save, stamps the returned record with customersStamp, stores it under userId
 * and writes the customers cache. The repository's profile fields and their AppConfig entries are
 * updated only when userId is the signed-in custId. The callback, if set, gets the status either
 * way.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

class CustomerSaveHandler implements ResponseHandler
{
  final AppRepository manager;

  final String userId;

  final ResultCallback callback;

  CustomerSaveHandler( final AppRepository manager, final String userId,
      final ResultCallback callback )
  {
    this.manager = manager;
    this.userId = userId;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonObject customer = (JsonObject) response.get( "customer" );
      customer.putLong( "ts", manager.customersStamp );

      manager.customers.putObject( userId, customer );
      AppRepository.saveToCache( manager, "CUSTOMERS", manager.customers );

      // Saving another user's record leaves the signed-in profile untouched.
      if ( userId.equals( manager.custId ) )
      {
        manager.userName = customer.getString( "name" );
        // A null value sets the field to null but keeps the earlier AppConfig entry.
        if ( manager.userName != null )
        {
          AppConfig.setString( "NAME", manager.userName );
        }

        manager.userPic = customer.getString( "pic" );
        if ( manager.userPic != null )
        {
          AppConfig.setString( "PIC", manager.userPic );
        }

        manager.email = customer.getString( "email" );
        if ( manager.email != null )
        {
          AppConfig.setString( "EMAIL", manager.email );
        }

        AppConfig.save();
      }
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
