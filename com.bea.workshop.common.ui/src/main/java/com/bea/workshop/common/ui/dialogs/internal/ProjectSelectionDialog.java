package com.bea.workshop.common.ui.dialogs.internal;

import com.bea.workshop.common.ui.internal.CommonUiPlugin;
import com.bea.workshop.common.ui.util.SwtUtil;
import com.bea.workshop.common.util.resources.IProjectFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

// WARNING: This class is internal to this package and this plugin.  It is
//          subject to rapid change and not intended to be referenced directly.



/**
 * <p>
 * A project selection dialog. The contents of the project list may be filtered, and a prompt strings
 * are configurable.
 * </p>
 */
public final class ProjectSelectionDialog
    extends  
        Dialog
{
    // =========================================================================
    // Internal constants
    // =========================================================================

    private final static String  WIDTH   = "width";
    private final static String  HEIGHT  = "height";
    

    // =========================================================================
    // Constructor
    // =========================================================================
    
    public ProjectSelectionDialog(
        Shell       shell,
        IProjectFilter filter,
        String      dialogTitle,
        String      dialogMessage )
    {
        super( shell );
        // Resizable because the area size is remembered between openings.
        setShellStyle( getShellStyle() | SWT.RESIZE );

        this.filter          = filter;
        selectedProject      = null;
        // A null title or message falls back to the NLS defaults.
        this.dialogTitle     = ( dialogTitle   != null ) 
                                   ? dialogTitle
                                   : Resources.defaultDialogTitle;
        this.dialogMessage   = ( dialogMessage != null )
                                   ? dialogMessage
                                   : Resources.defaultDialogMessage;
    }
    
    
    // =========================================================================
    // Public methods
    // =========================================================================
    
    /**
     * The project that was selected in the dialog
     * @return a project
     */
    public IProject getSelectedProject()
    {
        return selectedProject;
    }
    
    
    

    // =========================================================================
    // Overriden methods
    // =========================================================================

    protected Control createDialogArea( Composite parent )
    {
        // One settings section per runtime class name, created the first time it is needed.
        IDialogSettings root = CommonUiPlugin.getDefault().getDialogSettings();
        final String clname = this.getClass().getName();
        final IDialogSettings settings = 
                ( root.getSection( clname ) != null )
                    ? root.getSection( clname )
                    : root.addNewSection( clname );

        
        // Defaults of 300 x 150 apply only when nothing is stored yet, so a remembered size is
        // never overwritten here.
        if( settings.get( WIDTH ) == null )
        {
            settings.put( WIDTH, 300 );
        }
        if( settings.get( HEIGHT ) == null )
        {
            settings.put( HEIGHT, 150 );
        }

        final Composite composite = new Composite( parent, SWT.NONE );
        composite.setLayout( new GridLayout( 1, false ) );
        
        final int width  = settings.getInt( WIDTH  );
        final int height = settings.getInt( HEIGHT );
        // The stored size becomes the width and height hints of the area, which set its initial
        // size.
        composite.setLayoutData(
                SwtUtil.gdhhint( SwtUtil.gdwhint( SwtUtil.gdfill(), width ), height ) );
        
        // Remember user size
        composite.addListener(
            SWT.Resize,
            new Listener()
            {
                // Stores the area size, not the shell size, on every resize, so the next opening's
                // hints match what the user last saw.
                public void handleEvent( Event event )
                {
                    Point size = composite.getSize();
                    settings.put( WIDTH , size.x );
                    settings.put( HEIGHT, size.y );
                }
            } );

        // Create the label
        label = new Label( composite, SWT.NONE );
        label.setText( dialogMessage );
        label.setLayoutData( SwtUtil.gdhfill() );

        // Create the table
        table = new TableViewer( composite );
        table.getTable().setLayoutData( SwtUtil.gdfill() );
        table.setContentProvider( new ContentProvider() );
        table.setLabelProvider( new LabelProvider() );
        table.setSorter( new Sorter() );
        // Setting the workspace as input calls inputChanged, which builds the project array before
        // getElements is asked for it.
        table.setInput( ResourcesPlugin.getWorkspace() );
        table.addSelectionChangedListener(
            new ISelectionChangedListener()
            {
                public void selectionChanged( SelectionChangedEvent event )
                {
                    handleSelectionChanged( event );
                }
            } );
        table.addDoubleClickListener(
            new IDoubleClickListener()
            {
                public void doubleClick( DoubleClickEvent event )
                {
                    // A double-click closes the dialog as OK.
                    okPressed();
                }
            } );

        // Select the first element in the list
        IProject firstProject = (IProject)table.getElementAt( 0 );
        if( firstProject != null )
        {
            // setSelection fires selectionChanged, which sets selectedProject.
            table.setSelection( new StructuredSelection( firstProject ) );
        }
        
        // Enable OK button if we have a valid first element
        setOkButtonEnabled( firstProject != null );
        
        return composite;
    }
    
    @Override
    protected void configureShell( Shell shell )
    {
        super.configureShell( shell );
        shell.setText( dialogTitle );
    }

    @Override
    protected void cancelPressed()
    {
        // Cleared so that a caller sees null after Cancel.
        selectedProject = null;
        super.cancelPressed();
    }
    

    // =========================================================================
    // Private methods
    // =========================================================================
    
    /**
     * Update the selectedProject when the selection in the table changes.
     * @param event the event that was fired
     */
    private void handleSelectionChanged( SelectionChangedEvent event )
    {
        IStructuredSelection ssel = (IStructuredSelection) event.getSelection();
        // An empty selection gives a null project.
        selectedProject = (IProject)ssel.getFirstElement();
    }
    
    /**
     * Set the state of the OK button.  If the button has not been created yet,
     * a background thread waits for it and then updates it in the event thread.
     * @param enabled whether or not the OK button should be enabled
     */
    private void setOkButtonEnabled( boolean enabled )
    {
        final Button button = getButton( IDialogConstants.OK_ID );
        if( button != null )
        {
            button.setEnabled( enabled );
        }
        else
        {
            // Captures the calling thread's display, so this must be called on the UI thread.
            final Display display = Display.getCurrent();

            Thread t =
                new Thread()
                {
                    public void run()
                    {
                        // Get a handle to the button
                        Button button = getButton( IDialogConstants.OK_ID );
                        // Polls every 50 ms until the button exists. An interrupt does not end the
                        // loop.
                        while( button == null )
                        {
                            try
                                { sleep( 50 ); }
                            catch( InterruptedException e ) {}
                            
                            button = getButton( IDialogConstants.OK_ID );
                        }
                        
                        // Run the update in the event thread
                        final Button finalButton = button;
                        // Widgets may only be touched on the UI thread, so the update is posted
                        // back there.
                        display.asyncExec(
                            new Runnable()
                            {
                                public void run() { finalButton.setEnabled( enabled ); }
                            } );
                    }
                };
            t.start();
        }
    }
    
    
    
    // =========================================================================
    // Internal classes
    // =========================================================================

    /** 
     * The content provider for the project table.  Lists the accessible
     * projects of the workspace that pass the filter.
     */
    private final class ContentProvider implements IStructuredContentProvider
    {
        //=====================================================================
        // Overridden methods
        //=====================================================================
        public Object[] getElements( Object input ) { return projects; }
        
        /**
         * Rebuilds the filtered array on each new input. A null input leaves getElements returning
         * null.
         */
        public synchronized void inputChanged(
                Viewer viewer, Object oldInput, Object newInput )
        {
            // If the new input is not null, populate the list of 
            // filtered projects
            if( newInput != null )
            {
                IProjectFilter filter = ProjectSelectionDialog.this.filter;
                IWorkspace     ws     = (IWorkspace)newInput;
    
                // Walk the projects and save off the ones that are filtered in
                List<IProject> projectsList = new ArrayList<IProject>();
                for( IProject project : ws.getRoot().getProjects() )
                {
                    // Only accessible projects are listed. A null filter accepts all of them.
                    if( project.isAccessible() && 
                        ( ( filter == null ) || filter.check( project ) ) )
                    {
                        projectsList.add( project );
                    }
                }
                
                projects = projectsList.toArray( new IProject[ projectsList.size() ] );
            }
            else
            {
                projects = null;
            }
        }

        public void dispose() {}
        
        //=====================================================================
        // Attributes
        //=====================================================================
        private IProject[] projects = null;
    }
    
    
    /** The viewer sorter */
    private final static class Sorter extends ViewerSorter
    {
        public int compare( Viewer viewer, Object a, Object b )
        {
            String aName = ( (IProject)a ).getName();
            String bName = ( (IProject)b ).getName();
            
            // Case-sensitive ordering: "Zeta" sorts before "alpha".
            return aName.compareTo( bName );
        }
    }
    
    
    
    /** The label provider */
    private final static class LabelProvider
        extends
            DecoratingLabelProvider
    {
        public LabelProvider()
        {
            // Workbench labels and icons, decorated by the workbench decorator manager.
            super( new WorkbenchLabelProvider(),
                   PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator() );
        }
    }
    
    
    
    // =========================================================================
    // Inner classes
    // =========================================================================
    
    /**
     * NLS helper for access to resource bundle strings for this class.
     */
    private final static class Resources extends NLS
    {
        static
        {
            // Fields are filled from the bundle named after this class, using keys that match the
            // field names.
            initializeMessages( ProjectSelectionDialog.class.getName(),
                                Resources.class );
        }
        
        public static String defaultDialogTitle;
        public static String defaultDialogMessage;
    }
    
    
    // =========================================================================
    // Private attributes
    // =========================================================================
    
    /** The project filter used to filter the display list */
    private IProjectFilter filter;
    
    /** The dialog title text */
    private String dialogTitle;
    
    /** The dialog message text */
    private String dialogMessage;
    
    /** Once a selection is made, the selected project */
    private IProject selectedProject;
    
    /** The dialog's label */
    private Label label;
    
    /** The dialog's table of projects */
    private TableViewer table;
}
