/*
 * Static shortcuts for letting the user pick a project. Each overload fills the arguments it omits
 * with null and delegates to the four-argument form, which opens the selection dialog and then
 * reads the chosen project back from it.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.internal.ProjectSelectionDialog;
import com.bea.workshop.common.util.resources.IProjectFilter;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

public final class CommonDialogs
{
	
	public static IProject showSelectProjectDialog( Shell shell )
	{
		return showSelectProjectDialog( shell, null, null, null );	
    }
	
	public static IProject showSelectProjectDialog( Shell shell, IProjectFilter filter )
	{
		return showSelectProjectDialog( shell, filter, null, null );	
    }
	
	public static IProject showSelectProjectDialog( Shell shell, IProjectFilter filter,
			String dialogTitle, String dialogMessage )
	{
		ProjectSelectionDialog dialog = new ProjectSelectionDialog( shell, filter, dialogTitle, dialogMessage );
		dialog.open();
		
		return dialog.getSelectedProject();
    }
}
