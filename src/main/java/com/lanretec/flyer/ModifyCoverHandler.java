package com.lanretec.flyer;

/**
 * Marks the cover update of the three edit updates done and, once the other two are too, clears
 * the edited state and reloads the app details.
 */
class ModifyCoverHandler extends EditFlagsHandler
{
  ModifyCoverHandler( final AppRepository manager, final boolean[] flags, final ResultCallback callback )
  {
    // 1 picks the cover update's slot among the three; ModifyAppHandler passes 2.
    super( manager, flags, callback, 1 );
  }
}
