/*
 * Shows a SimpleItem as an Android alert on the activity held by OSUIManager, built from the
 * "dialog_wait" layout when it exists and otherwise as a ProgressDialog. onShow builds the dialog
 * and fills its texts, then calls setTooltip and setIconPath once before and once after show(), so
 * labels and listeners reach both the layout buttons and the platform buttons. Message text passes
 * through setMessageText, which may split off a footer, and applyStyledText, which turns tags into
 * spans. Button views report status 0 or 1 through dispatch and dismiss the dialog only when
 * dispatch returns true.
 */
package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.UiManager;

import java.util.Vector;

/**
 * Alert dialog item. The item contents
 * title, subtitle, icon path and tooltip. Title is the dialog caption,
 * or alternatively the message if no subtitle. The subtitle is the message with special tags used
 * for styling the text, and can be repositioned in another textView if the tag "{S}" is present in
 * the message. Icon path is the label of the positive selection button, or no button if null. 
 * Tooltip is the label of the negative selection button, or no button if null.
 */

class AlertDialogImpl extends com.lanretec.framework.ui.SimpleItem
{
    protected AlertDialogImpl( String headLine, String message, String positiveButton, UiManager ui )
    {
        super( headLine, message, positiveButton, null, ui ) ;
    }

    protected AlertDialogImpl( String headLine, String message, String positiveButton, String negativeButton, UiManager ui )
    {
        super( headLine, message, positiveButton, negativeButton, ui ) ;
    }

    /**
     * Internal helper function for finding the active instance of one style.
     */

    private SpanRecord findSpan( Vector spanList, Object style )
    {
        int count = spanList.size() ;
        SpanRecord record ;

        for ( int i = 0; i < count; i++ )
        {
            record = (SpanRecord) spanList.elementAt( i ) ;
            // Matching is by class only; the span's constructor arguments are not compared.
            if ( record.value.getClass() == style.getClass() && record.end < 0 )
            {
                return record ; // Not closed, so definitely the same style being reopened
            }
        }

        return null ;
    }

    /**
     * Replaced on each onShow call; PositiveClickListener, NegativeViewClickListener and
     * ShowDialogRunnable also dismiss or show it.
     */
    Dialog dialog ;

    /**
     * Null means the ProgressDialog form is in use, which getButton, setIconPath, setTooltip and
     * onShow test before casting dialog.
     */
    private View contentView ;
    private Button positiveButton ;
    private Button negativeButton ;

    /**
     * footerView is null when the layout has no "alertFooter", which turns off the "{S}" split.
     */
    private TextView titleView ;
    private TextView messageView ;
    private TextView footerView ;

    /**
     * Gives the layout button when contentView is set, otherwise the ProgressDialog's platform
     * button, which exists only once the dialog has been shown; any other whichButton gives null.
     */
    public Button getButton( int whichButton )
    {
        Button button = null ;
        switch ( whichButton )
        {
        case DialogInterface.BUTTON_POSITIVE:
            button = contentView != null ? this.positiveButton : ((ProgressDialog) dialog).getButton( DialogInterface.BUTTON_POSITIVE ) ;
            break ;
        case DialogInterface.BUTTON_NEGATIVE:
            button = contentView != null ? this.negativeButton : ((ProgressDialog) dialog).getButton( DialogInterface.BUTTON_NEGATIVE ) ;
            break ;
        }

        return button ;
    }

