/*
 * Shows an ordered list of named string properties as a two-column key/value table whose value
 * cells can be edited in place. The properties map is the data store: the content provider reads
 * it directly on every refresh, and the cell modifier writes edits into it and then notifies
 * modify listeners. A property can be locked with a message. Trying to edit a locked property
 * shows the message through an optional display, and a background thread clears it on the UI
 * thread 3000 ms after the last attempt.
 */
package com.bea.workshop.common.ui.widgets;

import com.bea.workshop.common.ui.util.SwtUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

final public class PropertyTable extends Composite
{
	static public interface IMessageDisplay
	{
		void displayMessage( String msg );
		void clearMessage();
	}

	// UI widgets ///////////////////////////////////////////////////////////////////////

	private TableViewer table;

	// Message display //////////////////////////////////////////////////////////////////

	private IMessageDisplay msgdisplay = null;
	/**
	 * Created only by setMessageDisplay, so it is null exactly when no message display is set.
	 */
	private MessageResetter msgresetter = null;

	// Data model ///////////////////////////////////////////////////////////////////////

	private Map<String, String> properties;
	/**
	 * Maps a property name to the message shown when its value cell is clicked; a name with a
	 * non-null message here cannot be edited.
	 */
	private Map<String, String> nonModifiableMsgs;

	// Listeners ////////////////////////////////////////////////////////////////////////

	private List<ModifyListener> listeners;

	// Constructor //////////////////////////////////////////////////////////////////////

	public PropertyTable( Composite parent )
	{
		super( parent, SWT.NONE );

		// Insertion order is kept, so rows appear in the order the properties were defined.
		this.properties = new LinkedHashMap<String, String>();
		this.nonModifiableMsgs = new HashMap<String, String>();
		this.listeners = new ArrayList<ModifyListener>();

		GridLayout layout = new GridLayout( 1, false );
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout( layout );

		this.table = new TableViewer( this, SWT.BORDER | SWT.FULL_SELECTION );
		this.table.getTable().setLayoutData( SwtUtil.gdfill() );

		this.table.getTable().setHeaderVisible( false );
		this.table.getTable().setLinesVisible( true );

		// These names tie the columns to the cell editors and become the property argument
		// CellModifier receives; only value is ever editable.
		this.table.setColumnProperties( new String[] { "key", "value" } );
		this.table.setCellEditors( new CellEditor[] { new TextCellEditor( this.table.getTable() ), new TextCellEditor( this.table.getTable() ) } );
		this.table.setCellModifier( new CellModifier() );

		TableColumn column = new TableColumn( this.table.getTable(), SWT.LEFT );
		column.setWidth( 150 );
		column.setResizable( false );

		column = new TableColumn( this.table.getTable(), SWT.LEFT );
		column.setWidth( 200 );

		IStructuredContentProvider tableContentProvider = new IStructuredContentProvider()
		{
			public Object[] getElements( Object element )
			{
				Map<String, String> props = PropertyTable.this.properties;
				// Rows are the live map entries, taken afresh from the map on each refresh.
				return props.entrySet().toArray( new Map.Entry[ props.size() ] );
			}

			public void dispose() {}
			public void inputChanged( Viewer viewer, Object oldObject, Object newObject ) {}
		};

		this.table.setContentProvider( tableContentProvider );

		ITableLabelProvider tableLabelProvider = new ITableLabelProvider()
		{
			public String getColumnText( Object element, int col )
			{
				Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
				String key = entry.getKey();
				String value = entry.getValue();

				switch ( col ) {
					case 0: return key;
					case 1: return value;
					// Only two columns exist, so any other index throws.
					default: throw new IllegalStateException();
				}
			}

			public Image getColumnImage( Object element, int col )
			{
				return null;
			}

			public boolean isLabelProperty( Object obj, String s )
			{
				return false;
			}

			public void addListener( ILabelProviderListener listener ) {}
			public void removeListener( ILabelProviderListener listener ) {}
			public void dispose() {}
		};

		this.table.setLabelProvider( tableLabelProvider );

		// The content provider ignores its input, so the value passed here only triggers the first
		// fetch.
		this.table.setInput( new Integer( 5 ) );
	}

	// Data model methods ///////////////////////////////////////////////////////////////

	public void defineProperty( String name )
	{
		// Redefining an existing name resets its value to empty but keeps its row position.
		this.properties.put( name, "" );
		this.table.refresh();
	}

	public String getProperty( String name )
	{
		// The name must be defined: an unknown name yields null here, and trim then throws
		// NullPointerException. Empty or all-whitespace values read as null.
		String value = this.properties.get( name ).trim();
		if ( value.length() == 0 ) {
			return null;
		}

		return value;
	}

	public void setProperty( String name, String value )
	{
		// Null is stored as empty, so getProperty returns null for it again. An unknown name is
		// added as a new last row.
		this.properties.put( name, value == null ? "" : value );
		this.table.refresh();
	}

	// Widget service methods ///////////////////////////////////////////////////////////

