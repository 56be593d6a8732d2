package com.lanretec.flyer;

/**
 * After the unused purchases, also reloads the used ones before the inner callback runs, as
 * SyncDoneWrapper does.
 */
class SyncReadyWrapper extends SyncDoneWrapper
{
  /**
   * Adds nothing to SyncDoneWrapper; only the type tells them apart.
   */
  SyncReadyWrapper( final AppRepository manager, final ResultCallback inner )
  {
    super( manager, inner );
  }
}
