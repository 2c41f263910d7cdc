/*
 * Shows a message dialog whose optional detail text, usually a stack trace, sits in a text area
 * that one button adds and removes. The Throwable form of openError picks a message from the
 * exception chain and dumps the stack trace to a string. It hands both to the String form, which
 * adds a Show Details button at index 1 only when detail text exists. Pressing that button resizes
 * the shell around the toggled area instead of closing the dialog; every other button sets its ID
 * as the return code and closes.
 */
package com.bea.workshop.common.ui.dialogs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Message dialog with a button that shows or hides an area
 * containing a detail message.
 */
public class DetailsDialog extends MessageDialog
{
    private final String detailMessage;
    
    /**
     * Index of the button that toggles the details instead of closing; -1 matches no button, so
     * until setDetailButton is called every button closes the dialog. MessageDialog uses each
     * label's position as its button ID.
     */
    private int detailButtonID = -1;
    
    private Text text;
    
    private int defaultButtonIndex = 0;
        
    private static final int TEXT_LINE_COUNT = 15;

    private static final String [] NO_DETAIL_LABELS = new String[]
        { IDialogConstants.OK_LABEL };
    
    private static final String [] DETAIL_LABELS = new String[]
        { IDialogConstants.OK_LABEL, IDialogConstants.SHOW_DETAILS_LABEL };

    public DetailsDialog( Shell parentShell, String dialogTitle,
        Image dialogTitleImage, String dialogMessage, String detail, 
        int dialogImageType, String[] dialogButtonLabels, int defaultIndex )
    {
        super( parentShell, dialogTitle, dialogTitleImage, dialogMessage, 
            dialogImageType, dialogButtonLabels, defaultIndex );
        defaultButtonIndex = defaultIndex;
        setShellStyle( getShellStyle() | SWT.APPLICATION_MODAL );
        detailMessage = detail;
    }
    
    @Override
    public int open()
    {
        // The shell and buttons must exist before getButton can find the default button;
        // super.open then sees the shell already created and does not build it again.
        create();
        Button b = getButton( defaultButtonIndex );
        b.setFocus();
        b.getShell().setDefaultButton( b );
        return super.open();
    }

    public void setDetailButton( int index )
    {
        detailButtonID = index;
    }
        
    @Override
    protected void buttonPressed( int buttonId )
    {
        if ( buttonId == detailButtonID )
            toggleDetailsArea();
        else 
        {
            setReturnCode( buttonId );
            close();
        }
    }
    
    private void toggleDetailsArea()
    {
        // The returned field, or null after hiding, is kept so the next toggle knows whether to
        // dispose it or create it.
        text = toggleTextDetailArea( text, getButton( detailButtonID ), detailMessage,
            (Composite) getContents(), getShell() );
    }

    public static Text toggleTextDetailArea( Text text, final Button button,
        Throwable t, final Composite composite, final Shell shell )
    {
        return toggleTextDetailArea( text, button, dumpStackTrace( t ), composite, shell );
    }
    
    public static Text toggleTextDetailArea( Text text, final Button button,
        String message, final Composite composite, final Shell shell )
    {        
        // Both sizes are measured around the change so only the height difference is applied and
        // the width is kept. For example, a 500x300 shell whose composite grows from 200 to 470
        // pixels tall becomes 500x570, and hiding the details again shrinks it back.
        Point windowSize = shell.getSize();
        Point oldSize = composite.computeSize( SWT.DEFAULT, SWT.DEFAULT );
        if ( text != null ) 
        {
            text.dispose();
            text = null;
            button.setText( IDialogConstants.SHOW_DETAILS_LABEL );
        } 
        else 
        {
            text = createMessageText( composite, message );
            button.setText( IDialogConstants.HIDE_DETAILS_LABEL );
        }
        
        // grow or shrink the shell by the height change of the composite
        Point newSize = composite.computeSize( SWT.DEFAULT, SWT.DEFAULT );
        shell.setSize( new Point( windowSize.x, 
            windowSize.y + ( newSize.y - oldSize.y ) ) );
        
        return text;
    }
    
    private static Text createMessageText( Composite parent, String message )
    {   
        Text textfield = new Text( parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
        
        textfield.setFont( parent.getFont() );
        textfield.setText( message );
        GridData data = new GridData( GridData.FILL_BOTH );
        // Sized for TEXT_LINE_COUNT lines: with 16-pixel lines the hint is 240 pixels.
        data.heightHint = textfield.getLineHeight() * TEXT_LINE_COUNT;
        data.horizontalSpan = 2;
        // With a 200-pixel parent and a 240-pixel hint, the minimum height is 240 + 200 + 30 =
        // 470.
        data.minimumHeight = data.heightHint + parent.getSize().y + 30;
        textfield.setLayoutData( data );
        textfield.setEditable( false ); 
        
        parent.pack( true );
        
        return textfield;
    }
    
    /**
     * <p>Additional details are displayed in the details section. If no non null message 
     * is given, then the method tries to find an appropriate message selecting the 
     * message in the following priority: First the top most message is that is not null 
     * in the stack trace, and then the top most toString() of the stack trace.</p>
     * 
     * @param parent
     * @param title
     * @param message
     * @param detail throwable has to be non null
     * @param defaultIndex
     */
    public static void openError( Shell parent, String title, String message, 
        Throwable detail, int defaultIndex )
    {
        if ( detail == null )
            throw new IllegalArgumentException( "DetailsDialog.openError: detail Throwable can not be null." );
        
        // With no usable message, walk the cause chain and take the first non-empty localized
        // message, following an InvocationTargetException through its target. For example, a
        // wrapper with no message around an exception saying 'disk full' yields 'disk full'.
        if ( message == null || message.length() == 0 )
        {
            Throwable cause = detail;
            
            while ( ( message == null || message.length() == 0 ) && cause != null )
            {
                message = cause.getLocalizedMessage();
                
                if( cause instanceof InvocationTargetException )
                {
                    cause = ((InvocationTargetException)cause).getTargetException();
                }
                else 
                {
                    cause = cause.getCause();
                }
            }
        }
        
        // Nothing in the chain had a message, so fall back to the top exception's toString, which
        // at least names its class.
        if ( message == null || message.length() == 0 ) message = detail.toString();

        openError( parent, title, message, dumpStackTrace( detail ), defaultIndex );
    }
    
    public static void openError( Shell parent, String title, String message, 
        String detail, int defaultIndex )
    {
        DetailsDialog dialog = new DetailsDialog( parent, title, null, message, 
            detail, MessageDialog.ERROR, detail != null ? DETAIL_LABELS 
                : NO_DETAIL_LABELS, defaultIndex );
        
        // Index 1 is the Show Details label in DETAIL_LABELS; without detail there is only OK and
        // no toggle.
        if ( detail != null ) dialog.setDetailButton(  1 );
        
        dialog.open();
    }

    /**
     * Prints the stack trace into an in-memory buffer and returns it as text in the platform
     * default charset. The IOException catch exists because OutputStream.flush declares that
     * exception, and in that case the method returns null.
     */
    private static String dumpStackTrace( Throwable t )
    {
        try
        {   
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream( baos );
            t.printStackTrace( ps );
            ps.flush();
            baos.flush();
            return baos.toString();
        }
        catch ( IOException ignore )
        {
            return null;
        }
    }
}
