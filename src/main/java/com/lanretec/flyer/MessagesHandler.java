/*
 * Handles one poll of a room's messages. A response is used only while threadId is the very same
 * reference as the repository's privateRoomId; otherwise it is dropped without calling back. On
 * success, the messages are synced into the public or private store, depending on which timer sent
 * the request. They are cached under folder when the sync reports a change or refresh is set, and
 * the sending timer is rescheduled for the next poll.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.DelayedCallback;

import java.util.Hashtable;

class MessagesHandler implements ResponseHandler
{
  final AppRepository manager;

  final String threadId;

  final DelayedCallback sender;

  final JsonArray messages;

  final Hashtable params;

  final boolean refresh;

  final String folder;

  final ResultCallback callback;

  MessagesHandler( final AppRepository manager, final String threadId,
      final DelayedCallback sender, final JsonArray messages, final Hashtable params,
      final boolean refresh, final String folder, final ResultCallback callback )
  {
    this.manager = manager;
    this.threadId = threadId;
    this.sender = sender;
    this.messages = messages;
    this.params = params;
    this.refresh = refresh;
    this.folder = folder;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    // Ignore responses for a room that is no longer the current one
    if ( manager.privateRoomId == threadId )
    {
      if ( status == 0 )
      {
        JsonArray inbox = (JsonArray) response.get( "messages" );

        // publicTimer selects publicStore, and any other sender, privateTimer included, selects
        // privateStore.
        MessageStore listener = ( sender == manager.publicTimer ) ? manager.publicStore
            : manager.privateStore;

        if ( manager.syncMessages( inbox, messages, params,
            listener ) || refresh )
        {
          AppRepository.saveToCache( manager, folder, inbox );
        }

        // A null store ends the poll loop for this room.
        if ( listener != null )
        {
          sender.schedule( manager.pollInterval );
        }
      }

      if ( callback != null )
      {
        callback.onResult( status );
      }
    }
  }
}
