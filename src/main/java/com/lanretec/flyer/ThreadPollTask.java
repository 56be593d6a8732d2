package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

/**
 * Polls the inbox threads when its timer fires.
 */
class ThreadPollTask implements ValueListener
{
  final AppRepository manager;

  ThreadPollTask( final AppRepository manager )
  {
    this.manager = manager;
  }

  @Override
  public void onValue( final Object value )
  {
    // The timer's value is unused and no callback is passed.
    manager.fetchMessageThreads( null );
  }
}
