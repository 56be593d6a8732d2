/*
 * Runnable that, when run, reports a status of 0 to its callback.
 */
package com.lanretec.flyer;

class CallbackRunnable implements Runnable
{
  final AppRepository manager;

  final ResultCallback callback;

  CallbackRunnable( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    callback.onResult( 0 );
  }
}
