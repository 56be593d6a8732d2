/*
 * On success, takes the signed-in customer from the response and copies its auth flag, name,
 * picture and email into AppConfig and the repository fields, then saves the config. It then
 * stamps the record with customersStamp and caches it under custId in CUSTOMERS. A response
 * without a customer changes nothing. The callback, if set, gets the status in every case.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

class CustomerHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  CustomerHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonObject customer = (JsonObject) response.get( "customer" );
      if ( customer != null )
      {
        // auth_type defaults to 0, so a missing field stores false.
        AppConfig.setBoolean( "IS_CUSTOMER_AUTHED",
            customer.getInt( "auth_type", 0 ) != 0 );

        manager.userName = customer.getString( "name" );
        if ( manager.userName != null )
        {
          // A null name sets the field to null but leaves the old NAME entry in AppConfig; picture
          // and email work the same way.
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

        customer.putLong( "ts", manager.customersStamp );

        manager.customers.putObject( manager.custId, customer );
        AppRepository.saveToCache( manager, "CUSTOMERS", manager.customers );
      }
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
