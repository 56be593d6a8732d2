/*
 * When the room's message load ends, removes roomKey from sentMessages whatever the status.
 */
package com.lanretec.flyer;

class RoomCreateCallback implements ResultCallback
{
  final RoomCreateHandler outer;

  RoomCreateCallback( final RoomCreateHandler outer )
  {
    this.outer = outer;
  }

  @Override
  public void onResult( final int status )
  {
    outer.manager.sentMessages.remove( outer.roomKey );
  }
}
