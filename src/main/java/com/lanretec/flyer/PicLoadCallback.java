/*
 * After a successful customer lookup, takes the picture URL from userId's cached record and asks
 * the app screen to load it, with "unknown" as the default. A return other than that same default
 * string means the image is available. The target then gets the URL, for image and button items,
 * or a refresh at row index, for list items. Other statuses, loads still in progress and null
 * targets change nothing.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutListItem;
import com.lanretec.framework.util.JsonObject;

class PicLoadCallback implements ResultCallback
{
  final AppRepository manager;

  final String userId;

  final LayoutItem target;

  final int index;

  PicLoadCallback( final AppRepository manager, final String userId,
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
      JsonObject customer = manager.customers.getObject( userId );

      String pic = customer.getString( "pic" );
      // Kept in a local so the return value can be compared with this exact reference.
      String unknown = "unknown";

      AppSell screen = AppSell.getInstance();
      String load = screen.loadImage( pic, unknown, target, index );

      if ( load != unknown && target != null )
      {
        if ( target instanceof LayoutImageItem )
        {
          ( (LayoutImageItem) target ).setImage( pic );
        }
        else if ( target instanceof LayoutButtonItem )
        {
          ( (LayoutButtonItem) target ).setImage( pic );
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
}
