package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

/**
 * Polls the public room when its timer fires.
 */
class PublicPollTask implements ValueListener
{
  final AppRepository manager;

  PublicPollTask( final AppRepository manager )
  {
    this.manager = manager;
  }

  @Override
  public void onValue( final Object value )
  {
    // The timer's value is unused and no callback is passed.
    manager.fetchPublicThreads( null );
  }
}
