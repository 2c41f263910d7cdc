/*
 * Runs the common UI utilities against a live workbench and checks their observable results:
 * process execution, cached SWT resources, icon lookup, squiggle painting, Swing set-up, project
 * decoration, validation markers and the project reference graph. Each test builds its own
 * projects and widgets through the shared support helpers. cleanUp deletes the projects afterwards
 * so names can be reused by the next test. Where the code under test finishes on another thread or
 * in a background job, the test polls with waitUntil instead of asserting at once.
 */
package com.bea.workshop.common.ui.tests;

import static com.bea.workshop.common.ui.tests.UiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bea.workshop.common.ui.internal.CommonUiPlugin;
import com.bea.workshop.common.ui.systemresources.ColorKey;
import com.bea.workshop.common.ui.systemresources.CursorKey;
import com.bea.workshop.common.ui.systemresources.FontKey;
import com.bea.workshop.common.ui.util.AbstractProjectLabelDecorator;
import com.bea.workshop.common.ui.util.ExecHelper;
import com.bea.workshop.common.ui.util.FontUtil;
import com.bea.workshop.common.ui.util.ImageUtil;
import com.bea.workshop.common.ui.util.LinkConstants;
import com.bea.workshop.common.ui.util.SquiggleLabelPainter;
import com.bea.workshop.common.ui.util.SwingUtil;
import com.bea.workshop.common.ui.util.ValidationMarker;
import com.bea.workshop.common.util.ProjectUtil;
import com.bea.workshop.common.util.system.RuntimeResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.jdt.ui.JavaElementImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class UtilTest {

    @AfterEach
    public void cleanUp() throws Exception {
        // Runs after each test, so names such as base or other can be created again by later tests
        // without clashing.
        deleteProjects();
    }

    @Test
    public void execHelperRunsTheCommandAndReturnsExitCodeAndOutput() throws Exception {
        // The command prints its working directory, which lets the test prove syncExec really ran
        // it in this directory.
        File dir = new File(System.getProperty("java.io.tmpdir"));
        // The shell writes pwd to stdout, then oops to stderr, and exits with 3; the expected
        // output holds both lines in that order, so the response must capture stderr as well as
        // stdout.
        RuntimeResponse response = ExecHelper.syncExec(new String[] { "sh", "-c", "pwd; echo oops >&2; exit 3" }, dir, "exec-test");
        assertTrue(response.isDone());
        assertEquals(3, response.getExitCode());
        assertEquals(dir.getCanonicalPath() + "\noops\n", response.getOutput());

        // The extra last argument bounds how long syncExec waits: the call must return in under
        // 4000 ms although the command sleeps five seconds, and the response must be left not
        // done.
        long start = System.currentTimeMillis();
        RuntimeResponse slow = ExecHelper.syncExec(new String[] { "sleep", "5" }, dir, "exec-slow", 300);
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertFalse(slow.isDone());
        // Handing the unfinished response back to syncExec on a worker thread waits for that same
        // process; the exit code is read only once the thread has ended and sleep has exited with
        // 0.
        Thread worker = new Thread(() -> ExecHelper.syncExec(slow));
        worker.start();
        waitUntil(() -> !worker.isAlive());
        assertEquals(0, slow.getExitCode());
    }

    @Test
    public void resourceKeysShareOneResourceUntilItIsDisposed() {
        // Keys with equal RGB components hand back the very same Color instance from the cache.
        Color color = new ColorKey(10, 20, 30).getColor();
        assertSame(color, new ColorKey(10, 20, 30).getColor());
        assertEquals(new RGB(10, 20, 30), color.getRGB());
        // Disposing the shared colour must not break the cache: the next lookup for the same RGB
        // has to build a fresh, undisposed Color.
        color.dispose();
        Color again = new ColorKey(10, 20, 30).getColor();
        assertFalse(again.isDisposed());
        assertNotSame(color, again);
        // Changing one component (30 to 31) gives a different key and so a different Color.
        assertNotSame(again, new ColorKey(10, 20, 31).getColor());

        FontData data = new FontData("Sans", 11, SWT.ITALIC);
        Font font = new FontKey(data).getFont();
        // A second FontData built separately but with equal name, height and style still finds the
        // same Font, so keys compare by value.
        assertSame(font, new FontKey(new FontData("Sans", 11, SWT.ITALIC)).getFont());
        // The hand cursor in LinkConstants must come from the same CursorKey cache rather than
        // being a separate cursor.
        assertSame(new CursorKey(SWT.CURSOR_HAND).getCursor(), LinkConstants.HAND_CURSOR);
        assertNotSame(LinkConstants.ARROW_CURSOR, LinkConstants.HAND_CURSOR);
        assertEquals(new RGB(0, 85, 171), LinkConstants.UN_VISISTED_LINK_COLOR.getRGB());
        // Style is a bit set, so BOLD and ITALIC are tested by masking rather than by comparing
        // the whole style.
        assertTrue((FontUtil.getBold().getFontData()[0].getStyle() & SWT.BOLD) != 0);
        assertTrue((FontUtil.getItalic().getFontData()[0].getStyle() & SWT.ITALIC) != 0);
    }

    @Test
    public void iconsAreFoundInTheirBundles() {
        // getImageData(100) asks for the image at 100% zoom; a width of 16 shows the file was
        // found in this plugin's icons folder.
        assertEquals(16, CommonUiPlugin.getImageDescriptor("icons/save-image-16.png").getImageData(100).width);
        assertNotNull(ImageUtil.getImageFromPlugin(CommonUiPlugin.getDefault(), new Path("icons/save-image-16.png")).getImageData(100));
        // The Problems view's registered element gives a real configuration element whose icon
        // attribute points into another plugin.
        IConfigurationElement problemsView = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.views"))
            .filter(e -> "org.eclipse.ui.views.ProblemView".equals(e.getAttribute("id"))).findFirst().get();
        assertNotNull(ImageUtil.getImageFromPlugin("icon", problemsView).getImageData(100));
        // Asking for an attribute the element does not have yields null rather than an image or an
        // exception.
        assertNull(ImageUtil.getImageFromPlugin("no-such-attribute", problemsView));
    }

    @Test
    public void squigglePaintsBumpsInTheColourAndRestoresTheCallers() {
        // Display.getCurrent only returns a display on the UI thread, which is where these tests
        // run.
        Display display = Display.getCurrent();
        Image image = new Image(display, 20, 10);
        GC gc = new GC(image);
        // A white fill makes every pixel the painter did not touch read back as white.
        gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        gc.fillRectangle(0, 0, 20, 10);
        SWTGraphics graphics = new SWTGraphics(gc);
        Color blue = display.getSystemColor(SWT.COLOR_BLUE);
        Color red = display.getSystemColor(SWT.COLOR_RED);
        // Blue is set before painting so the test can show the painter restores the caller's
        // foreground after drawing in red.
        graphics.setForegroundColor(blue);
        SquiggleLabelPainter.paintHorizontalBumpyLine(graphics, 0, 6, 8, red);
        assertEquals(blue, graphics.getForegroundColor());
        graphics.dispose();
        gc.dispose();
        ImageData data = image.getImageData();
        // The expected bump height repeats every four columns: at x 0 the red pixel is at y 6-2=4,
        // at x 1 at y 5, at x 2 at y 4 again.
        int[] bumps = { 2, 1, 2, 1 };
        for (int x = 0; x <= 8; x++) {
            assertEquals(new RGB(255, 0, 0), data.palette.getRGB(data.getPixel(x, 6 - bumps[x % 4])), "x=" + x);
            // The other row of the two-row band must stay white (x 0: y 5, x 1: y 4), so each
            // column holds one red pixel, not a filled band.
            assertEquals(new RGB(255, 255, 255), data.palette.getRGB(data.getPixel(x, 6 - 3 + bumps[x % 4])), "x=" + x);
        }
        // Column 9 lies past the painted range, so it must still be white.
        assertEquals(new RGB(255, 255, 255), data.palette.getRGB(data.getPixel(9, 5)));
        image.dispose();
    }

    @Test
    public void swingSetUpFollowsThePreferencesOnce() throws Exception {
        // Both preferences are set before initialisation, since initializeSwingEnvironment reads
        // them when it runs.
        CommonUiPlugin.getDefault().getPluginPreferences().setValue(SwingUtil.USE_ANTI_ALIASED_FONTS_PREF_KEY, true);
        CommonUiPlugin.getDefault().getPluginPreferences().setValue(SwingUtil.USE_SYSTEM_LAF, true);
        SwingUtil.initializeSwingEnvironment();
        assertEquals("true", System.getProperty("swing.aatext"));
        assertEquals("true", System.getProperty("sun.awt.noerasebackground"));
        assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());

        // Turning anti-aliasing off and initialising again leaves swing.aatext at true, showing
        // the set-up only takes effect on the first call.
        CommonUiPlugin.getDefault().getPluginPreferences().setValue(SwingUtil.USE_ANTI_ALIASED_FONTS_PREF_KEY, false);
        SwingUtil.initializeSwingEnvironment();
        assertEquals("true", System.getProperty("swing.aatext"));
    }

    @Test
    public void projectDecoratorAddsTheIconWithProblemAdornments() throws Exception {
        final ImageDescriptor icon = CommonUiPlugin.getImageDescriptor("icons/save-image-16.png");
        // A minimal decorator that always offers the save icon and decorates only projects whose
        // names start with deco.
        AbstractProjectLabelDecorator decorator = new AbstractProjectLabelDecorator() {
            protected ImageDescriptor getImageDescriptor() { return icon; }
            protected boolean shouldDoDecoration(IProject project) { return project.getName().startsWith("deco"); }
        };
        IProject clean = project("decoClean");
        IProject broken = project("decoBroken");
        // Only decoBroken carries an error marker, so only it should gain a problem adornment.
        IMarker marker = broken.createMarker(IMarker.PROBLEM);
        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        // A project without problems gets the plain icon as its single overlay.
        assertEquals(Arrays.asList(icon), overlays(decorator, clean));
        // JDT computes a project's problem flags in a background job, so the adornment comes with a later decoration.
        waitUntil(() -> overlays(decorator, broken).get(0) instanceof JavaElementImageDescriptor);
        assertTrue(overlays(decorator, broken).get(0) instanceof JavaElementImageDescriptor);
        // A project refused by shouldDoDecoration gets no overlay at all.
        assertEquals(Arrays.asList(), overlays(decorator, project("other")));
    }

    /**
     * Runs one decoration pass and returns every overlay the decorator added; prefixes, suffixes,
     * colours and fonts are ignored, and both addOverlay forms record, so the quadrant does not
     * matter.
     */
    private static List<ImageDescriptor> overlays(AbstractProjectLabelDecorator decorator, IProject project) {
        final List<ImageDescriptor> added = new ArrayList<ImageDescriptor>();
        decorator.decorate(project, new IDecoration() {
            public void addPrefix(String prefix) { }
            public void addSuffix(String suffix) { }
            public void addOverlay(ImageDescriptor overlay) { added.add(overlay); }
            public void addOverlay(ImageDescriptor overlay, int quadrant) { added.add(overlay); }
            public void setForegroundColor(Color color) { }
            public void setBackgroundColor(Color color) { }
            public void setFont(Font font) { }
            // The default context is returned so decorators that query the context get a non-null
            // value.
            public IDecorationContext getDecorationContext() { return DecorationContext.DEFAULT_CONTEXT; }
        });
        return added;
    }

    @Test
    public void validationMarkerPrintsTypeAndMessage() {
        ValidationMarker marker = new ValidationMarker(true, "Name is long", ValidationMarker.MarkerType.WARNING_TYPE);
        // toString joins the enum constant name and the message with a colon.
        assertEquals("WARNING_TYPE:Name is long", marker.toString());
        assertTrue(marker.isWarning() && marker.isValid());
        // The type checks are exclusive: a warning is neither an error nor a plain message.
        assertFalse(marker.isError() || marker.isMessage());
    }

    @Test
    public void projectReferenceGraphDetectsCyclesAndCopiesSharedNodes() throws Exception {
        // web, batch and closedRef all reference base; closedRef is then closed, so the graph must
        // leave it out.
        IProject base = project("base");
        IProject web = project("web", base);
        IProject batch = project("batch", base);
        project("closedRef", base).close(null);
        List<ProjectUtil.Node<IProject>> roots = ProjectUtil.getProjectReferenceGraph();
        // Roots are the projects that reference base, here in name order: batch comes first
        // although web was created first.
        assertEquals(Arrays.asList(batch, web), Arrays.asList(roots.get(0).getElement(), roots.get(1).getElement()));
        ProjectUtil.Node<IProject> shared = roots.get(0).getChildren().get(0);
        // Both roots hold the same base node object, so the graph shares nodes instead of being a
        // tree.
        assertSame(shared, roots.get(1).getChildren().get(0));
        assertEquals(base, shared.getElement());
        assertFalse(shared.hasChildren());

        // An empty node serves as a common root so the whole forest can be converted in one call.
        ProjectUtil.Node<IProject> root = new ProjectUtil.Node<IProject>();
        root.setChildren(roots);
        ProjectUtil.Node<IProject> tree = root.convertDagToTree();
        // The tree has four descendants: batch, web and one base under each.
        assertEquals(4, tree.getAllChildren().size());
        // After conversion the two base nodes are separate copies, each with its own parent.
        assertNotSame(tree.getChildren().get(0).getChildren().get(0), tree.getChildren().get(1).getChildren().get(0));
        assertEquals(base, tree.getChildren().get(1).getChildren().get(0).getElement());

        // Making base reference web closes the loop web to base to web, which building the graph
        // must refuse with CircularReferencesException.
        project("base", web);
        assertThrows(ProjectUtil.CircularReferencesException.class, () -> ProjectUtil.getProjectReferenceGraph());
    }
}
