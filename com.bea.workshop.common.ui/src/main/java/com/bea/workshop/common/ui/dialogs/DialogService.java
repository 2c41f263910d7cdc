package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.ui.internal.CommonUiPlugin;
import com.bea.workshop.common.ui.util.ThreadUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.SingleValueReference;
import com.bea.workshop.common.util.logging.LoggingService;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers that show JFace dialogs on the active workbench window, passing each through
 * ThreadUtil. When there is no active shell, they log a warning instead of showing anything.
 */
public class DialogService
{
	private static ResourceLoader _resourceLoader = 
	    new ResourceLoader(DialogService.class);
	
	
	/**
	 * Returns the shell for the active window.
	 * 
	 * @return Active shell, which is null possible
	 */
	private static Shell getActiveShell() 
	{
	    // Stays null while the workbench is closing or has no active window.
	    Shell active = null;
	    IWorkbench workbench = PlatformUI.getWorkbench();
	    if ( workbench != null && !workbench.isClosing() ) 
	    {
	        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	        if ( window != null ) active = window.getShell();
	    }
	    return active;
	}
	
	
	private static void logActiveShellWarning( String title,
        String message )
    {
	    // Formats the "warning.noActiveShell" resource with the title and message that were not
	    // shown.
	    String logEntry = _resourceLoader.resource( "warning.noActiveShell", 
	        new Object[] { title, message } );
	    LoggingService.logWarning( CommonUiPlugin.getDefault(), logEntry );
    }

	
	/**
	 * Displays a OK/Cancel confirm dialog with the given title and message.
	 * 
	 * @param title
	 * @param message
	 * @return true for OK and false otherwise.
	 */
	public static boolean showConfirmDialog( final String title, final String message )
	{
	    // Starts as false, which is also the answer when no shell is available.
	    final SingleValueReference<Boolean> result = 
	        new SingleValueReference<Boolean>( Boolean.valueOf( false ) );
	    
	    Runnable runnable = new Runnable()
	    {
            public void run()
            {
                Shell activeShell = getActiveShell();
                if ( activeShell != null )
                {
                    result.set( MessageDialog.openConfirm( activeShell, title, message ) );
                }
                else
                {
                    result.set( false );
                    logActiveShellWarning( title, message );
                }
            }
	    };
	    
	    // The result is read straight after this call. If the runnable has not run by then, the
	    // initial false is returned.
	    ThreadUtil.ensureRunOnUIThread( runnable );
	    
		return result.get().booleanValue();
	}
	
	
	/**
	 * Displays an error dialog with the given message and
	 * the default error title.
	 * 
	 * @param message
	 */
	public static void showErrorDialog( final String message )
	{
		final String errorTitle = _resourceLoader.resource( "error.title" );
		showErrorDialog( errorTitle, message );
	}
	
	
	/**
	 * Displays an error dialog with the given title and message.
	 * 
	 * @param title
	 * @param message
	 */
	public static void showErrorDialog( final String title, final String message )
	{
	    Runnable runnable = new Runnable()
        {
            public void run()
        	{
        		Shell activeShell = getActiveShell();
        		if ( activeShell != null )
        		{
        			MessageDialog.openError( activeShell, title, message );
        		}
        		else
        		{
        			logActiveShellWarning( title, message );
        		}
        	}
        };
        
        ThreadUtil.ensureRunOnUIThread( runnable );
	}
	
