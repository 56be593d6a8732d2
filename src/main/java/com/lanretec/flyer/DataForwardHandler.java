/*
 * Relays the status and the whole response table to the DataListener, whatever the status.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

class DataForwardHandler implements ResponseHandler
{
  final AppRepository manager;

  final DataListener handler;

  DataForwardHandler( final AppRepository manager, final DataListener handler )
  {
    this.manager = manager;
    this.handler = handler;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    handler.onData( status, response );
  }
}
