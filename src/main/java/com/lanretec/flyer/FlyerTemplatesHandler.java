/*
 * On status 0, hands the templates to the repository and keeps the palette on it, caching each
 * under its own key. It then reports the status to the optional callback.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

/**
 * Loads the editor templates, whose pages are then fetched, and the color palettes, caching both.
 */
class FlyerTemplatesHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  FlyerTemplatesHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonArray templates = (JsonArray) response.get( "templates" );
      // refreshTemplates is called even when the templates are null; only the cache write is
      // skipped then.
      manager.refreshTemplates( templates );
      if ( templates != null )
      {
        AppRepository.saveToCache( manager, "FLYER_TEMPLATES", templates );
      }
      // The palette field is overwritten even when the answer lacks one, which leaves it null.
      manager.templatePalette = (JsonArray) response.get( "palette" );
      if ( manager.templatePalette != null )
      {
        AppRepository.saveToCache( manager, "FLYER_TEMPLATE_PALETTE", manager.templatePalette );
      }
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
