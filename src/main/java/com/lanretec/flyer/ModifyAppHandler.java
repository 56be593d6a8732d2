package com.lanretec.flyer;

/**
 * Marks the main update of the three edit updates done and, once the other two are too, clears
 * the edited state and reloads the app details.
 */
class ModifyAppHandler extends EditFlagsHandler
{
  ModifyAppHandler( final AppRepository manager, final boolean[] flags, final ResultCallback callback )
  {
    // 2 picks this update's slot among the three; ModifyCoverHandler passes 1.
    super( manager, flags, callback, 2 );
  }
}