	public void setModifiable( String property, boolean modifiable, String nonModifiableMsg )
	{
		// Locking with a null message behaves like unlocked, since canModify only refuses when it
		// finds a non-null message.
		if ( modifiable ) {
			this.nonModifiableMsgs.remove( property );
		}
		else {
			this.nonModifiableMsgs.put( property, nonModifiableMsg );
		}
	}

	public void setMessageDisplay( IMessageDisplay msgdisplay )
	{
		// Allowed once per widget; a second call throws IllegalStateException.
		if ( this.msgdisplay != null ) {
			throw new IllegalStateException();
		}

		this.msgdisplay = msgdisplay;
		// The resetter thread starts as soon as it is constructed.
		this.msgresetter = new MessageResetter();
		// Ends the resetter thread along with the widget.
		addDisposeListener( new DisposeListener()
		{
			public void widgetDisposed( DisposeEvent event )
			{
				PropertyTable.this.msgresetter.dispose();
			}
		} );
	}

	public void addModifyListener( ModifyListener listener )
	{
		this.listeners.add( listener );
	}

	public void clearSelection()
	{
		this.table.setSelection( new StructuredSelection() );
	}

	// Utility methods //////////////////////////////////////////////////////////////////

	private void notifyListeners()
	{
		for ( ModifyListener listener : this.listeners ) {
			// Listeners get a null event and must read the new values through getProperty.
			listener.modifyText( null );
		}
	}

	/**
	 * Stops the resetter thread when the table is garbage-collected; calling its dispose a second
	 * time only sets the same flag again.
	 */
	protected void finalize()
	{
		if ( this.msgresetter != null ) {
			this.msgresetter.dispose();
		}
	}

	// Inner types //////////////////////////////////////////////////////////////////////

	private final class CellModifier implements ICellModifier
	{
		public boolean canModify( Object element, String property )
		{
			// Each edit attempt clears any message left from an earlier attempt.
			if ( PropertyTable.this.msgdisplay != null ) {
				PropertyTable.this.msgdisplay.clearMessage();
			}

			if ( property.equals( "value" ) ) {
				Map.Entry entry = (Map.Entry) element;
				String msg = PropertyTable.this.nonModifiableMsgs.get( entry.getKey() );

				if ( msg == null ) {
					return true;
				}
				else if ( PropertyTable.this.msgdisplay != null ) {
					PropertyTable.this.msgdisplay.displayMessage( msg );
					// A locked value cell stays read-only; its message is cleared after 3000 ms,
					// or later if further attempts reschedule the clear.
					PropertyTable.this.msgresetter.schedule( 3000 );
				}
			}

			return false;
		}

		public Object getValue( Object element, String property )
		{
			// Only reached for value cells, since canModify refuses the key column.
			if ( property.equals( "value" ) ) {
				Map.Entry entry = (Map.Entry) element;
				return entry.getValue();
			}

			throw new IllegalStateException();
		}

		public void modify( Object element, String property, Object value )
		{
			if ( property.equals( "value" ) ) {
				// Unlike canModify and getValue, modify receives the table item, whose data is the
				// map entry.
				TableItem item = (TableItem) element;
				Map.Entry entry = (Map.Entry) item.getData();

				String key = (String) entry.getKey();
				// The map is updated and the table refreshed before listeners run, so listeners
				// see the new value.
				PropertyTable.this.properties.put( key, (String) value );
				PropertyTable.this.table.refresh();
				notifyListeners();
			}
			else {
				throw new IllegalStateException();
			}
		}
	}

	private final class MessageResetter extends Thread
	{
		private boolean running = true;
		private int delay = 0;

		public MessageResetter()
		{
			start();
		}

		/**
		 * Sets the delay and interrupts the thread, which wakes it from wait or cuts short a sleep
		 * in progress so the countdown restarts.
		 */
		public synchronized void schedule( int delay )
		{
			this.delay = delay;
			interrupt();
		}

		public synchronized void dispose()
		{
			this.running = false;
			interrupt();
		}

		/**
		 * Waits for a schedule, then keeps sleeping until no new delay arrived during the last
		 * sleep. Example: schedule(3000) at 0 ms and again at 1000 ms. The first sleep is
		 * interrupted at 1000 ms, the loop reads 3000 again, and the message clears at about 4000
		 * ms.
		 */
		public void run()
		{
			final Runnable r = new Runnable()
			{
				public void run()
				{
					PropertyTable.this.msgdisplay.clearMessage();
				}
			};

			// The loop ends after dispose clears running and its interrupt wakes the thread.
			while ( this.running ) {
				synchronized ( this ) {
					try { this.wait(); } catch ( InterruptedException e ) {}
				}

				while ( this.delay != 0 ) {
					int d;

					synchronized ( this ) {
						d = this.delay;
						this.delay = 0;
					}

					try { Thread.sleep( d ); } catch ( InterruptedException e ) {}
				}

				// clearMessage touches widgets, so it is posted to the UI thread rather than run
				// on this thread. Nothing is cleared once the resetter is disposed.
				if ( this.running ) {
					Display.getDefault().asyncExec( r );
				}
			}
		}
	}
}
