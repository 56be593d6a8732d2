package com.lanretec.framework.ui.impl;

import com.lanretec.framework.ui.UiItem;

/**
 * Dummy dialog. The actual implementation was delivered in an Activity started
 * by intent.
 */

class ActivityDialog extends UiItem
{
    /**
     * Set by DialogActivity.onCreate. It stays null if the activity never took this item.
     */
    DialogActivity activity ;

    protected ActivityDialog()
    {
        super( null, null, null, null, null ) ;
    }

    /**
     * Custom dialog need not add any content. This empty event is therefore
     * ignored.
     */

    @Override
    protected void onShow()
    {
    }

    /**
     * Also the close event is ignored. The activity is finished when
     * dispatch() is called.
     */

    @Override
    protected void onHide()
    {
    }

    /**
     * Called on a selection. The activity associated with the item is finished.
     */

    @Override
    public boolean dispatch( int status )
    {
        // Always reports success, so any caller that dismisses on true will dismiss. Errors from
        // finish() are ignored.
        DialogActivity.dialogShowing = false ;
        if ( activity != null )
        {
            try
            {
                activity.finish() ;
            }
            catch ( Exception e )
            {
            }
        }
        return true ;
    }
}
