/*
 * On success, records the response's map URL in mapUrls under key and asks the app screen to load
 * it. If the load returns anything other than defaultValue, the image is ready and the target is
 * updated according to its type. Failed responses are dropped, and there is no callback.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutListItem;

import java.util.Hashtable;

class ImageLoadHandler implements ResponseHandler
{
  final AppRepository manager;

  final LayoutItem target;

  /**
   * Row to refresh when the target is a list; it only matters for list targets.
   */
  final int index;

  final String key;

  /**
   * Compared by reference with loadImage's return value to tell a ready image from one still
   * loading.
   */
  final String defaultValue;

  ImageLoadHandler( final AppRepository manager, final String key,
      final String defaultValue, final LayoutItem target, final int index )
  {
    this.manager = manager;
    this.key = key;
    this.defaultValue = defaultValue;
    this.target = target;
    this.index = index;
  }

  @Override
  public void onResponse( final int status, final Hashtable response )
  {
    if ( status == 0 )
    {
      String map = (String) response.get( "map" );
      // Stored even while the image is still loading.
      manager.mapUrls.put( key, map );

      AppSell screen = AppSell.getInstance();
      String img = screen.loadImage( map, defaultValue, target, index );

      // The default value comes back when the image is not ready yet
      if ( img != defaultValue && target != null )
      {
        // List targets are refreshed at the row given by index; image and button targets get the
        // URL set.
        if ( target instanceof LayoutImageItem )
        {
          ( (LayoutImageItem) target ).setImage( map );
        }
        else if ( target instanceof LayoutButtonItem )
        {
          ( (LayoutButtonItem) target ).setImage( map );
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
