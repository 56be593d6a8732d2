/*
 * On success, makes sure the thread list starts with an entry for the app's public room. It merges
 * the list into the repository's messages and, when the merge reports a change, caches it as
 * ADMIN_INBOX and notifies threadListener. threadTimer is re-armed with pollInterval while a
 * listener is set. The callback, if set, gets the status.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

class InboxHandler implements ResponseHandler
{
  final AppRepository manager;

  final ResultCallback callback;

  InboxHandler( final AppRepository manager, final ResultCallback callback )
  {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      JsonArray threads = (JsonArray) response.get( "threads" );

      // Put the admin inbox entry in front of the received threads
      if ( threads.size() == 0
          || ( (JsonObject) threads.get( 0 ) ).has( "thread_id" ) )
      {
        // The entry is added when the list is empty or when its first item has a thread_id; a
        // first item without one leaves the list as it came.
        JsonArray valid = new JsonArray();

        // The public room's entry has the app's id as its thread id, so the inbox lists it.
        ChatMessage mail = new ChatMessage( manager, manager.appId, null, null,
            manager.appId );
        valid.add( mail.data );
        valid.addAll( threads.elements() );

        threads = valid;
      }

      if ( manager.mergeMessages( threads ) )
      {
        AppRepository.saveToCache( manager, "ADMIN_INBOX", threads );

        if ( manager.threadListener != null )
        {
          manager.threadListener.onChanged();
        }
      }

      if ( manager.threadListener != null )
      {
        // Polling repeats only while a thread listener exists, so setting it to null ends the loop
        // after this response.
        manager.threadTimer.schedule( manager.pollInterval );
      }
    }

    if ( callback != null )
    {
      callback.onResult( status );
    }
  }
}
