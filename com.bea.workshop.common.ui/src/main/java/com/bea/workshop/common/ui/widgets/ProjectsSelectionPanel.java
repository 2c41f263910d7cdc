/*
 * Shows the workspace's projects in a check-box tree beside Select All and Deselect All buttons.
 * The tree can switch between a flat list of accessible projects and a project reference
 * hierarchy. The tree's elements are ProjectUtil nodes rather than projects, so one project can
 * appear at several places in the hierarchy. Each check change is applied to every node of the
 * affected projects, and then parents whose subtree is only partly checked are grayed. The label
 * provider unwraps nodes to projects for workbench labels and maps label change events back to
 * nodes. User changes are reported to IListener instances, which bind uses to keep a model
 * property in step in both directions.
 */
package com.bea.workshop.common.ui.widgets;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.util.SwtUtil;
import com.bea.workshop.common.util.IModel;
import com.bea.workshop.common.util.ProjectUtil;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public final class ProjectsSelectionPanel extends AbstractComposite implements IModelBindingWidget {

	// UI widgets ///////////////////////////////////////////////////////////////////////

	private final ContentProvider contentProvider;
	/**
	 * Its elements are nodes from contentProvider, so checked and grayed states are held per node,
	 * not per project.
	 */
	private final CheckboxTreeViewer projectsTree;
	private final Button selectAllButton;
	private final Button deselectAllButton;
	/**
	 * Starts unticked, so the tree opens as a flat list; it is unticked again when the reference
	 * hierarchy cannot be built.
	 */
	private final Button showReferencesCheckbox;

	// Listeners ////////////////////////////////////////////////////////////////////////

	private final Set<IListener> listeners = new HashSet<IListener>();

	// Constructor //////////////////////////////////////////////////////////////////////

	public ProjectsSelectionPanel( Composite parent, int style )
	{
		super( parent, style );

		// Two grid columns: the tree and the button column side by side, with the show-references
		// check box spanning both below them.
		GridLayout layout = new GridLayout( 2, false );
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout( layout );

		this.projectsTree = new CheckboxTreeViewer( this );
		this.projectsTree.getTree().setLayoutData( SwtUtil.gdfill() );
		this.contentProvider = new ContentProvider();
		this.projectsTree.setContentProvider( this.contentProvider );
		this.projectsTree.setLabelProvider( new LabelProvider( this.contentProvider ) );
		this.projectsTree.setSorter( new Sorter() );
		// Setting the workspace as input makes the content provider build its node list, and the
		// sorter then orders siblings by project name.
		this.projectsTree.setInput( ResourcesPlugin.getWorkspace() );

		// Only user clicks reach this listener; the programmatic setChecked calls made in the
		// handlers do not fire it.
		this.projectsTree.addCheckStateListener( new ICheckStateListener()
			{ public void checkStateChanged( CheckStateChangedEvent event ) { handleCheckStateChangedEvent( event ); } } );

		Composite buttons = new Composite( this, SWT.NONE );
		buttons.setLayoutData( SwtUtil.valign( new GridData(), SWT.TOP ) );
		GridLayout buttonsCompositeLayout = new GridLayout( 1, false );
		buttonsCompositeLayout.marginHeight = 0;
		buttonsCompositeLayout.marginWidth = 0;
		buttons.setLayout( buttonsCompositeLayout );

		this.selectAllButton = new Button( buttons, SWT.PUSH );
		this.selectAllButton.setText( Resources.selectAllLabel );
		setButtonLayoutData( this.selectAllButton );
		this.selectAllButton.addSelectionListener( new SelectionAdapter()
			{ public void widgetSelected(SelectionEvent event){ handleSelectAllPressed(); } } );

		this.deselectAllButton = new Button( buttons, SWT.PUSH );
		this.deselectAllButton.setText( Resources.deselectAllLabel );
		setButtonLayoutData( this.deselectAllButton );
		this.deselectAllButton.addSelectionListener( new SelectionAdapter()
			{ public void widgetSelected(SelectionEvent event){ handleDeselectAllPressed(); } } );

		this.showReferencesCheckbox = new Button( this, SWT.CHECK );
		this.showReferencesCheckbox.setLayoutData( SwtUtil.hspan( SwtUtil.gd(), 2 ) );
		this.showReferencesCheckbox.setText( Resources.showReferencesCheckboxLabel );
		this.showReferencesCheckbox.setSelection( false );
		this.showReferencesCheckbox.addSelectionListener( new SelectionAdapter()
			{ public void widgetSelected(SelectionEvent event){ handleShowReferencesCheckbox(); } } );
	}

	// Selected projects methods ////////////////////////////////////////////////////////

	public Set<IProject> getSelectedProjects()
	{
		// A set, because a project checked at several nodes of the hierarchy must be reported only
		// once.
		Set<IProject> projects = new HashSet<IProject>();
		for ( Object obj : this.projectsTree.getCheckedElements() ) {
			projects.add( toProjectNode( obj ).getElement() );
		}

		return projects;
	}

	/**
	 * Checks every node of each given project and unchecks all others, because setCheckedElements
	 * replaces the whole checked set. Projects that are not in the tree match no node and are
	 * dropped. The set must not be null. Listeners are not notified, so values pushed in from a
	 * bound model do not echo back.
	 */
	public void setSelectedProjects( Set<IProject> projects )
	{
		List<ProjectUtil.Node<IProject>> nodes = new ArrayList<ProjectUtil.Node<IProject>>();
		for ( IProject project : projects ) {
			nodes.addAll( this.contentProvider.getNodesForProject( project ) );
		}

		this.projectsTree.setCheckedElements( nodes.toArray() );
		refreshGrayedState();
	}

	// Selected projects listener methods ///////////////////////////////////////////////

	public void addSelectedProjectsListener( IListener listener )
	{
		this.listeners.add( listener );
	}

	public void removeSelectedProjectsListener( IListener listener )
	{
		this.listeners.remove( listener );
	}

	/**
	 * Called only from the user-action handlers, after checks and grays are final, so listeners
	 * read a settled selection.
	 */
	private void notifySelectedProjectsListeners()
	{
		for ( IListener listener : this.listeners ) {
			listener.handleEvent();
		}
	}

	// IModelBindingWidget methods //////////////////////////////////////////////////////

	public void bind( final IModel model, final String property )
	{
		final Object monitor = new Object();
		// True while this widget is writing the model. It stops the model's resulting
		// property-change callback from feeding the same set back through setSelectedProjects and
		// resetting the tree.
		final boolean[] settingSelectedProjects = { false };

		final IModel.IListener modelListener = new IModel.IListener()
		{
			public void propertyChanged( final String prop, Object oldValue, Object newValue )
			{
				// Only the bound property matters; changes to other properties of the same model
				// are ignored.
				if ( prop.equals( property ) ) {
					synchronized ( monitor ) {
						if ( !settingSelectedProjects[0] ) {
							setSelectedProjects( (Set<IProject>) newValue );
						}
					}
				}
			}
		};

		model.addListener( modelListener );

		addSelectedProjectsListener( new IListener()
		{
			public void handleEvent()
			{
				synchronized ( monitor ) {
					settingSelectedProjects[0] = true;
					model.setProperty( property, getSelectedProjects() );
					settingSelectedProjects[0] = false;
				}
			}
		} );

		// Detaches from the model when the panel is disposed, so the model stops calling into a
		// disposed tree.
		addDisposeListener( new DisposeListener()
		{
			public void widgetDisposed( DisposeEvent event )
			{
				model.removeListener( modelListener );
			}
		} );

		// Initial sync from the model to the tree; the property value is expected to be a Set of
		// projects.
		setSelectedProjects( (Set<IProject>) model.getProperty( property ) );
	}

	// Event handlers ///////////////////////////////////////////////////////////////////

	private void handleCheckStateChangedEvent( CheckStateChangedEvent event )
	{
		// Collects the clicked project and every project below its node, then applies the new
		// state to every node of each of those projects. For example, if project B appears under
		// both A and C, checking A also checks the B node under C.
		ProjectUtil.Node<IProject> node = toProjectNode( event.getElement() );
		List<IProject> projects = new ArrayList<IProject>();
		projects.add( node.getElement() );
		for ( ProjectUtil.Node<IProject> n : node.getAllChildren() ){
			projects.add( n.getElement() );
		}

		List<ProjectUtil.Node<IProject>> nodes = new ArrayList<ProjectUtil.Node<IProject>>();
		for ( IProject project : projects ) {
			nodes.addAll( this.contentProvider.getNodesForProject( project ) );
		}
		for ( ProjectUtil.Node<IProject> n : nodes ) {
			this.projectsTree.setChecked( n, event.getChecked() );
		}

		// Grays are recomputed only after all checks are set, since a change can complete or break
		// a partly checked subtree wherever an affected project appears.
		refreshGrayedState();
		notifySelectedProjectsListeners();
	}

	private void handleSelectAllPressed()
	{
		for ( Object node : this.contentProvider.getElements( null ) ) {
			// Checks each top-level node together with its subtree.
			this.projectsTree.setSubtreeChecked( node, true );
		}
		refreshGrayedState();
		notifySelectedProjectsListeners();
	}

	private void handleDeselectAllPressed()
	{
		this.projectsTree.setAllChecked( false );
		// With nothing checked, no node qualifies, so this clears every gray.
		refreshGrayedState();
		notifySelectedProjectsListeners();
	}

	private void handleShowReferencesCheckbox()
	{
		// Read before the rebuild, which replaces every node object. The old checked nodes would
		// no longer match, but the projects can be re-checked on the new nodes below.
		Set<IProject> selectedProjects = getSelectedProjects();
		boolean showReferences = this.showReferencesCheckbox.getSelection();
		boolean success = this.contentProvider.setShowProjectReferenceHierarchy( showReferences );

		// A failed switch to the hierarchy means the content provider has already fallen back to
		// the flat list, so the box is unticked to match.
		if( showReferences && !success ) {
			this.showReferencesCheckbox.setSelection( false );
		}

		this.projectsTree.refresh();
		setSelectedProjects( selectedProjects );

		// Expands the tree down to each re-checked node so selections inside the hierarchy are
		// visible; this uses the content provider's getParent.
		for ( Object element : this.projectsTree.getCheckedElements() ) {
			this.projectsTree.reveal( element );
		}
	}

	// Internal methods /////////////////////////////////////////////////////////////////

	/* Grays every checked node that has at least one unchecked node somewhere below it.
	 * The tree is traversed from the top-level nodes of the content provider.
	 */
	private void refreshGrayedState()
	{
		List<ProjectUtil.Node<IProject>> nodesToBeGrayed = new ArrayList<ProjectUtil.Node<IProject>>();

		for ( Object node : this.contentProvider.getElements( null ) ) {
			refreshGrayedState( toProjectNode( node ), nodesToBeGrayed );
		}

		// setGrayedElements replaces the whole gray set, so nodes that are no longer partial lose
		// their gray.
		this.projectsTree.setGrayedElements( nodesToBeGrayed.toArray() );
	}

	/**
	 * Post-order walk that returns true only when the node and its whole subtree are checked.
	 * Example: A is checked, child B is checked and child C is unchecked. C returns false, so A is
	 * added to the gray list and returns false, which in turn grays any checked ancestor of A. An
	 * unchecked node is never grayed, but it makes its parent partial.
	 */
	private boolean refreshGrayedState(
		ProjectUtil.Node<IProject> node, List<ProjectUtil.Node<IProject>> nodesToBeGrayed )
	{
		boolean allChildrenChecked = true;

		for ( ProjectUtil.Node<IProject> n : node.getChildren() ) {
			if ( !refreshGrayedState( n, nodesToBeGrayed ) ) {
				allChildrenChecked = false;
			}
		}

		boolean isThisNodeChecked = this.projectsTree.getChecked( node );

		if ( isThisNodeChecked && !allChildrenChecked ) {
			nodesToBeGrayed.add( node );
		}

		return isThisNodeChecked && allChildrenChecked;
	}

	private static ProjectUtil.Node<IProject> toProjectNode( Object object )
	{
		// Unchecked cast: every tree element is a node, and anything else throws
		// ClassCastException.
		return (ProjectUtil.Node<IProject>) object;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Inner types //////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////

	private static final class Resources extends NLS
	{
		/**
		 * NLS fills these fields from a properties bundle named after the panel class, one key per
		 * field name.
		 */
		public static String selectAllLabel;
		public static String deselectAllLabel;
		public static String showReferencesCheckboxLabel;
		public static String circularReferencesMessage;

		static { initializeMessages( ProjectsSelectionPanel.class.getName(), Resources.class ); }
	}

	private static final class Sorter extends ViewerSorter
	{
		public int compare( Viewer viewer, Object a, Object b )
		{
			String aName = toProjectNode( a ).getElement().getName();
			String bName = toProjectNode( b ).getElement().getName();
			// Case-sensitive String ordering, so upper-case names sort before lower-case ones.
			return aName.compareTo( bName );
		}
	}

	/**
	 * Holds the node list the tree shows and rebuilds it whenever the input or the show-references
	 * mode changes. Its public methods are synchronized, so a rebuild and a read never interleave.
	 */
	private static final class ContentProvider implements ITreeContentProvider
	{
		private IWorkspace ws = null;
		private boolean showReferences = false;
		/**
		 * Top-level nodes; this stays null until a workspace input arrives.
		 */
		private List<ProjectUtil.Node<IProject>> model = null;
		/**
		 * Maps each child node to its parent node and is rebuilt with model. Top-level nodes have
		 * no entry, so getParent returns null for them.
		 */
		private Map<ProjectUtil.Node<IProject>, ProjectUtil.Node<IProject>> childToParentMap = null;

		/**
		 * Returns false when the reference graph has cycles; by then the flag is already back to
		 * false and the flat list has been built.
		 */
		public synchronized boolean setShowProjectReferenceHierarchy( boolean showReferences )
		{
			this.showReferences = showReferences;
			return rebuildModel();
		}

		public synchronized Object[] getElements( Object input )
		{
			return this.model.toArray();
		}

		public synchronized Object[] getChildren( Object parent )
		{
			return toProjectNode( parent ).getChildren().toArray();
		}

		public synchronized Object getParent( Object element )
		{
			return this.childToParentMap.get( element );
		}

		public synchronized boolean hasChildren( Object element )
		{
			return toProjectNode( element ).hasChildren();
		}

		public synchronized void inputChanged( Viewer viewer, Object oldInput, Object newInput )
		{
			// The viewer passes the workspace given to setInput, and the node list is rebuilt from
			// it.
			this.ws = (IWorkspace) newInput;
			rebuildModel();
		}

		public void dispose() {}

		public synchronized Set<ProjectUtil.Node<IProject>> getNodesForProject( IProject project )
		{
			Set<ProjectUtil.Node<IProject>> nodes = new HashSet<ProjectUtil.Node<IProject>>();
			getNodesForProject( project, this.model, nodes );
			return nodes;
		}

		private synchronized void getNodesForProject( IProject project,
			List<ProjectUtil.Node<IProject>> graph, Set<ProjectUtil.Node<IProject>> result )
		{
			// Depth-first search over the whole forest. Every node's children are searched whether
			// or not the node matched, so every occurrence of the project is collected.
			for ( ProjectUtil.Node<IProject> node : graph ) {
				if ( node.getElement().equals( project ) ) {
					result.add( node );
				}

				getNodesForProject( project, node.getChildren(), result );
			}
		}

		private boolean rebuildModel()
		{
			// With no workspace yet, the current state is kept and success is reported.
			if ( this.ws == null ) {
				return true;
			}

			try {
				if ( this.showReferences ) {
					List<ProjectUtil.Node<IProject>> graph = ProjectUtil.getProjectReferenceGraph();

					// The graph is hung under a synthetic root so convertDagToTree can process it
					// as a single graph; the converted root's children become the top level.
					ProjectUtil.Node<IProject> root = new ProjectUtil.Node<IProject>();
					root.setChildren( graph );
					root = root.convertDagToTree();

					this.model = root.getChildren();
				}
				else {
					this.model = new ArrayList<ProjectUtil.Node<IProject>>();
					for ( IProject project : this.ws.getRoot().getProjects() ) {
						// Only accessible projects are listed, each as a childless node.
						if ( project.isAccessible() ) {
							ProjectUtil.Node<IProject> node = new ProjectUtil.Node<IProject>();
							node.setElement( project );
							this.model.add( node );
						}
					}
				}
			}
			catch ( ProjectUtil.CircularReferencesException e ) {
				// Shows the error, rebuilds as the flat list through
				// setShowProjectReferenceHierarchy(false), and reports failure to the caller.
				DialogService.showErrorDialog( Resources.circularReferencesMessage );
				setShowProjectReferenceHierarchy( false );
				return false;
			}
			catch ( CoreException e ) {
				LoggingService.logException( "com.bea.workshop.common.ui", e );
				// A workspace error leaves an empty tree instead of the old nodes.
				this.model = Collections.emptyList();
			}

			// Build the child-to-parent map
			this.childToParentMap = new HashMap<ProjectUtil.Node<IProject>, ProjectUtil.Node<IProject>>();
			for ( ProjectUtil.Node<IProject> node : this.model ) {
				rebuildChildToParentMap( node );
			}

			return true;
		}

		/**
		 * Recurses through the subtree so every non-top-level node gets its parent entry.
		 */
		private void rebuildChildToParentMap( ProjectUtil.Node<IProject> node )
		{
			for ( ProjectUtil.Node<IProject> child : node.getChildren() ) {
				this.childToParentMap.put( child, node );
				rebuildChildToParentMap( child );
			}
		}
	}

	/**
	 * Tree elements are nodes, but the workbench label provider and decorators work on projects,
	 * so every lookup is routed through adapt.
	 */
	private static final class LabelProvider extends DecoratingLabelProvider
	{
		private final ContentProvider contentProvider;
		/**
		 * Maps each caller's listener to the adapter registered in its place, so removeListener
		 * can unregister the right object.
		 */
		private final Map<ILabelProviderListener, ILabelProviderListener> listenerToAdapterMap;

		public LabelProvider( ContentProvider contentProvider )
		{
			super( new WorkbenchLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator() );

			this.contentProvider = contentProvider;
			this.listenerToAdapterMap = new HashMap<ILabelProviderListener, ILabelProviderListener>();
		}

		public ContentProvider getContentProvider()
		{
			return this.contentProvider;
		}

		@Override
		public void addListener( final ILabelProviderListener listener )
		{
			ILabelProviderListener adapter = new ILabelProviderListener()
			{
				public void labelProviderChanged( LabelProviderChangedEvent event )
				{
					Object[] elements = event.getElements();
					if ( elements == null ) {
						// null means abandon caching and refresh all labels
						listener.labelProviderChanged( event );
						return;
					}

					// Decorator events name projects or adaptable resources. Each is turned into
					// all nodes of its project so the viewer updates every place the project
					// appears. Elements that are not projects and do not adapt to one are dropped.
					List<ProjectUtil.Node<IProject>> nodes = new ArrayList<ProjectUtil.Node<IProject>>();
					for( Object element : event.getElements() ) {
						IProject pj = null;

						if ( element instanceof IProject ) {
							pj = (IProject) element;
						}
						else if ( element instanceof IAdaptable ) {
							pj = ( (IAdaptable) element ).getAdapter( IProject.class );
						}

						if ( pj != null ) {
							nodes.addAll( getContentProvider().getNodesForProject( pj ) );
						}
					}

					// The new event keeps the original source but lists nodes instead of projects.
					LabelProviderChangedEvent newEvent = new LabelProviderChangedEvent(
						(IBaseLabelProvider) event.getSource(), nodes.toArray() );

					listener.labelProviderChanged( newEvent );
				}
			};

			super.addListener( adapter );
			this.listenerToAdapterMap.put( listener, adapter );
		}

		@Override
		public void removeListener( ILabelProviderListener listener )
		{
			super.removeListener( this.listenerToAdapterMap.remove( listener ) );
		}

		@Override
		public Image getImage( Object element )
		{
			return super.getImage( adapt( element ) );
		}

		@Override
		public String getText( Object element )
		{
			return super.getText( adapt( element ) );
		}

		@Override
		public boolean isLabelProperty( Object element, String property )
		{
			return super.isLabelProperty( adapt( element ), property );
		}

		@Override
		public void updateLabel( ViewerLabel settings, Object element )
		{
			super.updateLabel( settings, adapt( element ) );
		}

		@Override
		public Color getBackground( Object element )
		{
			return super.getBackground( adapt( element ) );
		}

		@Override
		public Font getFont( Object element )
		{
			return super.getFont( adapt( element ) );
		}

		@Override
		public Color getForeground( Object element )
		{
			return super.getForeground( adapt( element ) );
		}

		@Override
		public void updateLabel( ViewerLabel settings, TreePath elementPath )
		{
			// Each segment of the node path becomes its project, so the decorator sees a path of
			// projects.
			Object newSegments[] = new Object[elementPath.getSegmentCount()];
			for ( int i = 0, n = elementPath.getSegmentCount(); i < n; i++ ) {
				newSegments[i] = adapt( elementPath.getSegment( i ) );
			}

			super.updateLabel( settings, new TreePath( newSegments ) );
		}

		/**
		 * Projects pass through unchanged; anything else is cast to a node and unwrapped, throwing
		 * ClassCastException if it is not one.
		 */
		private static IProject adapt( Object obj )
		{
			if ( obj instanceof IProject ) {
				return (IProject) obj;
			}

			return ProjectsSelectionPanel.toProjectNode( obj ).getElement();
		}
	}

	/**
	 * Fired after each user change to the checked set, without details; call getSelectedProjects
	 * to read the new state.
	 */
	public static interface IListener
	{
		void handleEvent();
	}
}
