/*
 * Plug-in tests of the dialog helpers: message and confirmation dialogs, the error dialog with
 * details, dialogs that can be suppressed through a preference store, toggle values and their
 * field editor, the project chooser, the overwrite list, the print-mode chooser and the status
 * dialog. Each test queues answers with onDialog or answer before making the blocking call. The
 * expected titles, label texts, stored strings and return codes are fixed here. Projects created
 * by a test are deleted afterwards.
 */
package com.bea.workshop.common.ui.tests;

import static com.bea.workshop.common.ui.tests.UiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bea.workshop.common.ui.dialogs.CommonDialogs;
import com.bea.workshop.common.ui.dialogs.DetailsDialog;
import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.dialogs.OverwriteFilesDialog;
import com.bea.workshop.common.ui.dialogs.PrintModeDialog;
import com.bea.workshop.common.ui.dialogs.ShowDontShowPromptToggleValue;
import com.bea.workshop.common.ui.dialogs.ShowDontShowToggleValue;
import com.bea.workshop.common.ui.dialogs.StatusDialog;
import com.bea.workshop.common.ui.dialogs.ToggleValueFieldEditor;
import com.bea.workshop.common.ui.dialogs.YesNoPromptToggleValue;
import com.bea.workshop.common.ui.dialogs.YesNoToggleValue;
import com.bea.workshop.common.ui.dialogs.internal.ProjectSelectionDialog;
import com.bea.workshop.common.ui.internal.CommonUiPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class DialogsTest {

    @AfterEach
    public void cleanUp() throws Exception {
        deleteProjects();
    }

    @Test
    public void messageDialogsShowTheTextAndReturnTheAnswerFromAnyThread() throws Exception {
        // Each answer is queued before the call that blocks; Cancel and No must both map to false.
        answer("Sure?", IDialogConstants.OK_LABEL);
        assertTrue(DialogService.showConfirmDialog("Sure?", "Go on"));
        answer("Sure?", IDialogConstants.CANCEL_LABEL);
        assertFalse(DialogService.showConfirmDialog("Sure?", "Go on"));
        answer("Ask", IDialogConstants.NO_LABEL);
        assertFalse(DialogService.showYesNoDialog("Ask", "Really?"));

        answer("Ask", IDialogConstants.YES_LABEL);
        final boolean[] result = { false };
        // The call comes from a non-UI thread, while waitUntil keeps this UI thread dispatching
        // events, so the dialog can open and the queued answer can press Yes.
        Thread worker = new Thread(() -> result[0] = DialogService.showYesNoDialog("Ask", "Really?"));
        worker.start();
        waitUntil(() -> !worker.isAlive());
        assertTrue(result[0]);

        List<String> info = answer("Note", IDialogConstants.OK_LABEL);
        DialogService.showInfoDialog("Note", "For your information");
        List<String> warning = answer("Careful", IDialogConstants.OK_LABEL);
        DialogService.showWarningDialog("Careful", "Mind the step");
        List<String> error = answer("Failed", IDialogConstants.OK_LABEL);
        DialogService.showErrorDialog("Failed", "It broke");
        // Without a title argument the error dialog is expected to be titled "Error".
        List<String> defaultTitle = answer("Error", IDialogConstants.OK_LABEL);
        DialogService.showErrorDialog("Plain message");
        List<String> fromThrowable = answer("Error", IDialogConstants.OK_LABEL);
        // The message is expected to come from the cause wrapped by the InvocationTargetException.
        DialogService.showErrorDialog(new InvocationTargetException(new IllegalStateException("Inner cause")));
        assertTrue(info.contains("For your information"));
        assertTrue(warning.contains("Mind the step"));
        assertTrue(error.contains("It broke"));
        assertTrue(defaultTitle.contains("Plain message"));
        assertTrue(fromThrowable.contains("Inner cause"));
    }

    @Test
    public void withoutAnActiveShellTheDialogIsLoggedAndAnsweredNo() {
        final List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener listener = (status, plugin) -> logged.add(status);
        Platform.addLogListener(listener);
        IEclipseContext context = PlatformUI.getWorkbench().getService(IEclipseContext.class);
        Object engine = context.get(IPresentationEngine.class);
        // Removing the presentation engine leaves the workbench without a usable shell, and the
        // test expects the dialog to be logged as a warning instead and to count as No.
        context.set(IPresentationEngine.class, null);
        try {
            assertFalse(DialogService.showYesNoDialog("Hidden title", "hidden message"));
        } finally {
            // The saved engine is restored in finally so later tests get a working workbench
            // again.
            context.set(IPresentationEngine.class.getName(), engine);
            Platform.removeLogListener(listener);
        }
        IStatus status = logged.get(0);
        assertEquals(IStatus.WARNING, status.getSeverity());
        assertEquals("com.bea.workshop.common.ui", status.getPlugin());
        assertTrue(status.getMessage().contains("Hidden title") && status.getMessage().contains("hidden message"));
    }

    @Test
    public void errorWithDetailsTogglesTheStackTraceAndTakesTheMessageFromTheCauses() {
        final List<String> seen = new ArrayList<String>();
        onDialog("Error", shell -> {
            // Show Details is expected to add a Text holding the stack trace, and Hide Details to
            // remove it, which makes find return null, recorded as "null".
            press(shell, IDialogConstants.SHOW_DETAILS_LABEL);
            seen.add(((Text) find(shell, c -> c instanceof Text)).getText());
            press(shell, IDialogConstants.HIDE_DETAILS_LABEL);
            seen.add(String.valueOf(find(shell, c -> c instanceof Text)));
            for (Control c : all(shell, c -> c instanceof Label)) seen.add(((Label) c).getText());
            press(shell, IDialogConstants.OK_LABEL);
        });
        // The message is empty and the outer exception has none, so the label must get "Deep
        // cause" from the inner cause two levels down.
        DialogService.showErrorDialog("", new Exception(null, new InvocationTargetException(new IllegalStateException("Deep cause"))));
        assertTrue(seen.get(0).contains("java.lang.IllegalStateException: Deep cause"));
        assertEquals("null", seen.get(1));
        assertTrue(seen.contains("Deep cause"));

        // A null throwable is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DetailsDialog.openError(workbenchShell(), "t", "m", (Throwable) null, 0));
    }

    @Test
    public void suppressibleDialogsStoreTheTickedAnswer() {
        PreferenceStore store = new PreferenceStore();
        onDialog("Tip", shell -> {
            // Ticking the box and pressing OK is expected to store "always" under the key.
            press(shell, "Do not show this message again");
            press(shell, IDialogConstants.OK_LABEL);
        });
        DialogService.showSuppressibleInfoDialog("Tip", "Did you know?", store, "tip", ShowDontShowToggleValue.SHOW);
        assertEquals("always", store.getString("tip"));
        // No dialog should appear this time, so nothing presses a button and the recorded list
        // stays empty.
        List<String> shownAgain = answer("Tip", IDialogConstants.OK_LABEL);
        DialogService.showSuppressibleInfoDialog("Tip", "Did you know?", store, "tip", ShowDontShowToggleValue.SHOW);
        assertTrue(shownAgain.isEmpty());

        // "Remember my decision" together with Yes stores "always", and the next call must return
        // YES without prompting; no answer is queued for that call, so a prompt would block it.
        onDialog("Decide", shell -> {
            press(shell, "Remember my decision");
            press(shell, IDialogConstants.YES_LABEL);
        });
        assertEquals(YesNoPromptToggleValue.YES,
            DialogService.showSuppressibleYesNoDialog("Decide", "Go?", store, "go", YesNoPromptToggleValue.PROMPT));
        assertEquals("always", store.getString("go"));
        assertEquals(YesNoPromptToggleValue.YES,
            DialogService.showSuppressibleYesNoDialog("Decide", "Go?", store, "go", YesNoPromptToggleValue.PROMPT));

        // With the remember flag off, Cancel yields DONTSHOW and nothing is stored; the store
        // returns "" for the missing key.
        answer("Proceed", IDialogConstants.CANCEL_LABEL);
        assertEquals(ShowDontShowPromptToggleValue.DONTSHOW, DialogService.showSuppressibleDialog("Proceed", "Go?", store,
            "proceed", ShowDontShowPromptToggleValue.PROMPT, "Remember", false));
        assertEquals("", store.getString("proceed"));
        answer("Proceed", IDialogConstants.OK_LABEL);
        assertEquals(ShowDontShowPromptToggleValue.SHOW, DialogService.showSuppressibleDialog("Proceed", "Go?", store,
            "proceed", ShowDontShowPromptToggleValue.PROMPT, "Remember", false));
    }

    @Test
    public void toggleFieldEditorRoundTripsTheStoredKey() {
        Shell shell = new Shell(workbenchShell());
        PreferenceStore store = new PreferenceStore();
        // The field editor stores its value under "choice", with PROMPT as the default.
        ToggleValueFieldEditor editor = new ToggleValueFieldEditor("choice", YesNoPromptToggleValue.PROMPT, "Choice", shell);
        editor.setPreferenceStore(store);
        Combo combo = editor.getSelectorControl(shell);
        assertTrue((combo.getStyle() & SWT.READ_ONLY) != 0);
        assertEquals(Arrays.asList("Yes", "No", "Prompt"), Arrays.asList(combo.getItems()));

        // Loading "never" selects index 1 (No), choosing index 0 stores "always", and loadDefault
        // selects Prompt at index 2, which stores "prompt".
        store.setValue("choice", "never");
        editor.load();
        assertEquals(1, combo.getSelectionIndex());
        combo.select(0);
        editor.store();
        assertEquals("always", store.getString("choice"));
        editor.loadDefault();
        assertEquals(2, combo.getSelectionIndex());
        editor.store();
        assertEquals("prompt", store.getString("choice"));
        shell.dispose();
    }

    @Test
    public void toggleValuesFallBackForUnknownInput() {
        // Unknown strings, out-of-range combo indices and dialog ids that don't match fall back to
        // a fixed value for each type: NO for yes/no, SHOW for show/don't-show, and PROMPT for the
        // two prompt types.
        assertEquals(YesNoToggleValue.NO, YesNoToggleValue.YES.parse("maybe"));
        assertEquals(YesNoToggleValue.NO, YesNoToggleValue.YES.parseComboIndex(-1));
        assertEquals(YesNoToggleValue.YES, YesNoToggleValue.NO.parseValueIndex(IDialogConstants.YES_ID));
        assertEquals(YesNoToggleValue.NO, YesNoToggleValue.YES.parseValueIndex(IDialogConstants.CANCEL_ID));

        assertEquals(YesNoPromptToggleValue.PROMPT, YesNoPromptToggleValue.YES.parse(""));
        assertEquals(YesNoPromptToggleValue.NO, YesNoPromptToggleValue.YES.parse("never"));
        assertEquals(YesNoPromptToggleValue.PROMPT, YesNoPromptToggleValue.YES.parseComboIndex(-1));
        assertEquals(YesNoPromptToggleValue.PROMPT, YesNoPromptToggleValue.YES.parseValueIndex(IDialogConstants.OK_ID));

        assertEquals(ShowDontShowToggleValue.SHOW, ShowDontShowToggleValue.DONTSHOW.parse("never"));
        // For show/don't-show, "always" is read as DONTSHOW, matching the "always" stored when the
        // tip was suppressed.
        assertEquals(ShowDontShowToggleValue.DONTSHOW, ShowDontShowToggleValue.SHOW.parse("always"));
        assertEquals(ShowDontShowToggleValue.SHOW, ShowDontShowToggleValue.DONTSHOW.parseComboIndex(5));
        assertEquals(ShowDontShowToggleValue.SHOW, ShowDontShowToggleValue.DONTSHOW.parseValueIndex(IDialogConstants.CANCEL_ID));

        assertEquals(ShowDontShowPromptToggleValue.PROMPT, ShowDontShowPromptToggleValue.SHOW.parse("unknown"));
        assertEquals(ShowDontShowPromptToggleValue.DONTSHOW, ShowDontShowPromptToggleValue.SHOW.parseComboIndex(1));
        assertEquals(ShowDontShowPromptToggleValue.PROMPT, ShowDontShowPromptToggleValue.SHOW.parseComboIndex(7));
        assertEquals(ShowDontShowPromptToggleValue.SHOW, ShowDontShowPromptToggleValue.PROMPT.parseValueIndex(IDialogConstants.YES_ID));
        assertEquals(ShowDontShowPromptToggleValue.PROMPT, ShowDontShowPromptToggleValue.SHOW.parseValueIndex(-1));
    }

    @Test
    public void projectChooserListsTheFilteredOpenProjectsSortedAndRemembersItsSize() throws Exception {
        project("beta");
        project("alpha");
        project("gamma");
        // A closed project must not be listed, and the filter below removes gamma, leaving alpha
        // then beta in sorted order.
        project("closed").close(null);
        final List<String> rows = new ArrayList<String>();
        final int[] area = { 0 };
        onDialog("Pick one", shell -> {
            Table table = (Table) find(shell, c -> c instanceof Table);
            for (int i = 0; i < table.getItemCount(); i++) rows.add(table.getItem(i).getText());
            // Widens the dialog by 80 pixels, then records the width of the table's parent, which
            // the test expects to find saved as "width".
            shell.setSize(shell.getSize().x + 80, shell.getSize().y);
            area[0] = table.getParent().getSize().x;
            table.setSelection(1);
            // setSelection sends no event, so the Selection event is fired by hand to let the
            // dialog take the choice; index 1 is beta.
            fire(table, SWT.Selection);
            press(shell, IDialogConstants.OK_LABEL);
        });
        IProject chosen = CommonDialogs.showSelectProjectDialog(workbenchShell(), p -> !p.getName().equals("gamma"), "Pick one", "Which?");
        assertEquals(Arrays.asList("alpha", "beta"), rows);
        assertEquals("beta", chosen.getName());
        // The size is expected in a dialog-settings section named after the chooser class.
        IDialogSettings settings = CommonUiPlugin.getDefault().getDialogSettings().getSection(ProjectSelectionDialog.class.getName());
        assertEquals(area[0], settings.getInt("width"));

        // The short overload is expected to use the title "Select Project", and Cancel must return
        // null.
        answer("Select Project", IDialogConstants.CANCEL_LABEL);
        assertNull(CommonDialogs.showSelectProjectDialog(workbenchShell()));
    }

    @Test
    public void overwriteDialogListsOnlyExistingFilesSorted() throws Exception {
        File dir = Files.createTempDirectory("overwrite").toFile();
        File b = new File(dir, "b.txt");
        File a = new File(dir, "a.txt");
        File missing = new File(dir, "missing.txt");
        // If none of the files exists, the call must return true without showing a dialog; no
        // answer is queued for it.
        assertTrue(OverwriteFilesDialog.show(workbenchShell(), Set.of(missing)));

        b.createNewFile();
        a.createNewFile();
        final List<String> listed = new ArrayList<String>();
        onDialog("Confirm Overwrite", shell -> {
            listed.addAll(Arrays.asList(((org.eclipse.swt.widgets.List) find(shell, c -> c instanceof org.eclipse.swt.widgets.List)).getItems()));
            press(shell, IDialogConstants.OK_LABEL);
        });
        assertTrue(OverwriteFilesDialog.show(workbenchShell(), Set.of(b, missing, a)));
        // Only the existing files are listed, sorted by absolute path; the missing one is left
        // out.
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), listed);
        answer("Confirm Overwrite", IDialogConstants.CANCEL_LABEL);
        assertFalse(OverwriteFilesDialog.show(workbenchShell(), Set.of(a)));
    }

    @Test
    public void printModeDialogReturnsTheChosenMode() {
        final boolean[] fitWidthSelected = { false };
        // The initial mode 3 must preselect "Fit width". press toggles only the button it clicks,
        // so the other radio is cleared by hand before "Fit height" is pressed.
        onDialog("Print Mode", shell -> {
            Button fitWidth = (Button) find(shell, c -> c instanceof Button && "Fit width".equals(((Button) c).getText()));
            fitWidthSelected[0] = fitWidth.getSelection();
            fitWidth.setSelection(false);
            press(shell, "Fit height");
            press(shell, IDialogConstants.OK_LABEL);
        });
        // "Fit height" is expected to return 4, the no-argument dialog 1, and Cancel -1.
        assertEquals(4, new PrintModeDialog(workbenchShell(), 3).open());
        assertTrue(fitWidthSelected[0]);
        answer("Print Mode", IDialogConstants.OK_LABEL);
        assertEquals(1, new PrintModeDialog(workbenchShell()).open());
        answer("Print Mode", IDialogConstants.CANCEL_LABEL);
        assertEquals(-1, new PrintModeDialog(workbenchShell(), 2).open());
    }

    @Test
    public void statusDialogShowsTheStatusAndEnablesOkOnlyWithout() {
        StatusDialog dialog = new StatusDialog("Status") {
            // Validation sets a warning as soon as the dialog builds its contents.
            protected void validate() { setStatus(makeWarningStatus("Fill in")); }
        };
        // A non-blocking open lets the test inspect and change the dialog directly; close at the
        // end disposes it.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        Button ok = (Button) find(shell, c -> c instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) c).getText()));
        assertNotNull(find(shell, c -> c instanceof Label && "Fill in".equals(((Label) c).getText())));
        assertFalse(ok.isEnabled());
        dialog.setStatus(StatusDialog.makeErrorStatus("Broken"));
        assertFalse(ok.isEnabled());
        assertNotNull(find(shell, c -> c instanceof Label && "Broken".equals(((Label) c).getText())));
        // An error status is expected to show an image, and an info status to show none.
        assertNotNull(find(shell, c -> c instanceof Label && ((Label) c).getImage() != null));
        dialog.setStatus(StatusDialog.makeInfoStatus("Note"));
        // Even an info status keeps OK disabled; only a null status enables it.
        assertFalse(ok.isEnabled());
        assertNull(find(shell, c -> c instanceof Label && ((Label) c).getImage() != null));
        assertEquals(IStatus.WARNING, StatusDialog.makeWarningStatus("w").getSeverity());
        dialog.setStatus(null);
        assertTrue(ok.isEnabled());
        dialog.close();
    }
}
