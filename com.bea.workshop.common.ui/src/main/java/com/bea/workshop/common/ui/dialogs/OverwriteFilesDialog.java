/*
 * Asks the user whether existing files may be overwritten. The static show method keeps only the
 * given files that exist, sorted in a TreeSet. With none left it answers true without asking;
 * otherwise it opens the dialog and answers true only for OK. The dialog lists the absolute paths
 * beside a question icon and a message, with the title and message text loaded from a resource
 * bundle named after this class.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.ui.util.SwtUtil;
import com.bea.workshop.common.util.ObjectReference;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public final class OverwriteFilesDialog extends Dialog
{
	/**
	 * NLS fills the public static fields from the message bundle when this class is first loaded,
	 * and the field names must match the bundle keys.
	 */
	private static final class Resources extends NLS 
	{
		static 
		{ 
			initializeMessages( OverwriteFilesDialog.class.getName(),
			    Resources.class ); 
		}
				
		public static String dialogTitle;
		public static String dialogMessage;		
	}

	public static boolean show( Shell shell, Set<File> files )
	{
		// Sort the files and only display those that exist.
		Set<File> sortedAndFiltered = new TreeSet<File>();
		// A file that no longer exists cannot be overwritten, so it is left out of both the list
		// and the decision.
		for ( File f : files )
		{
			if ( f.exists() )
			{
				sortedAndFiltered.add( f );
			}
		}
					
		if ( sortedAndFiltered.isEmpty() )
		{
			return true;
		}
		
		OverwriteFilesDialog dialog = new OverwriteFilesDialog( shell, sortedAndFiltered );

		if ( dialog.open() == OK )
		{
			return true;
		}
		
		return false;
	}
	
	
	private final Set<File> files;
	

	private OverwriteFilesDialog( Shell shell, Set<File> files )
	{
		super( shell );
		this.files = files;
		setShellStyle( getShellStyle() | SWT.RESIZE );
	}

	
	@Override
	protected void configureShell( Shell shell )
	{
		super.configureShell( shell );
		shell.setText( Resources.dialogTitle );
	}
	
	
	@Override
	protected Control createDialogArea( Composite parent )
	{
		initializeDialogUnits( parent );
				
		// Create composite
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		// Two columns: the icon sits in the first and spans two rows, and the message and file
		// list sit in the second. The top and bottom margins are one and a half standard margins,
		// and the column spacing is doubled.
		layout.marginHeight = convertVerticalDLUsToPixels( IDialogConstants.VERTICAL_MARGIN ) * 3 / 2;
		layout.marginWidth = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_MARGIN );
		layout.verticalSpacing = convertVerticalDLUsToPixels( IDialogConstants.VERTICAL_SPACING );
		layout.horizontalSpacing = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_SPACING ) * 2;
		layout.makeColumnsEqualWidth = false;
		
		Composite composite = new Composite( parent, SWT.NONE );
		composite.setLayoutData( SwtUtil.gdfill() );
		composite.setLayout( layout );

		// Create image
		Image image = getQuestionImage();
		Label imageLabel = new Label( composite, SWT.NONE );
		image.setBackground( imageLabel.getBackground() );
		imageLabel.setImage( image );

		imageLabel.setLayoutData( SwtUtil.valign( SwtUtil.vspan( SwtUtil.gd(), 2 ), SWT.BEGINNING ) );
		
		// Create label
		Label label = new Label( composite, SWT.WRAP );
		label.setLayoutData( SwtUtil.gdhfill() );
		label.setText( Resources.dialogMessage );
		
		// Create list of files
		List list = new List( composite, SWT.BORDER | SWT.V_SCROLL );
		list.setLayoutData( SwtUtil.gdhhint( SwtUtil.gdfill(), 100 ) );
		// Paths are added in the set's sorted order.
		for ( File f : files )
		{
			list.add( f.getAbsolutePath() );
		}
		
		// Done
		return composite;
	}
	
	
	private Image getQuestionImage()
	{
		return getSwtImage( SWT.ICON_QUESTION );
	}
	
	
	/**
	 * Looks up an SWT system icon through the dialog's shell, or else its parent shell, or else
	 * the current display. The icon is fetched inside syncExec so the lookup runs on that
	 * display's UI thread.
	 */
	private Image getSwtImage( final int imageID ) 
	{
		Shell shell = getShell();
		if ( shell == null ) shell = getParentShell();
		
		final Display display;
		if ( shell == null )
		{
			display = Display.getCurrent();
		}
		else
		{
			display = shell.getDisplay();
		}

		final ObjectReference<Image> imageRef = new ObjectReference<Image>();
		
		display.syncExec( new Runnable() 
		{
			public void run()
			{
				imageRef.setTarget( display.getSystemImage( imageID ) );
			}
		});
		
		return imageRef.getTarget();
	}
}
