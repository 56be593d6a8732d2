package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

/**
 * Keeps a downloaded template page in its template, and so in the cached template list.
 */
class TemplateLoadHandler implements ResponseHandler
{
  final AppRepository manager;

  final FlyerTemplate template;

  final JsonArray source;

  TemplateLoadHandler( final AppRepository manager, final FlyerTemplate template, final JsonArray source )
  {
    this.manager = manager;
    this.template = template;
    this.source = source;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      // Overwrites the "template" key in the template's own data, which is held in source.
      template.data.put( "template", (String) response.get( "body" ) );
      // The whole template list is cached again, not just this template.
      AppRepository.saveToCache( manager, "FLYER_TEMPLATES", source );
    }
  }
}
