/*
 * Ignores the value it receives and starts a feed fetch on the repository with no callback.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class ClearCallback implements ValueListener
{
  final AppRepository manager;

  ClearCallback( final AppRepository manager )
  {
    this.manager = manager;
  }

  @Override
  public void onValue( final Object value )
  {
    manager.fetchFeed( null );
  }
}
