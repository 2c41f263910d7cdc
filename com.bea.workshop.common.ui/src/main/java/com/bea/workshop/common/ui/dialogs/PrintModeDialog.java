/*
 * Lets the user choose one of four print modes with radio buttons and reports the choice as the
 * dialog's return code: 1 tile, 2 fit page, 3 fit width, 4 fit height, and -1 for cancel. The mode
 * given to the constructor, tile by default, preselects the matching button when the dialog area
 * is built. okPressed maps the selected button back to its code.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog lets the selection of the printing mode:
 * <ul>
 * <li>tile</li>
 * <li>fit-width</li>
 * <li>fit-height</li>
 * <li>fit-page</li>
 * </ul>
 *
 */

public class PrintModeDialog extends Dialog {

    private final static ResourceLoader _resourceLoader = 
        new ResourceLoader(PrintModeDialog.class);
    
    private Button          tile;
    private Button          fitPage;
    private Button          fitWidth;
    private Button          fitHeight;
    
    /**
     * Preselected mode, one of 1 to 4; any other value trips the assertion in createDialogArea
     * and, with assertions off, leaves no button selected.
     */
    private int             printMode;
    
    public PrintModeDialog( Shell shell ) {
        // tile mode
        this( shell, 1 );
    }
        
    public PrintModeDialog( Shell shell, int printMode ) {
        super( shell );
        this.printMode = printMode;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        // Window.CANCEL is 1, the same as the tile code, so cancel reports -1 instead to stay
        // distinct from every mode.
        setReturnCode( -1 );
        close();        
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell( Shell newShell ) {
        newShell.setText( _resourceLoader.resource( "dlg-title" ) );
        super.configureShell( newShell );
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea( Composite parent ) {

        Composite composite = (Composite) super.createDialogArea(parent);
        
        // Radio buttons that share one parent form a single group, so only one can be selected at
        // a time.
        tile = new Button( composite, SWT.RADIO );
        tile.setText( _resourceLoader.resource( "tile" ) );
        
        fitPage = new Button( composite, SWT.RADIO );
        fitPage.setText( _resourceLoader.resource( "fit-page" ) );

        fitWidth = new Button( composite, SWT.RADIO );
        fitWidth.setText( _resourceLoader.resource( "fit-width" ) );

        fitHeight = new Button( composite, SWT.RADIO );
        fitHeight.setText( _resourceLoader.resource( "fit-height" ) );
        
        // print modes: 1 tile, 2 fit page, 3 fit width, 4 fit height
        switch ( printMode ) {
            case 1:
                tile.setSelection( true );
                break;
            case 2:
                fitPage.setSelection( true );
                break;
            case 3:
                fitWidth.setSelection( true );
                break;
            case 4:
                fitHeight.setSelection( true );
                break;
            default:
                assert false : "Wrong print mode: " + printMode;
        }
        
        // Escape pressed within the composite goes through cancelPressed, so it reports -1 just
        // like the Cancel button.
        composite.addTraverseListener( new TraverseListener() {
            public void keyTraversed( TraverseEvent e ) {
                if ( e.keyCode == SWT.ESC ) {
                    cancelPressed();
                }
            }
        });
        
        return composite;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() 
    {
        // Starts at -1, which is returned if no button is selected. The checks test fit height
        // before fit width, but since only one radio button can be on, the order does not change
        // the result.
        int returnCode = -1;
        
        if ( tile.getSelection() ) 
        {
            returnCode = 1;
        } 
        else if ( fitPage.getSelection() ) 
        {
            returnCode = 2;
        } 
        else if ( fitHeight.getSelection() ) 
        {
            returnCode = 4;
        } 
        else if ( fitWidth.getSelection() ) 
        {
            returnCode = 3;
        }
        
        setReturnCode( returnCode );
        close();        
    }
}
