/*
 * On status 0, refills the repository's pages and apps lists with PageInfo entries and takes the
 * profile. It then reports the status to the optional callback.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads the admin's pages, apps and managed-app profile, then reports the status.
 */
class GetPagesHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  GetPagesHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      load( manager.pages, (JsonArray) response.get( "pages" ) );
      load( manager.purchasesCache, (JsonArray) response.get( "apps" ) );
      // The profile is replaced even when the answer has none, which leaves it null.
      manager.profile = (JsonObject) response.get( "profile" );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }

  static void load( final Vector target, final JsonArray source )
  {
    // Clearing first means a missing array empties the list instead of keeping the old entries.
    target.removeAllElements();
    if ( source != null )
    {
      for ( Enumeration items = source.elements(); items.hasMoreElements(); )
      {
        target.addElement( new PageInfo( (JsonObject) items.nextElement() ) );
      }
    }
  }
}
