/*
 * Static helpers shared by the plug-in tests. Modal dialogs are answered by starting a polling
 * timer before the blocking call: onDialog checks the visible shells every 50 ms and hands the
 * first JFace window with the matching title to a callback, and answer builds on it to record the
 * label texts and press a button. Widget lookup walks the control tree depth first, and press and
 * fire drive widgets by sending events directly. The project helpers create and open workspace
 * projects, and deleteProjects clears them between tests.
 */
package com.bea.workshop.common.ui.tests;

import com.bea.workshop.common.util.IModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerGenerator;

/**
 * Helpers of the plug-in tests: answering modal dialogs from the event loop, finding widgets,
 * workspace projects and a plain IModel.
 */
public final class UiTestSupport {

    public static Shell workbenchShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /** A shell over the workbench window, filled by its one child. */
    public static Shell testShell() {
        Shell shell = new Shell(workbenchShell());
        shell.setLayout(new FillLayout());
        shell.setSize(500, 400);
        return shell;
    }

    /** Runs the event loop until the condition holds, for 20 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        // Must run on the UI thread, because the current display is the one that gets dispatched.
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // When the queue is empty, a 10 ms sleep is used instead of Display.sleep, so a
            // condition that changes on another thread without posting an event, such as a worker
            // ending, is still noticed.
            if (!display.readAndDispatch()) {
                try { Thread.sleep(10); } catch (InterruptedException e) { }
            }
        }
    }

    /** Once a JFace dialog with the title is open, hands its shell to the action (5 s at most). */
    public static void onDialog(final String title, final Consumer<Shell> action) {
        final Display display = Display.getCurrent();
        final long end = System.currentTimeMillis() + 5000;
        // The first check runs 50 ms after scheduling, and the runnable reschedules itself until
        // the 5 s deadline; after that it stops without running the action, leaving any dialog
        // open.
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // Shells whose data is a Window are JFace dialogs; returning after the first
                    // match makes the action run once.
                    if (shell.isVisible() && shell.getData() instanceof Window && title.equals(shell.getText())) {
                        action.accept(shell);
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) display.timerExec(50, this);
            }
        });
    }

    /** Once the dialog is open, records the texts of its labels and presses the button. */
    public static List<String> answer(String title, final String button) {
        // Filled later on the UI thread, once the dialog appears; a list that stays empty shows
        // that no dialog with that title opened within 5 s.
        final List<String> texts = new ArrayList<String>();
        onDialog(title, shell -> {
            for (Control c : all(shell, c -> c instanceof Label)) texts.add(((Label) c).getText());
            press(shell, button);
        });
        return texts;
    }

    public static void press(Composite root, String label) {
        // A label with no match gives null and then a NullPointerException on getStyle.
        Button button = (Button) find(root, c -> c instanceof Button && label.equals(((Button) c).getText()));
        // notifyListeners doesn't change the selection, so check and radio buttons are toggled
        // first; sibling radios stay as they are.
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) button.setSelection(!button.getSelection());
        fire(button, SWT.Selection);
    }

    public static void fire(Widget widget, int type) {
        Event event = new Event();
        // The event carries no detail or item, only its type.
        widget.notifyListeners(type, event);
    }

    public static Control find(Composite root, Predicate<Control> test) {
        List<Control> found = all(root, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<Control> all(Composite root, Predicate<Control> test) {
        List<Control> found = new ArrayList<Control>();
        // Pre-order: a composite is tested before its children, so find returns outer matches
        // before nested ones.
        for (Control c : root.getChildren()) {
            if (test.test(c)) found.add(c);
            if (c instanceof Composite) found.addAll(all((Composite) c, test));
        }
        return found;
    }

    public static Predicate<Control> named(String name) {
        return c -> name.equals(c.getData("name"));
    }

    public static IProject project(String name, IProject... references) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // An existing project is reused. Every call replaces the referenced projects, so passing
        // none clears them.
        if (!project.exists()) project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        description.setReferencedProjects(references);
        project.setDescription(description, null);
        return project;
    }

    /** A Java project whose source folder is src. */
    public static IJavaProject javaProject(String name) throws CoreException {
        IProject project = project(name);
        IProjectDescription description = project.getDescription();
        // The nature list is replaced, leaving the Java nature as the only one.
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        project.getFolder("src").create(true, true, null);
        IJavaProject javaProject = JavaCore.create(project);
        // src is the only classpath entry, and bin is the output folder.
        javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")) },
            project.getFullPath().append("bin"), null);
        return javaProject;
    }

    public static IFolder folder(IContainer parent, String path) throws CoreException {
        // Creates any missing folders along the path.
        return (IFolder) new ContainerGenerator(parent.getFullPath().append(path)).generateContainer(null);
    }

    public static void deleteProjects() throws CoreException {
        // Forced deletion that also removes the contents on disk.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) project.delete(true, true, null);
    }

    /** A map of properties that tells its listeners of every change. */
    public static final class MapModel implements IModel {
        /**
         * Public so tests can inspect the registrations; an empty property array subscribes the
         * listener to every property.
         */
        public final Map<IListener, String[]> listeners = new HashMap<IListener, String[]>();
        private final Map<String, Object> values = new HashMap<String, Object>();

        public void addListener(IListener listener, String[] properties) { listeners.put(listener, properties); }
        public void addListener(IListener listener) { addListener(listener, new String[0]); }
        public void removeListener(IListener listener) { listeners.remove(listener); }
        public Object getProperty(String property) { return values.get(property); }

        public void setProperty(String property, Object value) {
            Object old = values.put(property, value);
            // Iterates over a copy, so a listener may add or remove listeners while being
            // notified. Listeners are notified even when the new value equals the old one.
            for (Map.Entry<IListener, String[]> e : new ArrayList<Map.Entry<IListener, String[]>>(listeners.entrySet())) {
                if (e.getValue().length == 0 || List.of(e.getValue()).contains(property)) {
                    e.getKey().propertyChanged(property, old, value);
                }
            }
        }
    }
}
