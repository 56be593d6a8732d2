/*
 * Shows the alert of an ActivityDialog inside its own activity. A caller stores the item with
 * putDialog under an id, and onCreate takes it back by the intent extra "DIALOG_ID", links itself
 * to it and builds an AlertDialog from the "dialog_alert" layout or, when that layout is missing,
 * from the platform's own title, message and buttons. The button and cancel listeners clear the
 * static dialogShowing flag, report result 0 or 1 to the item's handler and finish the activity.
 * The dialog is kept in a static field, so a newly created activity dismisses the one shown
 * before.
 */
package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretec.framework.os.impl.AppConfig;

import java.util.Hashtable;

/**
 * Activity hosting the alert dialog of an item registered under the
 * intent extra "DIALOG_ID".
 */

public class DialogActivity extends Activity
{
    /**
     * Items waiting for their activity; takeDialog removes each entry, so an id serves one
     * onCreate only.
     */
    private static Hashtable<String, ActivityDialog> dialogs = new Hashtable<String, ActivityDialog>() ;
    /**
     * Set when onCreate shows a dialog and cleared by each result listener, by
     * CancelResultListener and by ActivityDialog.dispatch.
     */
    static boolean dialogShowing = false ;
    /**
     * Shared by all instances; onCreate and onDestroy dismiss and clear it.
     */
    private static AlertDialog currentDialog = null ;

    /**
     * Registers item under id before the activity starts; an entry with the same id is replaced,
     * and Hashtable rejects a null id or item.
     */
    static synchronized void putDialog( String id, ActivityDialog item )
    {
        dialogs.put( id, item ) ;
    }

    /**
     * Removes and returns the item, or null when none is registered under id.
     */
    static synchronized ActivityDialog takeDialog( String id )
    {
        return dialogs.remove( id ) ;
    }

    /**
     * Set only when the "dialog_alert" layout exists; null selects the platform dialog form.
     */
    private View contentView ;
    private Button positiveButton ;
    private Button negativeButton ;

    /**
     * Gives the layout button when contentView is set, otherwise the platform button of
     * currentDialog, which is null until that dialog has been shown; other values give null.
     */
    private Button getButton( int whichButton )
    {
        Button button = null ;
        switch ( whichButton )
        {
        case DialogInterface.BUTTON_POSITIVE:
            button = contentView != null ? this.positiveButton : currentDialog.getButton( DialogInterface.BUTTON_POSITIVE ) ;
            break ;
        case DialogInterface.BUTTON_NEGATIVE:
            button = contentView != null ? this.negativeButton : currentDialog.getButton( DialogInterface.BUTTON_NEGATIVE ) ;
            break ;
        }

        return button ;
    }

    /**
     * Centres a lone button at half width and shows the left and right spacers when present; the
     * button's parent must be a LinearLayout.
     */
    private void adjustButtonLayout( Button button )
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams() ;

        params.gravity = Gravity.CENTER_HORIZONTAL ;
        params.weight = 0.5f ;

        button.setLayoutParams( params ) ;

        View v = contentView.findViewById( AppConfig.getId( "leftSpacer" ) ) ;
        if ( v != null )
        {
            v.setVisibility( View.VISIBLE ) ;
        }

