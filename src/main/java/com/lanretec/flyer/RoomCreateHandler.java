/*
 * After a room is created, loads its messages with true as the flag argument. A given roomId uses
 * the private timer and a PRIVATE_ROOM scope; a null roomId uses the public timer and PUBLIC_ROOM.
 * RoomCreateCallback drops roomKey from sentMessages once that load ends. The outer callback gets
 * the status at once, without waiting for the load.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.DelayedCallback;

import java.util.Hashtable;

class RoomCreateHandler implements ResponseHandler
{
  final AppRepository manager;

  final String roomId;

  final JsonArray members;

  final Hashtable params;

  final String roomKey;

  final ResultCallback callback;

  RoomCreateHandler( final AppRepository manager, final String roomId,
      final JsonArray members, final Hashtable params, final String roomKey,
      final ResultCallback callback )
  {
    this.manager = manager;
    this.roomId = roomId;
    this.members = members;
    this.params = params;
    this.roomKey = roomKey;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      DelayedCallback poller = ( roomId != null ) ? manager.privateTimer
          : manager.publicTimer;
      // For example, roomId "42" gives the scope "PRIVATE_ROOM42".
      String scope = ( roomId != null ) ? "PRIVATE_ROOM" + roomId
          : "PUBLIC_ROOM";

      manager.loadMessages( roomId, members, params, scope, true, poller,
          new RoomCreateCallback( this ) );
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
