/*
 * Workbench command handler that opens the project chooser on the shell of the triggering event
 * and reports the chosen project's name in an information dialog.
 */
package com.bea.workshop.common.ui.example;

import com.bea.workshop.common.ui.dialogs.CommonDialogs;
import com.bea.workshop.common.ui.dialogs.DialogService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Lets the user pick a project of the workspace and shows its name.
 */
public class SelectProjectHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) {
        IProject project = CommonDialogs.showSelectProjectDialog(HandlerUtil.getActiveShell(event));
        // A cancelled chooser returns null, so no dialog follows.
        if (project != null) {
            DialogService.showInfoDialog("Selected Project", project.getName());
        }
        return null;
    }
}
