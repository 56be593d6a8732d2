/*
 * Takes the location result that AddressPickerLayout registers for when no last location is known,
 * and schedules an immediate search by that location on the layout's timer.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.Measurement;
import com.lanretec.framework.os.ResultListener;

class AddressPickerListener implements ResultListener
{
  final AddressPickerLayout screen;

  AddressPickerListener( final AddressPickerLayout screen )
  {
    this.screen = screen;
  }

  @Override
  public void onResult( final Measurement location )
  {
    // Only search by location while no text has been entered
    if ( screen.searchField.getText() == null )
    {
      screen.searchTimer.scheduleWith( 0L, location );
    }
  }
}
