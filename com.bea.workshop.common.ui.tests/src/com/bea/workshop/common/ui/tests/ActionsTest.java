/*
 * Plug-in tests of two workbench actions: exporting a GEF viewer's figure to an image file, and
 * opening a Java element in an editor. Before each test a fresh shell holds a scrolling graphical
 * viewer whose primary layer carries one red rectangle, and an export action is bound to that
 * figure and a workspace project. After each test the shell is disposed, editors are closed and
 * all projects are deleted. Modal dialogs are answered by callbacks queued with onDialog or answer
 * before the action runs, because run blocks until its dialog closes.
 */
package com.bea.workshop.common.ui.tests;

import static com.bea.workshop.common.ui.tests.UiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bea.workshop.common.ui.actions.ExportGEFViewToImageAction;
import com.bea.workshop.common.ui.actions.OpenArtifactAction;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ActionsTest {

    private Shell shell;

    /**
     * Rebuilt for each test around the current figure; its last argument seeds the file-name
     * field, and the validation test shows that null leaves that field empty.
     */
    private ExportGEFViewToImageAction export;

    private RectangleFigure figure;

    private ScrollingGraphicalViewer viewer;

    @BeforeEach
    public void createViewer() throws Exception {
        shell = testShell();
        viewer = new ScrollingGraphicalViewer();
        viewer.createControl(shell);
        ScalableRootEditPart root = new ScalableRootEditPart();
        viewer.setRootEditPart(root);
        figure = new RectangleFigure();
        // Fill and outline are both red, so the sampled pixel is red whether it lands on the
        // border or the interior.
        figure.setBackgroundColor(ColorConstants.red);
        figure.setForegroundColor(ColorConstants.red);
        ((IFigure) root.getLayer(LayerConstants.PRIMARY_LAYER)).add(figure);
        // Laying out the 500x400 shell sizes the viewer, which gives the figure real bounds; the
        // export test relies on a width above 100.
        shell.layout();
        export = new ExportGEFViewToImageAction(viewer, figure, project("diagrams"), "diagram");
    }

    @AfterEach
    public void cleanUp() throws Exception {
        shell.dispose();
        // Closes, without saving, the editor that the open-artifact test leaves behind.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        deleteProjects();
    }

    /**
     * Widgets are found by the "name" data key that the action sets, not by position; the image
     * type is chosen by its visible item text, such as ".bmp".
     */
    private static void fill(Shell dialog, String location, String name, String type) {
        ((Text) find(dialog, named(ExportGEFViewToImageAction.WIDGET_NAME_LOCATION_TEXT))).setText(location);
        ((Text) find(dialog, named(ExportGEFViewToImageAction.WIDGET_NAME_FILENAME_TEXT))).setText(name);
        Combo types = (Combo) find(dialog, named(ExportGEFViewToImageAction.WIDGET_NAME_IMAGETYPE_COMBO));
        types.select(types.indexOf(type));
    }

    @Test
    public void exportWritesTheFigureAsImageAsksBeforeOverwritingAndRemembersTheFolder() throws Exception {
        final File folder = Files.createTempDirectory("export").toFile();
        // Queued before run because run blocks inside the modal dialog, and the callback fires
        // from the event loop that the dialog spins.
        onDialog("Export to Image", dialog -> {
            fill(dialog, folder.getPath(), "picture", ".bmp");
            press(dialog, IDialogConstants.OK_LABEL);
        });
        export.run();
        // The loader returns a frame array, and the first frame is the written image.
        ImageData written = new ImageLoader().load(new File(folder, "picture.bmp").getPath())[0];
        // The primary layer stretches the figure over the viewer; the image takes the figure's size.
        assertEquals(figure.getBounds().width, written.width);
        assertEquals(figure.getBounds().height, written.height);
        assertTrue(written.width > 100);
        assertEquals(SWT.IMAGE_BMP, written.type);
        // Reading through the palette works for both direct and indexed image data; (20, 15) lies
        // inside the rectangle.
        assertEquals(new RGB(255, 0, 0), written.palette.getRGB(written.getPixel(20, 15)));

        // A one-element array lets the lambda hand a value back to the test.
        final String[] remembered = { null };
        onDialog("Export to Image", dialog -> {
            // Read before fill overwrites it, so this proves that the second dialog opened already
            // pointing at the folder used by the first export.
            remembered[0] = ((Text) find(dialog, named(ExportGEFViewToImageAction.WIDGET_NAME_LOCATION_TEXT))).getText();
            // The name already ends in ".jpg", and the test expects picture.jpg rather than a
            // doubled extension.
            fill(dialog, folder.getPath(), "picture.jpg", ".jpg");
            press(dialog, IDialogConstants.OK_LABEL);
        });
        export.run();
        assertEquals(folder.getPath(), remembered[0]);
        assertEquals(SWT.IMAGE_JPEG, new ImageLoader().load(new File(folder, "picture.jpg").getPath())[0].type);

        // Cancelling the overwrite prompt returns to the export dialog, which the nested callback
        // queued inside the first one then cancels.
        List<String> asked = answer("File Exists", IDialogConstants.CANCEL_LABEL);
        onDialog("Export to Image", dialog -> {
            fill(dialog, folder.getPath(), "picture", ".bmp");
            press(dialog, IDialogConstants.OK_LABEL);
            onDialog("Export to Image", again -> press(again, IDialogConstants.CANCEL_LABEL));
        });
        // A modification time of 0 marks the old file, so if the file were rewritten the assertion
        // on the timestamp would fail.
        new File(folder, "picture.bmp").setLastModified(0);
        export.run();
        assertTrue(asked.contains("The image file already exists. Do you want to overwrite it?"));
        assertEquals(0, new File(folder, "picture.bmp").lastModified());
    }

    @Test
    public void exportDialogValidatesLocationThenName() throws Exception {
        final File folder = Files.createTempDirectory("export").toFile();
        final List<List<String>> statuses = new ArrayList<List<String>>();
        onDialog("Export to Image", dialog -> {
            // The OK button is found by its label, and its enabled state is recorded after each
            // input.
            Control ok = find(dialog, c -> c instanceof org.eclipse.swt.widgets.Button && IDialogConstants.OK_LABEL.equals(((org.eclipse.swt.widgets.Button) c).getText()));
            // The inputs, in order, are: a blank location, a folder that does not exist, a missing
            // name, a name with '#', and a valid name.
            for (String[] input : new String[][] { { " ", "x" }, { folder.getPath() + "/missing", "" }, { folder.getPath(), "" },
                { folder.getPath(), "a#b" }, { folder.getPath(), "a-b.c" } }) {
                // Setting the texts triggers validation at once, so the labels read next already
                // show the message for this input.
                fill(dialog, input[0], input[1], ".bmp");
                List<String> texts = new ArrayList<String>();
                // All label texts are collected, with the OK state appended last, which is why the
                // assertions below read the final entry.
                for (Control c : all(dialog, c -> c instanceof Label)) texts.add(((Label) c).getText());
                texts.add(String.valueOf(ok.isEnabled()));
                statuses.add(texts);
            }
            press(dialog, IDialogConstants.CANCEL_LABEL);
        });
        export.run();
        assertTrue(statuses.get(0).contains("A location is required."));
        assertTrue(statuses.get(1).contains("The location does not exist."));
        assertTrue(statuses.get(2).contains("A file name is required."));
        assertTrue(statuses.get(3).contains("The file name contains an invalid character."));
        // "a-b.c" enables OK, while the '#' case keeps it disabled.
        assertEquals("true", statuses.get(4).get(statuses.get(4).size() - 1));
        assertEquals("false", statuses.get(3).get(statuses.get(3).size() - 1));
        final String[] name = { null };
        onDialog("Export to Image", dialog -> {
            name[0] = ((Text) find(dialog, named(ExportGEFViewToImageAction.WIDGET_NAME_FILENAME_TEXT))).getText();
            press(dialog, IDialogConstants.CANCEL_LABEL);
        });
        // A second action with a null initial name; the callback queued above records the
        // file-name field it shows.
        new ExportGEFViewToImageAction(viewer, figure, project("diagrams"), null).run();
        assertEquals("", name[0]);
        // The test expects ';' to count as invalid, while a slash and a space are accepted.
        assertTrue(ExportGEFViewToImageAction.hasInvalidChars("a;b"));
        assertFalse(ExportGEFViewToImageAction.hasInvalidChars("dir/a b.c"));
    }

    @Test
    public void openArtifactOpensTheElementOrReportsTheFailure() throws Exception {
        IJavaProject javaProject = javaProject("javasrc");
        // Creates src/demo/Demo.java in a fresh Java project, so the element below has a real
        // compilation unit.
        final ICompilationUnit unit = javaProject.getPackageFragmentRoot(javaProject.getProject().getFolder("src"))
            .createPackageFragment("demo", true, null).createCompilationUnit("Demo.java", "package demo;\npublic class Demo {}\n", true, null);
        // The anonymous subclass supplies the element to open, and the test expects an editor
        // whose input is named after the file.
        new OpenArtifactAction() {
            public IAdaptable getArtifactReference() { return unit.getType("Demo"); }
        }.run();
        IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        assertEquals("Demo.java", editor.getEditorInput().getName());

        final List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener listener = (status, plugin) -> logged.add(status);
        Platform.addLogListener(listener);
        // The failure is expected to show an information dialog titled "Open", which this answers
        // with OK while recording its text.
        List<String> info = answer("Open", IDialogConstants.OK_LABEL);
        try {
            new OpenArtifactAction() {
                public IAdaptable getArtifactReference() { return sourceWithoutEditorInput(); }
            }.run();
        } finally {
            Platform.removeLogListener(listener);
        }
        assertTrue(info.contains("The element could not be opened in an editor. See the error log for details."));
        // The failure must also be logged as an error under the common UI plug-in's id.
        assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
        assertEquals("com.bea.workshop.common.ui", logged.get(0).getPlugin());
    }

    /** A Java source element that belongs to no compilation unit, so no editor can open it. */
    private static IAdaptable sourceWithoutEditorInput() {
        // getAdapter answers with the proxy itself, so any adaptation yields this element. Other
        // methods return false, 0 or null by return type, so methods returning boolean or int
        // don't fail unboxing a null.
        return (IAdaptable) Proxy.newProxyInstance(ActionsTest.class.getClassLoader(),
            new Class<?>[] { IJavaElement.class, ISourceReference.class }, (proxy, method, args) -> switch (method.getName()) {
                case "getAdapter" -> proxy;
                case "equals" -> proxy == args[0];
                case "hashCode" -> 0;
                case "toString" -> "broken";
                default -> method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null;
            });
    }
}
