/*
 * Handles a page search answer: only on status 0 are the answer's "pages" array and the
 * repository's page list handed to GetPagesHandler.load. Any other status leaves the list as it
 * was.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

/**
 * Replaces the pages with those found by name, then reports the status.
 */
class SearchPagesHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  SearchPagesHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      GetPagesHandler.load( manager.pages, (JsonArray) response.get( "pages" ) );
    }

    // The callback also runs on failure, so the caller sees the error code; a null callback is
    // skipped.
    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
