package com.lanretec.flyer;

/**
 * Hands the room its new messages once the purchases they show are reloaded.
 */
class SyncDoneCallback implements ResultCallback
{
  final AppRepository manager;

  final MessageStore store;

  SyncDoneCallback( final AppRepository manager, final MessageStore store )
  {
    this.manager = manager;
    this.store = store;
  }

  @Override
  public void onResult( final int status )
  {
    // Runs whatever the status. The store must copy the messages before it returns, since the same
    // Vector is emptied right after.
    store.onNewMessages( manager.newMessages );
    manager.newMessages.removeAllElements();
  }
}
