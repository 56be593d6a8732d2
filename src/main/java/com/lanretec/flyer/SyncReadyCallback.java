package com.lanretec.flyer;

/**
 * Redraws the room from its start once the purchases it shows are reloaded.
 */
class SyncReadyCallback implements ResultCallback
{
  final AppRepository manager;

  final MessageStore store;

  SyncReadyCallback( final AppRepository manager, final MessageStore store )
  {
    this.manager = manager;
    this.store = store;
  }

  @Override
  public void onResult( final int status )
  {
    // Resets whatever the status, so a failed reload still redraws.
    store.onReset();
  }
}
