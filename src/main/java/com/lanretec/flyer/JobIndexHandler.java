/*
 * Works like JobCompleteHandler but with a given status: on success it sets the job's status to
 * index and reloads purchases with filter 0 and no callback. It then reports the status if a
 * callback is set.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

class JobIndexHandler implements ResponseHandler
{
  final AppRepository manager;

  final Purchase job;

  final int index;

  final ResultCallback callback;

  JobIndexHandler( final AppRepository manager, final Purchase job,
      final int index, final ResultCallback callback )
  {
    this.manager = manager;
    this.job = job;
    this.index = index;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      job.setStatus( index );

      manager.loadPurchasesByFilter( 0, null );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
