/*
 * Runs an address search dialog from command events. Editing the text under event 3 clears the
 * results and schedules a search one second later with a wait animation. Event 2 on the editor
 * runs a pending search at once. Picking a row under event 4 either starts a search by the
 * device's location or hands the chosen address to the listener. AddressPickerListener reads
 * searchField and schedules searchTimer directly, which is why these fields are package-visible.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.ListenerRegistry;
import com.lanretec.framework.os.Measurement;
import com.lanretec.framework.os.impl.PlatformServices;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutAnimationItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.DelayedCallback;

class AddressPickerLayout extends InputHandler
{
  final AppSell screen;

  final LayoutTextEditItem searchField;

  final LayoutListExItem resultList;

  final DelayedCallback searchTimer;

  final LayoutAnimationItem waitAnimation;

  /**
   * Backs resultList row for row, because the selected index is read straight from it, so each
   * edit here is followed by resultList.refresh().
   */
  final JsonArray addressList;

  /**
   * May be null; then any chosen address closes the dialog.
   */
  final ItemHandler listener;

  AddressPickerLayout( final AppSell screen,
      final LayoutTextEditItem searchField, final JsonArray addressList,
      final LayoutListExItem resultList, final DelayedCallback searchTimer,
      final LayoutAnimationItem waitAnimation, final ItemHandler listener )
  {
    this.screen = screen;
    this.searchField = searchField;
    this.addressList = addressList;
    this.resultList = resultList;
    this.searchTimer = searchTimer;
    this.waitAnimation = waitAnimation;
    this.listener = listener;
  }

  @Override
  public void reset()
  {
    searchField.setHintVisible( true );
    super.reset();
  }

  @Override
  public boolean onCommand( final String cmd, final int evt )
  {
    switch ( evt )
    {
    case 2:
      if ( cmd.equals( "text_edit" ) )
      {
        searchField.setHintVisible( false );

        // Run a pending search right away
        if ( searchTimer.isPending() )
        {
          searchTimer.schedule( 0L );
        }

        return true;
      }
      else if ( cmd.equals( "clear_text" ) )
      {
        searchField.setText( (String) null );

        // Leaves a single empty entry with no address key, so picking that row starts the
        // current-location search below.
        addressList.clear();
        addressList.add( new JsonObject() );
        resultList.refresh();

        return true;
      }
    break;
    case 3:
      if ( cmd.equals( "text_edit" ) )
      {
        String text = searchField.getText();
        if ( ( text != null ) && ( text.length() > 0 ) )
        {
          addressList.clear();
          resultList.refresh();

          // The search runs 1000 ms after this edit, and the clear above keeps old results hidden
          // until then.
          searchTimer.schedule( 1000L );

          waitAnimation.start();
          waitAnimation.setVisible( true );
        }
        else
        {
          // Null or empty text stops the pending search and hides the spinner instead of
          // searching.
          searchTimer.cancel();

          waitAnimation.stop();
          waitAnimation.setVisible( false );
          waitAnimation.invalidate();
        }

        return true;
      }
    break;
    case 4:
      if ( cmd.equals( "list" ) )
      {
        int index = resultList.getSelectedIndex();
        if ( index >= 0 )
        {
          JsonObject address = (JsonObject) addressList.get( index );

          // An entry without an address stands for the current location
          if ( !address.has( "address" ) )
          {
            addressList.clear();
            resultList.refresh();
            // Cleared because AddressPickerListener only searches while getText() returns null.
            searchField.setText( (String) null );

            ListenerRegistry registry = PlatformServices.getRegistry();
            Measurement measurement = registry.getLastLocation();

            waitAnimation.start();
            waitAnimation.setVisible( true );

            if ( measurement == null )
            {
              // No location is known yet, so the listener starts the search once a location
              // arrives.
              registry.register( new AddressPickerListener( this ) );
            }
            else
            {
              searchTimer.scheduleWith( 0L, measurement );
            }
          }
          else if ( listener == null || listener.onAction( 0, address ) )
          {
            screen.dismissDialog( true );
          }
        }

        return true;
      }
    break;
    default:
    break;
    }

    // Other events, and commands not handled above, go to the base handler.
    return super.onCommand( cmd, evt );
  }
}
