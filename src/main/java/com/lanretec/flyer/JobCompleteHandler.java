/*
 * On success, sets the job's status to 3 and reloads purchases with filter 0 and no callback. The
 * callback, if set, gets the status either way.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

class JobCompleteHandler implements ResponseHandler
{
  final AppRepository manager;

  final Purchase job;

  final ResultCallback callback;

  JobCompleteHandler( final AppRepository manager, final Purchase job,
      final ResultCallback callback )
  {
    this.manager = manager;
    this.job = job;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      job.setStatus( 3 );

      manager.loadPurchasesByFilter( 0, null );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
