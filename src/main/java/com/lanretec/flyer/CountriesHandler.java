/*
 * On a successful response, rebuilds the repository's array of country names and a table that maps
 * each upper-cased name and code to that country's array index. The callback, if one is set, gets
 * the status whether or not the call succeeded.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

import java.util.Enumeration;
import java.util.Hashtable;

class CountriesHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  CountriesHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonArray countries = (JsonArray) response.get( "countries" );
      // Both tables are replaced rather than merged, so countries missing from this response drop
      // out.
      manager.countries = new String[countries.size()];
      manager.countryIndices = new Hashtable();

      int index = 0;
      Enumeration elements = countries.elements();
      while ( elements.hasMoreElements() )
      {
        JsonObject country = (JsonObject) elements.nextElement();

        String name = country.getString( "name" );
        String code = country.getString( "code" );

        manager.countries[index] = name;
        // Name and code share one index; for example, the third entry maps both its upper-cased
        // name and its upper-cased code to 2.
        Integer value = new Integer( index++ );

        // Countries can be looked up by upper-case name or code
        manager.countryIndices.put( name.toUpperCase(), value );
        manager.countryIndices.put( code.toUpperCase(), value );
      }
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