        v = contentView.findViewById( AppConfig.getId( "rightSpacer" ) ) ;
        if ( v != null )
        {
            v.setVisibility( View.VISIBLE ) ;
        }
    }

    /**
     * True from the moment onCreate shows a dialog until a result or cancel is reported.
     */
    public static boolean isDialogShowing()
    {
        return dialogShowing ;
    }

    /**
     * Labels and shows button1 and button2 from the item's icon path and tooltip. A single button
     * is centred; with both, the center, left and right spacers are shown; with none, the panel
     * stays as the layout has it. onCreate ignores the returned flag.
     */
    private boolean setupButtons( ActivityDialog dialogItem )
    {
        View spacer ;

        int numberOfButtons = 0 ;

        // Set the positive button

        positiveButton = (Button) contentView.findViewById( AppConfig.getId( "button1" ) ) ;
        String buttonText = dialogItem.getIconPath() ;
        if ( buttonText == null )
        {
            positiveButton.setVisibility( View.GONE ) ;
        }
        else
        {
            positiveButton.setText( buttonText ) ;
            positiveButton.setVisibility( View.VISIBLE ) ;
            numberOfButtons |= 0x01 ;
        }

        buttonText = dialogItem.getTooltip() ;
        negativeButton = (Button) contentView.findViewById( AppConfig.getId( "button2" ) ) ;
        if ( buttonText == null )
        {
            negativeButton.setVisibility( View.GONE ) ;
        }
        else
        {
            negativeButton.setText( buttonText ) ;
            negativeButton.setVisibility( View.VISIBLE ) ;
            numberOfButtons |= 0x02 ;
        }

        if ( numberOfButtons == 0x01 )
        {
            adjustButtonLayout( positiveButton ) ;
        }
        else if ( numberOfButtons == 0x02 )
        {
            adjustButtonLayout( negativeButton ) ;
        }
        else if ( numberOfButtons != 0x00 )
        {
            spacer = contentView.findViewById( AppConfig.getId( "centerSpacer" ) ) ;
            if ( spacer != null )
            {
                spacer.setVisibility( View.VISIBLE ) ;
            }
            spacer = contentView.findViewById( AppConfig.getId( "leftSpacer" ) ) ;
            if ( spacer != null )
            {
                spacer.setVisibility( View.VISIBLE ) ;
            }
            spacer = contentView.findViewById( AppConfig.getId( "rightSpacer" ) ) ;
            if ( spacer != null )
            {
                spacer.setVisibility( View.VISIBLE ) ;
            }
        }

        return numberOfButtons != 0x00 ;
    }

    /**
     * Returns without any dialog when the intent, its extra or the registered item is missing; the
     * activity is then not finished here.
     */
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState ) ;

        Intent intent = getIntent() ;

        if ( intent == null || intent.hasExtra( "DIALOG_ID" ) == false )
        {
            return ;
        }

        ActivityDialog dialogItem = takeDialog( intent.getStringExtra( "DIALOG_ID" ) ) ;

        if ( dialogItem == null )
        {
            return ;
        }

        // Lets ActivityDialog.dispatch finish this activity.
        dialogItem.activity = this ;

        // -1 means the layout is missing, which leaves contentView null and selects the platform
        // form.
        int layoutId = AppConfig.getLayoutId( "dialog_alert" ) ;
        if ( layoutId != -1 )
        {
            contentView = LayoutInflater.from( this ).inflate( layoutId, null ) ;
        }

        int styleId = AppConfig.getStyleId( "Theme_Dialog_Custom" ) ;
        AlertDialog.Builder builder ;
        if ( styleId == -1 )
        {
            builder = new AlertDialog.Builder( this ) ;
        }
        else
        {
            builder = new AlertDialog.Builder( new ContextThemeWrapper( this, styleId ) ) ;
        }

        // Consumes the search key before the dialog's own key handling sees it.
        builder.setOnKeyListener( new SearchKeyBlocker( this ) ) ;

        dialogShowing = true ;

        // A dialog left by an earlier activity instance is dismissed first.
        if ( currentDialog != null )
        {
            currentDialog.dismiss() ;
            currentDialog = null ;
        }

        currentDialog = builder.create() ;

        currentDialog.setOwnerActivity( this ) ;

        String headLine = dialogItem.getTitle() ;
        String message = dialogItem.getSubtitle() ;

        // Platform form: with no subtitle the title is shown as the message and no title is set.
        if ( contentView == null )
        {
            if ( message == null )
            {
                currentDialog.setMessage( headLine ) ;
            }
            else
            {
                currentDialog.setTitle( headLine ) ;
                currentDialog.setMessage( message ) ;
            }
        }
        else if ( contentView != null )
        {
            currentDialog.setView( contentView, 0, 0, 0, 0 ) ;

            TextView title = (TextView) contentView
                    .findViewById( AppConfig.getId( "alertTitle" ) ) ;

            // A null or empty title hides the title view; the message is set as plain text, so
            // style tags are not interpreted here.
            if ( headLine != null && headLine.length() > 0 )
            {
                title.setText( headLine ) ;
            }
            else
            {
                title.setVisibility( View.GONE ) ;
            }

            TextView messageView = (TextView) contentView.findViewById( AppConfig
                    .getId( "alertMessage" ) ) ;

            if ( message != null )
            {
                messageView.setText( message ) ;
            }

            setupButtons( dialogItem ) ;
        }

        String positiveButtonText = dialogItem.getIconPath() ;
        String negativeButtonText = dialogItem.getTooltip() ;

        // For the platform form setButton creates the button at show(); getButton below still
        // returns null then, so only a layout button gets a view listener.
        if ( positiveButtonText != null )
        {
            if ( contentView == null )
            {
                currentDialog.setButton( AlertDialog.BUTTON_POSITIVE,
                        positiveButtonText, new PositiveResultListener( this, dialogItem ) ) ;
            }
            Button button = getButton( DialogInterface.BUTTON_POSITIVE ) ;

            if ( button != null )
            {
                button.setText( positiveButtonText ) ;
                button.setOnClickListener( new PositiveViewListener( this, dialogItem ) ) ;
            }
        }
        // Back cancels the dialog only when a negative label exists, and CancelResultListener
        // reports that as result 1.
        currentDialog.setCancelable( negativeButtonText != null ) ;
        currentDialog.setCanceledOnTouchOutside( false ) ;

        if ( negativeButtonText != null )
        {
            if ( contentView == null )
            {
                currentDialog.setButton( AlertDialog.BUTTON_NEGATIVE,
                        negativeButtonText, new NegativeResultListener( this, dialogItem ) ) ;
            }
            currentDialog.setOnCancelListener( new CancelResultListener( this, dialogItem ) ) ;

            Button button = getButton( DialogInterface.BUTTON_NEGATIVE ) ;

            if ( button != null )
            {
                button.setText( negativeButtonText ) ;
                button.setOnClickListener( new NegativeViewResultListener( this, dialogItem ) ) ;
            }
        }

        currentDialog.show() ;

        // Right-to-left views are adjusted, and the platform dialog's message view (a dialog_alert
        // layout has none) loses its side padding.
        if ( currentDialog != null && AppConfig.isViewAdjustmentEnabled() )
        {
            AppConfig.adjustViews( (ViewGroup) currentDialog.getWindow().getDecorView() ) ;
            TextView messageView = (TextView) currentDialog.findViewById( android.R.id.message ) ;
            if ( messageView != null )
            {
                messageView.setPadding( 0, messageView.getPaddingTop(), 0,
                        messageView.getPaddingBottom() ) ;
            }
        }
    }

    /**
     * Dismisses and clears the shared currentDialog as the activity goes away.
     */
    @Override
    public void onDestroy()
    {
        if ( currentDialog != null )
        {
            currentDialog.dismiss() ;
            currentDialog = null ;
        }
        super.onDestroy() ;
    }
}
