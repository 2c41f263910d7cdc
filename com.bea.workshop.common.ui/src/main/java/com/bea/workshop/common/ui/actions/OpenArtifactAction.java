/*
 * Opens an editor on an artifact that a subclass supplies through getArtifactReference, using
 * JDT's JavaUI. A failure from the Java model or from opening the editor part is logged
 * under the common UI plug-in id and shown in an information dialog, with the same title and
 * message for both cases, so run never throws these exceptions to its caller.
 */
package com.bea.workshop.common.ui.actions;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;

public abstract class OpenArtifactAction extends Action {

    private static final ResourceLoader     _resourceLoader                   = new ResourceLoader(OpenArtifactAction.class);

    
    /**
     * Called on every run and must not return null; the assert checks this only when assertions
     * are enabled.
     */
    public abstract IAdaptable getArtifactReference();
    
    /**
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        IAdaptable artifactRef = getArtifactReference();
        assert(artifactRef != null);
        
        try {
          JavaUI.openInEditor(artifactRef.getAdapter(IJavaElement.class), true, true);
        } catch (JavaModelException jme) {
            LoggingService.logException(
                    "com.bea.workshop.common.ui",
                    jme);
          DialogService.showInfoDialog(_resourceLoader
                        .resource("open-failed-title"), _resourceLoader //$NON-NLS-1$
                        .resource("open-failed-msg")); //$NON-NLS-1$;
        } catch (PartInitException pie) {
            LoggingService.logException(
                    "com.bea.workshop.common.ui",
                    pie);
            DialogService.showInfoDialog(_resourceLoader
                        .resource("open-failed-title"), _resourceLoader //$NON-NLS-1$
                        .resource("open-failed-msg")); //$NON-NLS-1$;
        }
    }
    
}
