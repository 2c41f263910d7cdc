/*
 * Opens the container pickers and wizard pages on real workspace projects and checks their
 * validation, messages and results. Container groups are built in a shell made before each test,
 * while the file and project wizards run in non-blocking WizardDialogs on the workbench shell so
 * the test can drive a page while it is open. Page state is changed through the same widgets and
 * setters a user's input would reach. After each test the shell is disposed, open editors are
 * closed without saving and the projects are deleted.
 */
package com.bea.workshop.common.ui.tests;

import static com.bea.workshop.common.ui.tests.UiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bea.workshop.common.ui.wizards.ContainerContentProvider;
import com.bea.workshop.common.ui.wizards.ContainerContentProviderForJava;
import com.bea.workshop.common.ui.wizards.ContainerSelectionGroup;
import com.bea.workshop.common.ui.wizards.EnhancedWizardPage;
import com.bea.workshop.common.ui.wizards.NewFileWizard;
import com.bea.workshop.common.ui.wizards.NewFileWizardPage;
import com.bea.workshop.common.ui.wizards.ProjectWizardPage;
import com.bea.workshop.common.ui.wizards.ValidationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class WizardsTest {

    /**
     * Parent for the container groups; recreated before each test and disposed after it.
     */
    private Shell shell;

    @BeforeEach
    public void openShell() {
        shell = testShell();
    }

    @AfterEach
    public void cleanUp() throws Exception {
        shell.dispose();
        // The new-file test opens an editor, so all editors are closed without saving before its
        // project is deleted.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        deleteProjects();
    }

    @Test
    public void selectionGroupKeepsTreeAndPathFieldInStep() throws Exception {
        IFolder web = folder(project("site"), "web");
        final List<IPath> selected = new ArrayList<IPath>();
        // This group reports each selected container path to its listener, which collects them
        // here.
        com.bea.workshop.common.ui.selection.ContainerSelectionGroup group = new com.bea.workshop.common.ui.selection.ContainerSelectionGroup(
            shell, new ContainerContentProvider(), selected::add, SWT.NONE);
        group.setSelectedContainer(web);
        // The last reported path must be the folder just selected.
        assertEquals(new Path("/site/web"), selected.get(selected.size() - 1));
        assertEquals("web", ((Tree) find(group, c -> c instanceof Tree)).getSelection()[0].getText());
        ((Text) find(group, c -> c instanceof Text)).setText("site/web/");
        assertEquals(new Path("/site/web"), group.getSelectedContainerPath());
        assertEquals("/site/web", group.getSelectedContainerPath().toString());
    }

    @Test
    public void javaContainerTreeListsOnlyContainersWithNonDerivedPackages() throws Exception {
        // A Java project with two source folders, src holding a package and gen holding one but
        // marked derived, plus a docs folder outside the classpath and a plain non-Java project.
        IJavaProject javaProject = javaProject("javaapp");
        IProject project = javaProject.getProject();
        IFolder src = project.getFolder("src");
        folder(src, "com/acme");
        folder(project, "docs");
        folder(project, "gen/org/gen");
        javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
            JavaCore.newSourceEntry(project.getFullPath().append("gen")) }, project.getFullPath().append("bin"), null);
        project.getFolder("gen").setDerived(true, null);
        folder(project("plain"), "com/acme");

        final List<Event> events = new ArrayList<Event>();
        // An empty anonymous subclass is enough to create a provider.
        ContainerContentProviderForJava provider = new ContainerContentProviderForJava() { };
        ContainerSelectionGroup group = new ContainerSelectionGroup(shell, events::add, true, "Pick", provider);
        Tree tree = (Tree) find(group, named(ContainerSelectionGroup.WIDGET_CONTAINER_TREE));
        // Only the Java project is listed; plain is left out although it has package-like folders.
        assertEquals(1, tree.getItemCount());
        assertEquals("javaapp", tree.getItem(0).getText());
        // Of the project's children only src remains: docs is not a source folder and gen is
        // derived.
        assertEquals(Arrays.asList(src), Arrays.asList(provider.getChildren(project)));

        group.setSelectedContainer(src);
        assertEquals(src.getFullPath(), group.getContainerFullPath());
        // Selecting a container notifies the listener with a Selection event whose widget is the
        // group itself.
        assertTrue(events.stream().anyMatch(e -> e.type == SWT.Selection && e.widget == group));
        ((Text) find(group, named(ContainerSelectionGroup.WIDGET_CONTAINER_NAME))).setText("javaapp/newfolder");
        // A path to a folder that does not exist yet is still taken as the container path, and
        // typing it raises a Modify event.
        assertEquals(new Path("/javaapp/newfolder"), group.getContainerFullPath());
        assertTrue(events.stream().anyMatch(e -> e.type == SWT.Modify));
        // Building a group with a null listener must not fail.
        new ContainerSelectionGroup(shell, null, true, "Pick", provider);
    }

    @Test
    public void newFileWizardValidatesCreatesAndOpensTheFile() throws Exception {
        // Taken.java already exists, so the name Taken must be refused.
        IFolder folder = folder(project("files"), "docs");
        folder.getFile("Taken.java").create(new ByteArrayInputStream(new byte[0]), true, null);
        // The page accepts any file with a valid extension and fills a new file with class
        // followed by its name.
        NewFileWizard wizard = new NewFileWizard() {
            protected NewFileWizardPage createFilePage() {
                return new NewFileWizardPage("file", getSelection()) {
                    protected boolean validateFile(IFile file) {
                        return hasValidExtension(file);
                    }

                    protected InputStream getInitialContents(IFile file) {
                        return new ByteArrayInputStream(("class " + file.getName()).getBytes());
                    }
                };
            }
        };
        // Selecting the folder makes it the page's default container.
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(folder));
        WizardDialog dialog = new WizardDialog(workbenchShell(), wizard);
        // Non-blocking, so open returns and the test can drive the page while the dialog is shown.
        dialog.setBlockOnOpen(false);
        dialog.open();
        NewFileWizardPage page = wizard.getFilePage();
        assertEquals(folder.getFullPath(), page.getContainerFullPath());
        // Empty name is incomplete with an error; Taken clashes with Taken.java, so .java is added
        // to names without an extension; Hello.txt has the wrong extension.
        page.setFileName("");
        assertFalse(page.isPageComplete());
        assertNotNull(page.getErrorMessage());
        page.setFileName("Taken");
        assertFalse(page.isPageComplete());
        assertTrue(page.getErrorMessage().contains("already exists"));
        page.setFileName("Hello.txt");
        assertFalse(page.isPageComplete());
        page.setFileName("Hello");
        assertTrue(page.isPageComplete());
        assertNull(page.getErrorMessage());

        // Finishing creates Hello.java with the page's contents and opens it; the editor appears
        // later, hence the wait.
        assertTrue(wizard.performFinish());
        IFile created = folder.getFile("Hello.java");
        assertEquals(created, wizard.getFile());
        assertEquals("class Hello.java", new String(created.getContents().readAllBytes()));
        waitUntil(() -> activeEditor() != null);
        assertEquals("Hello.java", activeEditor().getEditorInput().getName());
        dialog.close();
    }

    /**
     * The editor active in the current workbench page, or null when none is open.
     */
    private static IEditorPart activeEditor() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    }

    @Test
    public void projectPageReportsBadNamesAndLocationsAndFollowsTheLayout() throws Exception {
        // An existing project so the page can be shown refusing a duplicate name.
        project("existing");
        Wizard wizard = new Wizard() {
            public boolean performFinish() { return true; }
        };
        ProjectWizardPage page = new ProjectWizardPage("project");
        wizard.addPage(page);
        WizardDialog dialog = new WizardDialog(workbenchShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // A fresh page is incomplete but shows no error before anything is typed.
        assertFalse(page.isPageComplete());
        assertNull(page.getErrorMessage());
        Composite control = (Composite) page.getControl();
        Text name = (Text) find(control, named(ProjectWizardPage.WIDGET_PROJECT_NAME));
        name.setText("bad/name");
        assertFalse(page.isPageComplete());
        assertNotNull(page.getErrorMessage());
        name.setText("existing");
        assertTrue(page.getErrorMessage().contains("already exists"));
        // Surrounding spaces are trimmed, giving the name fresh; with the default location in use,
        // the location is null.
        name.setText(" fresh ");
        assertTrue(page.isPageComplete());
        assertNull(page.getErrorMessage());
        assertEquals("fresh", page.getProject().getName());
        assertNull(page.getProjectLocation());

        // Unticking the default location enables the second Text: a relative path is refused, an
        // absolute one accepted and returned.
        press(control, "Use default location");
        Text location = (Text) all(control, c -> c instanceof Text).get(1);
        location.setText("relative/dir");
        assertFalse(page.isPageComplete());
        location.setText("/tmp/fresh-location");
        assertTrue(page.isPageComplete());
        assertEquals(new Path("/tmp/fresh-location"), page.getProjectLocation());

        // The layout buttons decide the folders: separate folders give src and bin, the
        // project-root layout gives null for both.
        press(control, "Create separate folders for sources and class files");
        assertEquals("src", page.getSourceFolder().getName());
        assertEquals("bin", page.getOutputFolder().getName());
        press(control, "Use project folder as root for sources and class files");
        assertNull(page.getSourceFolder());
        assertNull(page.getOutputFolder());
        dialog.close();
    }

    /**
     * A minimal page whose validation throws for any non-null status, so a test can feed statuses
     * and watch how the base class shows them.
     */
    private static final class Page extends EnhancedWizardPage {
        IStatus status;

        Page() { super("enhanced"); }

        public void createControl(Composite parent) { setControl(new Composite(parent, SWT.NONE)); }

        protected void validatePage() throws ValidationException {
            if (status != null) throw ValidationException.forStatus(status);
        }

        /**
         * Stores the status and reruns validation through setPageStatus.
         */
        void check(IStatus newStatus) {
            status = newStatus;
            setPageStatus();
        }
    }

    @Test
    public void enhancedPageShowsErrorsAndWarningsAndInitializesOnce() {
        Page page = new Page();
        // Before createControl the error is not shown, though the page is already incomplete.
        page.check(Status.error("early"));
        assertFalse(page.isPageComplete());
        assertNull(page.getErrorMessage());

        page.createControl(shell);
        page.check(Status.error("broken"));
        assertEquals("broken", page.getErrorMessage());
        // An info status is shown as a message of warning type, and the page still stays
        // incomplete.
        page.check(Status.info("just so"));
        assertEquals("just so", page.getMessage());
        assertNull(page.getErrorMessage());
        assertEquals(IMessageProvider.WARNING, page.getMessageType());
        assertFalse(page.isPageComplete());
        // With no status validation passes: the page completes and both messages are cleared.
        page.check(null);
        assertTrue(page.isPageComplete());
        assertNull(page.getMessage());
        assertNull(page.getErrorMessage());

        final int[] runs = { 0 };
        // The initializer runs on the first setVisible(true) only; the second call must not run it
        // again.
        page.setInitializer(() -> runs[0]++);
        page.setVisible(true);
        page.setVisible(true);
        assertEquals(1, runs[0]);
    }
}
