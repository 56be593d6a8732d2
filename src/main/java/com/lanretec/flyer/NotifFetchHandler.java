package com.lanretec.flyer;

/**
 * The answer of get_public_notif / get_private_notif: the room's notification setting, kept as
 * the enable and disable answers are.
 */
class NotifFetchHandler extends NotifSettingsHandler
{
  /**
   * Adds nothing, so a fetched setting is kept exactly as a changed one.
   */
  NotifFetchHandler( final AppRepository manager, final ResultCallback callback )
  {
    super( manager, callback );
  }
}
