package com.lanretec.flyer;

/**
 * Once the promote flyer is fetched, keeps it as the promote flyer and caches it.
 */
class PromoteFlyerHandler implements ResultCallback
{
  final AppRepository manager;

  PromoteFlyerHandler( final AppRepository manager )
  {
    this.manager = manager;
  }

  @Override
  public void onResult( final int status )
  {
    if ( status == 0 )
    {
      // On failure the previous promote flyer stays, and nothing is cached.
      manager.promoteFlyer = manager.getFlyerById( manager.getPromoteFlyerId() );
      AppRepository.saveToCache( manager, "PROMOTE_FLYER", manager.promoteFlyer.data );
    }
  }
}