	/**
	 * Displays an error dialog with the default error title and the given
	 * message and provides an expandable area with the details of the
	 * given throwable.
	 * 
	 * @param message
	 * @param details
	 */
	public static void showErrorDialog( final String message, final Throwable details )
	{
	    Runnable runnable = new Runnable()
	    {
	        public void run()
	    	{
	    		Shell activeShell = getActiveShell();
	    		// Unlike the other methods, this one has no logging fallback. With assertions off,
	    		// a null shell is passed on to DetailsDialog.
	    		assert activeShell != null : "Active shell was null.";
	    		
	            String errorTitle = _resourceLoader.resource( "error.title" );
	    		// Details must be non-null, or DetailsDialog.openError throws
	    		// IllegalArgumentException. An empty message is taken from the cause chain. Button
	    		// 0 (OK) is the default.
	    		DetailsDialog.openError( activeShell, errorTitle, message, details, 0 );
	    	}
	    };
	    
	    ThreadUtil.ensureRunOnUIThread( runnable );
	}
	
	
	/**
	 * Displays an error dialog with a recommend error message
	 * and default title, which is extracted from a throwable.
	 * 
	 * @param exception
	 */
	public static void showErrorDialog( Throwable exception )
	{
	    // Only one level of InvocationTargetException is removed. A null exception throws
	    // NullPointerException below.
	    Throwable realException;
	    
	    // strip off invocation target exception
	    if( exception instanceof InvocationTargetException )
        {
	        realException = ((InvocationTargetException)exception).getTargetException();
        }
	    else
        {
            realException = exception;
        }

		// A whitespace-only message counts as empty. Only the text is shown here, with no stack
		// trace.
		String message = realException.getMessage();
		if ( message == null || message.trim().length() == 0 )
			message = realException.toString();
		showErrorDialog( message );
	}
	
	/**
	 * Displays an information dialog with the given title and message.
	 * 
	 * @param title
	 * @param message
	 */
	public static void showInfoDialog( final String title, final String message )
	{
	    Runnable runnable = new Runnable()
        {
            public void run()
        	{
        		Shell activeShell = getActiveShell();
        		if ( activeShell != null )
        		{
        			MessageDialog.openInformation( activeShell, title, message );
        		}
        		else
        		{
        			logActiveShellWarning( title, message );
        		}
        	}
        };
        
        ThreadUtil.ensureRunOnUIThread( runnable );
	}
	
	
	/**
	 * Displays a warning dialog with the given title and message.
	 * 
	 * @param title
	 * @param message
	 */
	public static void showWarningDialog( final String title, final String message )
	{
	    Runnable runnable = new Runnable()
        {
            public void run()
        	{
        		Shell activeShell = getActiveShell();
        		if ( activeShell != null )
        		{
        			MessageDialog.openWarning( activeShell, title, message );
        		}
        		else
        		{
        			logActiveShellWarning( title, message );
        		}
        	}
        };
        
        ThreadUtil.ensureRunOnUIThread( runnable );
	}
	
	
	