    /**
     * Centres a lone button at half the panel width and shows the left and right spacers if
     * present; the cast requires the button to sit in a LinearLayout.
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
     * Reads both labels again and shows or hides button1 and button2 to match, so it can be rerun
     * whenever a label changes; requires contentView. Returns true when at least one button is
     * visible.
     */
    private boolean setupButtons()
    {
        // Set the positive button

        int numberOfButtons = 0 ;

        positiveButton = (Button) contentView.findViewById( AppConfig.getId( "button1" ) ) ;
        String buttonText = getIconPath() ;
        if ( buttonText == null )
        {
            positiveButton.setVisibility( View.GONE ) ;
        }
        else
        {
            positiveButton.setText( buttonText ) ;
            positiveButton.setVisibility( View.VISIBLE ) ;
            // Bit 0x01 marks the positive button and 0x02 the negative one, so both give 0x03.
            numberOfButtons |= 0x01 ;
        }

        buttonText = getTooltip() ;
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

        LinearLayout buttonPanel = (LinearLayout) contentView.findViewById( AppConfig.getId( "buttonPanel" ) ) ;

        buttonPanel.setVisibility( View.VISIBLE ) ;

        // A single button is centred; with both (0x03) the layout is left as it is; with none the
        // whole panel is hidden.
        if ( numberOfButtons == 0x01 )
        {
            adjustButtonLayout( positiveButton ) ;
        }
        else if ( numberOfButtons == 0x02 )
        {
            adjustButtonLayout( negativeButton ) ;
        }
        else if ( numberOfButtons == 0x00 )
        {
            buttonPanel.setVisibility( View.GONE ) ;
        }

        return numberOfButtons != 0x00 ;
    }

    /**
     * Stores the positive label and applies it to the existing dialog, so onShow must have created
     * dialog first; a null label changes nothing on screen. The ProgressDialog form gets its
     * button through setButton, and once shown getButton finds that button and
     * PositiveClickListener replaces its click handling.
     */
    @Override
    public void setIconPath( String iconPath )
    {
        super.setIconPath( iconPath ) ;

        if ( iconPath != null )
        {
            if ( contentView == null )
            {
                ((ProgressDialog) dialog).setButton( DialogInterface.BUTTON_POSITIVE, iconPath, new EmptyClickListener( this ) ) ;
            }
            else
            {
                setupButtons() ;
            }

            // Null before show() on the ProgressDialog form, so the view listener arrives on the
            // second call made by onShow.
            Button button = getButton( DialogInterface.BUTTON_POSITIVE ) ;

            if ( button != null )
            {
                button.setText( iconPath ) ;
                button.setOnClickListener( new PositiveClickListener( this ) ) ;
            }
        }
    }

    /**
     * Mirrors setIconPath for the negative label, with dispatch(1) as the reported status. The
     * dialog can be cancelled only while a negative label exists, and a cancel such as the back
     * key is reported as dispatch(1) through NegativeCancelListener; touching outside never
     * cancels.
     */
    @Override
    public void setTooltip( String tooltip )
    {
        super.setTooltip( tooltip ) ;

        dialog.setCancelable( tooltip != null ) ;
        dialog.setCanceledOnTouchOutside( false ) ;

        if ( tooltip != null )
        {
            if ( contentView == null )
            {
                ((ProgressDialog) dialog).setButton( DialogInterface.BUTTON_NEGATIVE, tooltip, new NegativeClickListener( this ) ) ;
            }
            else
            {
                setupButtons() ;
            }

            dialog.setOnCancelListener( new NegativeCancelListener( this ) ) ;

            Button button = getButton( DialogInterface.BUTTON_NEGATIVE ) ;

            if ( button != null )
            {
                button.setText( tooltip ) ;
                button.setOnClickListener( new NegativeViewClickListener( this ) ) ;
            }
        }
    }

    /**
     * Sends everything after the first "{S}" to footerView and the rest to messageView, styling
     * each. For example "Done{S}{B}Note{B}" shows "Done" as the message and a bold "Note" in the
     * footer. Without a footer view the split is skipped and "{S}" stays in the text as an unknown
     * tag; a null view or message does nothing.
     */
    private void setMessageText( String theMessage )
    {
        int index ;

        if ( messageView != null && theMessage != null )
        {
            if ( footerView != null && (index = theMessage.indexOf( "{S}" )) >= 0 )
            {
                String footerText = theMessage.substring( index + 3 ) ;
                theMessage = theMessage.substring( 0, index ) ;

                footerView.setVisibility( View.VISIBLE ) ;

                try
                {
                    applyStyledText( footerView, footerText, null, 0, null ) ;
                }
                catch ( Exception e )
                {
                    // An error is logged and the view keeps its previous text.
                    Logger.getInstance().log( 1, e ) ;
                }
            }
            // Styled in its own try, so a failure in the footer still lets the message be set.
            try
            {
                applyStyledText( messageView, theMessage, null, 0, null ) ;
            }
            catch ( Exception e )
            {
                Logger.getInstance().log( 1, e ) ;
            }
        }
    }

