package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

/**
 * Polls the private room when its timer fires.
 */
class PrivatePollTask implements ValueListener
{
  final AppRepository manager;

  PrivatePollTask( final AppRepository manager )
  {
    this.manager = manager;
  }

  @Override
  public void onValue( final Object value )
  {
    // The timer's value is unused and no callback is passed.
    manager.fetchPrivateThreads( null );
  }
}