	/**
	 * <p>Displays a message with the given information, if the
	 * 'Don't show again' prompt has not been set before by a user.
	 * </p>
	 * 
	 * @param title
	 * @param message
	 * @param preferenceStore
	 * @param preferenceKey
	 * @param defaultValue
	 */
	public static void showSuppressibleInfoDialog( final String title, final String message, 
	    final IPreferenceStore preferenceStore, final String preferenceKey, 
	    IToggleValue defaultValue )
	{
		// These asserts are checked only with assertions enabled. Otherwise a null store or key
		// fails at getString.
		assert( title != null );
		assert( message != null );
		assert( preferenceStore != null );
		assert( preferenceKey != null );
		assert( defaultValue != null );
		
		String value = preferenceStore.getString( preferenceKey );
		IToggleValue parsedValue = defaultValue.parse( value );
		
		// Shown only while the stored value parses to defaultValue. Any other stored value
		// suppresses the dialog.
		if ( defaultValue.equals( parsedValue ) ) {
			final String toggleMessage = _resourceLoader.resource( "message.dontShow" );
			
			Runnable runnable = new Runnable()
			{
				public void run()
				{
					Shell activeShell = getActiveShell();
					if ( activeShell != null )
					{
					    // When ticked, the toggle dialog writes to preferenceStore under
					    // preferenceKey, which can suppress later calls.
					    MessageDialogWithToggle.openInformation(
					        activeShell, title, message, toggleMessage, false, 
					        preferenceStore, preferenceKey );
					}
					else
					{
						logActiveShellWarning( title, message );
					}
				}
			};
			
			ThreadUtil.ensureRunOnUIThread( runnable );
		}
	}
	
	
	/**
	 * <p>Displays a message with the given information and
	 * returns the users action with the dialog.</p>
	 * 
	 * @param title
	 * @param message
	 * @return true for yes and false for no.
	 */
	public static boolean showYesNoDialog( final String title, final String message )
	{
	    final SingleValueReference<Boolean> result = 
	        new SingleValueReference<Boolean>( Boolean.valueOf( false ) );
    
	    Runnable runnable = new Runnable()
	    {
            public void run()
            {
                Shell activeShell = getActiveShell();
                if ( activeShell != null )
                {
                    result.set( MessageDialog.openQuestion( activeShell, title, message ) );
                }
                else
                {
                    result.set( false );
                    logActiveShellWarning( title, message );
                }
            }
	    };
	    
	    ThreadUtil.ensureRunOnUIThread( runnable );
	    
		return result.get().booleanValue();
	}
	
	
	/**
	 * <p>Displays a yes or no prompt with the given information.
	 * If the tick box is enabled, we will come back no matter what
	 * the user selected in that case.</p>
	 * 
	 * @param preferenceStore
	 * @param preferenceKey
	 * @param defaultValue
	 */
	public static IToggleValue showSuppressibleYesNoDialog( String title, String message, 
	    IPreferenceStore preferenceStore, String preferenceKey,	IToggleValue defaultValue )
	{
		// The Yes/No form of showSuppressibleDialog, using the "message.remember" text for the
		// tick box.
		return showSuppressibleDialog( title, message, preferenceStore, preferenceKey, 
		    defaultValue, _resourceLoader.resource( "message.remember" ), true );
	}
	
	
	/**
	 * <p>Displays a yes or no or ok or cancel dialog with the given information.
	 * If useYesNo is true Yes or No button is shown, otherwise OK or Cancel button is shown.
	 * If the tick box is enabled, we will come back no matter what
	 * the user selected in that case.</p>
	 * 
	 * <p>Before ticking the checkbox, the defaultValue is returned. After ticking the
	 * checkbox, the user's response is returned. The user's response is either yes/no
	 * or ok/cancel depending on the value of useYesNo parameter.</p>
     * @param toggleMessage
	 * @param preferenceStore
	 * @param preferenceKey
	 * @param defaultValue
	 * @param useYesNo
	 */
	public static IToggleValue showSuppressibleDialog( final String title, final String message, 
	    final IPreferenceStore preferenceStore, final String preferenceKey,
	    IToggleValue defaultValue, final String toggleMessage, final boolean useYesNo )
	{
		assert( title != null );
		assert( message != null );
		assert( preferenceStore != null );
		assert( preferenceKey != null );
		assert( defaultValue != null );
		assert( toggleMessage != null );
		
		String value = preferenceStore.getString( preferenceKey );
		// Holds the parsed stored value. It is returned unchanged when the dialog is skipped or no
		// shell exists.
		final SingleValueReference<IToggleValue> result = 
		    new SingleValueReference<IToggleValue>( defaultValue.parse( value ) );
		
		if ( defaultValue.equals( result.get() ) ) {
		    Runnable runnable = new Runnable()
		    {
                public void run()
                {
                    Shell activeShell = getActiveShell();
                    if ( activeShell != null )
                    {
                        MessageDialogWithToggle dialog = 
                            useYesNo
                            ? MessageDialogWithToggle.openYesNoQuestion(
                                activeShell, title, message, toggleMessage, false, 
                                preferenceStore, preferenceKey)
                            : MessageDialogWithToggle.openOkCancelConfirm(
                                activeShell, title, message, toggleMessage, false, 
                                preferenceStore, preferenceKey);
                        // OK and Cancel count as Yes and No. Other return codes, such as closing
                        // the window, map to the enum's fallback value.
                        int returnCode = dialog.getReturnCode();
                        if ( !useYesNo && returnCode == IDialogConstants.OK_ID )
                            returnCode = IDialogConstants.YES_ID;
                        else if ( !useYesNo && returnCode == IDialogConstants.CANCEL_ID )
                            returnCode = IDialogConstants.NO_ID;
                        result.set( defaultValue.parseValueIndex( returnCode ) );
                    }
                    else
                    {
                        logActiveShellWarning( title, message );
                    }
                }
		    };
		    
		    ThreadUtil.ensureRunOnUIThread( runnable );
		}
		
		return result.get();
	}
}
