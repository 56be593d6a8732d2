package com.lanretec.flyer;

/**
 * After the unused purchases, also reloads the used ones before the inner callback runs.
 */
class SyncDoneWrapper implements ResultCallback
{
  final AppRepository manager;

  final ResultCallback inner;

  SyncDoneWrapper( final AppRepository manager, final ResultCallback inner )
  {
    this.manager = manager;
    this.inner = inner;
  }

  @Override
  public void onResult( final int status )
  {
    // The first load's status is dropped; only the second load reports to inner.
    manager.loadPurchasesByFilter( 2, inner );
  }
}