    /**
     * Copies theMessage from index from into sb, turning tags into SpanRecords, and recurses once
     * per '{' found, so sb and spanList carry state between calls; callers pass null, 0 and null.
     * A tag is '{', a letter, and one more character that is skipped without a check. A {B}, {L},
     * {C} or {R} opens a span at the current length of sb, and the next tag of the same span class
     * closes it. With no '{' left, every closed span is applied and the text is set on view.
     */
    private void applyStyledText( TextView view, String theMessage,
            StringBuilder sb, int from, Vector spanList )
    {
        if ( sb == null )
        {
            sb = new StringBuilder() ;
        }
        if ( spanList == null )
        {
            spanList = new Vector() ;
        }
        int index ;

        if ( (index = theMessage.indexOf( '{', from )) >= 0 )
        {
            Object style ;
            SpanRecord record = null ;
            // A '{' as the last character is an unknown tag.
            switch ( index + 1 < theMessage.length() ? theMessage.charAt( index + 1 ) : 0 )
            {
            case 'B':
                // Bold text
                style = new StyleSpan( android.graphics.Typeface.BOLD ) ;
                record = findSpan( spanList, style ) ;
                break ;
            case 'L':
                // Left adjust the following paragraph
                style = new AlignmentSpan.Standard( Layout.Alignment.ALIGN_NORMAL ) ;
                record = findSpan( spanList, style ) ;
                break ;
            case 'C':
                // Center the following paragraph
                style = new AlignmentSpan.Standard( Layout.Alignment.ALIGN_CENTER ) ;
                record = findSpan( spanList, style ) ;
                break ;
            case 'R':
                // Right adjust the following paragraph
                style = new AlignmentSpan.Standard( Layout.Alignment.ALIGN_OPPOSITE ) ;
                record = findSpan( spanList, style ) ;
                break ;
            default:
                style = null ;
            }

            // Example: in "a{B}bold{B}c" the first tag appends "a" and opens a record at 1, the
            // second appends "bold" and closes it at 5, and the last step appends "c", giving
            // "aboldc" with bold on offsets 1 to 5.
            if ( style != null )
            {
                sb.append( theMessage.substring( from, index ) ) ;

                if ( record == null )
                {
                    record = new SpanRecord() ;
                    record.value = style ;
                    record.start = sb.length() ;
                    spanList.add( record ) ;
                }
                else
                {
                    record.end = sb.length() ;
                }

                // Math.min keeps the restart index within the string when a tag is cut short at
                // the end.
                applyStyledText( view, theMessage, sb, Math.min( index + 3, theMessage.length() ), spanList ) ;
            }
            else
            {
                // An unknown tag keeps its '{' as text and scanning resumes at the next character,
                // so the rest of the tag is copied unchanged.
                sb.append( theMessage.substring( from, index + 1 ) ) ;
                applyStyledText( view, theMessage, sb, index + 1, spanList ) ;
            }
        }
        else
        {
            // No more tags, so apply all closed spans and set the resulting text
            sb.append( theMessage.substring( from ) ) ;
            Spannable spanText = new SpannableString( sb ) ;
            SpanRecord record ;
            int count = spanList.size() ;

            for ( int i = 0; i < count; i++ )
            {
                record = (SpanRecord) spanList.elementAt( i ) ;
                // Spans never closed keep end -1 and are left out; end 0 can only mean an empty
                // span starting at 0.
                if ( record.end > 0 )
                {
                    spanText.setSpan( record.value, record.start, record.end,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE ) ;
                }
            }
            view.setText( spanText ) ;
        }
    }

