package com.lanretec.flyer;

import java.util.Vector;

/**
 * One of the parallel requests of a refresh. The wrapped callback gets the first error at once, or
 * 0 when the last request has succeeded.
 */
class CallbackWrapper implements ResultCallback
{
  final AppRepository manager;

  final ResultCallback wrapped;

  CallbackWrapper( final AppRepository manager, final ResultCallback wrapped )
  {
    this.manager = manager;
    this.wrapped = wrapped;
  }

  @Override
  public void onResult( final int status )
  {
    Vector list = (Vector) manager.callbackWrappers.get( wrapped );
    // removeElement succeeds only once per wrapper, so a second result, or one after the group has
    // ended, is ignored.
    if ( list != null && list.removeElement( this ) )
    {
      // The first error ends the group; with the list removed, the other wrappers' results are
      // ignored.
      if ( status != 0 || list.size() == 0 )
      {
        manager.callbackWrappers.remove( wrapped );
        wrapped.onResult( status );
      }
    }
  }
}
