/*
 * Runs after a customer lookup. On status 0 it reads userId's record from the repository's
 * customers cache, which must hold it by then, and puts the name onto the target or refreshes the
 * target's row. Any other status is ignored.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutListItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.JsonObject;

class NameLoadCallback implements ResultCallback
{
  final AppRepository manager;

  final String userId;

  final LayoutItem target;

  /**
   * Only matters for list targets.
   */
  final int index;

  NameLoadCallback( final AppRepository manager, final String userId,
      final LayoutItem target, final int index )
  {
    this.manager = manager;
    this.userId = userId;
    this.target = target;
    this.index = index;
  }

  @Override
  public void onResult( final int status )
  {
    if ( status == 0 )
    {
      // The record is used without a null check, so it must already be cached.
      JsonObject customer = manager.customers.getObject( userId );

      // A null target, or a kind of item not matched below, is left unchanged.
      String name = customer.getString( "name" );

      // Text and button targets get the name; list targets are refreshed at the row given by index.
      if ( target instanceof LayoutTextItem )
      {
        ( (LayoutTextItem) target ).setText( name );
      }
      else if ( target instanceof LayoutButtonItem )
      {
        ( (LayoutButtonItem) target ).setText( name );
      }
      else if ( target instanceof LayoutListItem )
      {
        ( (LayoutListItem) target ).refreshItem( index );
      }
      else if ( target instanceof LayoutListExItem )
      {
        ( (LayoutListExItem) target ).refreshItem( index );
      }
    }
  }
}