    @Override
    protected void onShow()
    {
        // Dismisses a dialog left by an earlier show before dialog is replaced; with no activity
        // nothing new is shown.
        onHide() ;

        Activity activity = ((OSUIManager) getUi()).getActivity() ;

        if ( activity != null )
        {
            // -1 means the layout is missing and selects the ProgressDialog form; the style id
            // uses the same -1 rule.
            int layoutId = AppConfig.getLayoutId( "dialog_wait" ) ;
            if ( layoutId != -1 )
            {
                int styleId = AppConfig.getStyleId( "Theme_Dialog_Custom" ) ;
                AlertDialog.Builder builder ;
                if ( styleId == -1 )
                {
                    builder = new AlertDialog.Builder( activity ) ;
                }
                else
                {
                    builder = new AlertDialog.Builder( new ContextThemeWrapper( activity, styleId ) ) ;
                }

                dialog = builder.create() ;

                contentView = LayoutInflater.from( activity ).inflate( layoutId, null ) ;

                ((AlertDialog) dialog).setView( contentView, 0, 0, 0, 0 ) ;

                String headLine = getTitle() ;
                String message = getSubtitle() ;

                titleView = (TextView) contentView.findViewById( AppConfig.getId( "alertTitle" ) ) ;
                messageView = (TextView) contentView.findViewById( AppConfig.getId( "alertMessage" ) ) ;
                footerView = (TextView) contentView.findViewById( AppConfig.getId( "alertFooter" ) ) ;
                if ( footerView != null )
                {
                    footerView.setVisibility( View.GONE ) ;
                }

                // With no subtitle the title goes to the message view, so it gets tag styling, and
                // the title view is hidden.
                if ( message == null && headLine != null )
                {
                    titleView.setVisibility( View.GONE ) ;
                    setMessageText( headLine ) ;
                }
                else
                {
                    if ( headLine != null )
                    {
                        titleView.setText( headLine ) ;
                    }
                    if ( message != null )
                    {
                        setMessageText( message ) ;
                    }
                }

                setupButtons() ;
            }
            else
            {
                dialog = new ProgressDialog( activity ) ;
            }

            // Stays non-cancelable unless setTooltip finds a negative label.
            dialog.setCancelable( false ) ;
            dialog.setCanceledOnTouchOutside( false ) ;

            if ( contentView == null )
            {
                ((ProgressDialog) dialog).setMessage( getTitle() ) ;
            }

            String tooltip = getTooltip() ;
            String iconPath = getIconPath() ;

            // First pass, before show(): installs the ProgressDialog buttons and labels the layout
            // buttons.
            setTooltip( tooltip ) ;
            setIconPath( iconPath ) ;

            dialog.setOwnerActivity( ((OSUIManager) getUi()).getActivity() ) ;
            dialog.show() ;

            // Done after show(), once the dialog's content sits in the window's decor view.
            if ( AppConfig.isViewAdjustmentEnabled() )
            {
                AppConfig.adjustViews( (ViewGroup) dialog.getWindow().getDecorView() ) ;
            }

            // Second pass: the platform buttons now exist, so their view listeners are replaced.
            setTooltip( getTooltip() ) ;
            setIconPath( getIconPath() ) ;

            // With no buttons, back cancels the dialog, sends the task to the back and shows the
            // dialog again later.
            if ( iconPath == null && tooltip == null )
            {
                dialog.setCancelable( true ) ;
                dialog.setOnCancelListener( new CancelToBackListener( this ) ) ;
            }
        }
    }

    /**
     * Keeps the dialog reference, so ShowDialogRunnable or the next onShow can still reach it.
     */
    @Override
    protected void onHide()
    {
        if ( dialog != null )
        {
            dialog.dismiss() ;
        }
    }
}
