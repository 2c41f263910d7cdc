/*
 * Drives the reusable SWT widgets directly, with no user at the keyboard, and checks both what
 * they show and what they write back. Bound widgets are tied to a MapModel property; tests change
 * the model and the widget in turn to check that values flow both ways, then dispose the widgets
 * and expect the model's listener list to be empty. Events are raised with notifyListeners or the
 * fire and press helpers in place of real clicks. Every test gets a new shell before it runs, and
 * that shell and all workspace projects are removed afterwards.
 */
package com.bea.workshop.common.ui.tests;

import static com.bea.workshop.common.ui.tests.UiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bea.workshop.common.ui.widgets.CComboCellEditor;
import com.bea.workshop.common.ui.widgets.DirectoryBrowserTextField;
import com.bea.workshop.common.ui.widgets.EnhancedHyperlink;
import com.bea.workshop.common.ui.widgets.FileBrowserTextField;
import com.bea.workshop.common.ui.widgets.ModelBindingCheckbox;
import com.bea.workshop.common.ui.widgets.ModelBindingText;
import com.bea.workshop.common.ui.widgets.ProjectsDisplayPanel;
import com.bea.workshop.common.ui.widgets.ProjectsSelectionPanel;
import com.bea.workshop.common.ui.widgets.PropertyTable;
import com.bea.workshop.common.ui.widgets.ToolTipTableViewer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class WidgetsTest {

    /**
     * Parent for every widget a test creates; replaced before each test and disposed after it.
     */
    private Shell shell;

    @BeforeEach
    public void openShell() {
        shell = testShell();
    }

    @AfterEach
    public void cleanUp() throws Exception {
        // Disposing the shell also disposes every child widget a test left open.
        shell.dispose();
        deleteProjects();
    }

    @Test
    public void fileFieldsKeepTextAndBoundFileInStep() {
        MapModel model = new MapModel();
        // The field reads the model when it is bound, so the first value is set beforehand.
        model.setProperty("file", new File("/tmp/first.txt"));
        FileBrowserTextField field = new FileBrowserTextField(shell, SWT.NONE);
        field.bind(model, "file");
        // The field is a composite; its inner Text is found by type.
        Text text = (Text) find(field, c -> c instanceof Text);
        assertEquals("/tmp/first.txt", text.getText());
        // A model change must reach the field, and text typed into the Text must reach the model.
        model.setProperty("file", new File("/tmp/second.txt"));
        assertEquals(new File("/tmp/second.txt"), field.getFile());
        text.setText("/tmp/typed.txt");
        assertEquals(new File("/tmp/typed.txt"), model.getProperty("file"));
        // Text of only spaces means no file: both the field and the model become null.
        text.setText("   ");
        assertNull(field.getFile());
        assertNull(model.getProperty("file"));

        DirectoryBrowserTextField directory = new DirectoryBrowserTextField(shell, SWT.NONE);
        directory.setFile(new File("/tmp"));
        assertEquals(new File("/tmp"), directory.getFile());
        // Disabling the composite must also disable its browse button.
        directory.setEnabled(false);
        assertFalse(find(directory, c -> c instanceof Button).isEnabled());
        field.dispose();
        // After dispose the field has removed its property listener, so the model is left with
        // none.
        assertTrue(model.listeners.isEmpty());
    }

    @Test
    public void boundTextAndCheckboxFollowTheModelBothWays() {
        MapModel model = new MapModel();
        // Both values are in the model before binding so the widgets show them at once.
        model.setProperty("name", "initial");
        model.setProperty("flag", Boolean.TRUE);
        ModelBindingText text = new ModelBindingText(shell, SWT.BORDER);
        text.bind(model, "name");
        ModelBindingCheckbox checkbox = new ModelBindingCheckbox(shell);
        checkbox.bind(model, "flag");
        assertEquals("initial", text.getText());
        assertTrue(checkbox.getSelection());

        model.setProperty("name", "from model");
        model.setProperty("flag", Boolean.FALSE);
        assertEquals("from model", text.getText());
        assertFalse(checkbox.getSelection());
        text.setText("typed");
        assertEquals("typed", model.getProperty("name"));
        Button box = (Button) find(checkbox, c -> c instanceof Button);
        // SWT's setSelection raises no selection event, so one is fired by hand to make the
        // checkbox write back.
        box.setSelection(true);
        fire(box, SWT.Selection);
        assertEquals(Boolean.TRUE, model.getProperty("flag"));

        Text readOnly = new Text(shell, SWT.READ_ONLY);
        // The static form binds a plain Text; because this one is read only, setting its text must
        // leave the model unchanged.
        ModelBindingText.bind(readOnly, model, "name");
        readOnly.setText("not written");
        assertEquals("typed", model.getProperty("name"));

        text.dispose();
        checkbox.dispose();
        readOnly.dispose();
        // All three bindings must have removed their listeners once their widgets are disposed.
        assertTrue(model.listeners.isEmpty());
    }

    @Test
    public void projectsDisplayShowsOpenProjectsSortedBoldAndPadded() throws Exception {
        // zeta and alpha are out of name order and closed is closed, so the panel has to both sort
        // and drop closed projects.
        IProject zeta = project("zeta");
        IProject alpha = project("alpha");
        IProject closed = project("closed");
        closed.close(null);
        ProjectsDisplayPanel panel = new ProjectsDisplayPanel(shell, SWT.NONE);
        panel.setProjects(new HashSet<IProject>(Arrays.asList(zeta, closed, alpha)));
        // getProjects drops the closed project too, not just the table.
        assertEquals(Set.of(zeta, alpha), panel.getProjects());
        Table table = (Table) find(panel, c -> c instanceof Table);
        // Each row label has one leading space before the project name.
        assertEquals(" alpha", table.getItem(0).getText());
        assertEquals(" zeta", table.getItem(1).getText());
        assertEquals(2, table.getItemCount());
        assertTrue((table.getItem(0).getFont(0).getFontData()[0].getStyle() & SWT.BOLD) != 0);
        // A full layout must give the table a height above zero.
        shell.layout(true, true);
        assertTrue(table.getSize().y > 0);
    }

    @Test
    public void projectsSelectionFollowsChecksAndReferences() throws Exception {
        // app references lib; other stands alone.
        IProject lib = project("lib");
        IProject app = project("app", lib);
        IProject other = project("other");
        ProjectsSelectionPanel panel = new ProjectsSelectionPanel(shell, SWT.NONE);
        MapModel model = new MapModel();
        // The panel starts from the model's value, here only other.
        model.setProperty("projects", Set.of(other));
        panel.bind(model, "projects");
        // Counts selection-change notifications; Select All and Deselect All together must fire
        // exactly two.
        final int[] events = { 0 };
        panel.addSelectedProjectsListener(() -> events[0]++);
        assertEquals(Set.of(other), panel.getSelectedProjects());

        press(panel, "Select All");
        // Select All writes every open project back to the bound model.
        assertEquals(Set.of(lib, app, other), model.getProperty("projects"));
        press(panel, "Deselect All");
        assertTrue(panel.getSelectedProjects().isEmpty());
        assertEquals(2, events[0]);

        // In reference mode the first top-level items are app and other, with lib reachable as
        // app's child.
        press(panel, "Show project references");
        Tree tree = (Tree) find(panel, c -> c instanceof Tree);
        assertEquals(Arrays.asList("app", "other"), Arrays.asList(tree.getItem(0).getText(), tree.getItem(1).getText()));
        press(panel, "Select All");
        assertEquals(Set.of(lib, app, other), panel.getSelectedProjects());
        assertFalse(tree.getItem(0).getGrayed());
        TreeItem appItem = tree.getItem(0);
        // Raising Expand on app lets the tree fill in app's child items before they are inspected.
        Event expand = new Event();
        expand.item = appItem;
        tree.notifyListeners(SWT.Expand, expand);
        // Selecting app alone checks it but shows it greyed, while its child lib stays unchecked.
        panel.setSelectedProjects(Set.of(app));
        assertTrue(appItem.getChecked());
        assertTrue(appItem.getGrayed());
        assertEquals("lib", appItem.getItem(0).getText());
        assertFalse(appItem.getItem(0).getChecked());

        // Setting the check and raising a CHECK selection event mimics a click; checking app this
        // way also selects lib and clears the grey state.
        appItem.setChecked(true);
        Event check = new Event();
        check.item = appItem;
        check.detail = SWT.CHECK;
        tree.notifyListeners(SWT.Selection, check);
        assertEquals(Set.of(app, lib), panel.getSelectedProjects());
        assertFalse(appItem.getGrayed());
    }

    @Test
    public void aReferenceCycleShowsTheErrorAndTheFlatList() throws Exception {
        // second references first, then first is declared again referencing second, giving a
        // two-project cycle.
        IProject first = project("first");
        project("first", project("second", first));
        ProjectsSelectionPanel panel = new ProjectsSelectionPanel(shell, SWT.NONE);
        // The returned list gathers text from the Error dialog the panel is expected to show,
        // which is closed with OK.
        List<String> error = answer("Error", IDialogConstants.OK_LABEL);
        press(panel, "Show project references");
        assertTrue(error.stream().anyMatch(t -> t.contains("cycle")));
        // The show-references toggle is the check-style button; after the error it must be
        // switched off and the tree back to a flat list of both projects.
        Button showReferences = (Button) find(panel, c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0);
        assertFalse(showReferences.getSelection());
        assertEquals(2, ((Tree) find(panel, c -> c instanceof Tree)).getItemCount());
    }

    @Test
    public void propertyTableEditsValuesAndRefusesWithAMessage() throws Exception {
        PropertyTable properties = new PropertyTable(shell);
        properties.defineProperty("host");
        properties.defineProperty("port");
        properties.setProperty("port", "7001");
        final List<String> messages = new ArrayList<String>();
        properties.setMessageDisplay(new PropertyTable.IMessageDisplay() {
            public void displayMessage(String msg) { messages.add(msg); }
            public void clearMessage() { messages.add(null); }
        });
        // Marking port unmodifiable with a reason means an edit attempt on it shows that reason
        // through the message display.
        properties.setModifiable("port", false, "Port is fixed");
        final int[] modified = { 0 };
        properties.addModifyListener(e -> modified[0]++);

        Table table = (Table) find(properties, c -> c instanceof Table);
        assertEquals("host", table.getItem(0).getText(0));
        assertEquals("7001", table.getItem(1).getText(1));
        // The viewer field is private, so reflection reaches its cell modifier to mimic an edit
        // without opening a real editor.
        Field viewerField = PropertyTable.class.getDeclaredField("table");
        viewerField.setAccessible(true);
        ICellModifier modifier = ((TableViewer) viewerField.get(properties)).getCellModifier();
        // The key column is never editable; the value column is for a modifiable row.
        assertFalse(modifier.canModify(table.getItem(0).getData(), "key"));
        assertTrue(modifier.canModify(table.getItem(0).getData(), "value"));
        // The value is trimmed before it is stored, and the change fires one modify event.
        modifier.modify(table.getItem(0), "value", " example.com ");
        assertEquals("example.com", properties.getProperty("host"));
        assertEquals(1, modified[0]);

        messages.clear();
        // Asking to edit the fixed port first clears the message (null) and then shows its reason;
        // a little later the resetter clears it again, the third entry.
        assertFalse(modifier.canModify(table.getItem(1).getData(), "value"));
        assertEquals(Arrays.asList(null, "Port is fixed"), messages);
        waitUntil(() -> messages.size() == 3);
        assertNull(messages.get(2));
        // Setting null is accepted and read back as null.
        properties.setProperty("port", null);
        assertNull(properties.getProperty("port"));
        // The message resetter thread is read by reflection so the test can show that disposing
        // the table ends it within five seconds.
        Field resetterField = PropertyTable.class.getDeclaredField("msgresetter");
        resetterField.setAccessible(true);
        Thread resetter = (Thread) resetterField.get(properties);
        properties.dispose();
        resetter.join(5000);
        assertFalse(resetter.isAlive());
    }

    @Test
    public void tableToolTipShowsTheProvidersTextAndClosesOnKeyClickOrMove() {
        // A layout gives the table real cell bounds to hover over.
        shell.setLayout(new GridLayout());
        Table table = new Table(shell, SWT.BORDER);
        new TableColumn(table, SWT.LEFT).setWidth(100);
        new TableColumn(table, SWT.LEFT).setWidth(100);
        // The provider combines the element and the column index, so the tip text proves both row
        // and column were found from the hover point.
        ToolTipTableViewer viewer = new ToolTipTableViewer(table, (element, column) -> element + "@" + column);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(new String[] { "row0", "row1" });
        shell.layout();
        // Bounds of row 1, column 1; the hover point is 5 pixels in and 2 down, inside that cell.
        Rectangle cell = table.getItem(1).getBounds(1);
        Event hover = new Event();
        hover.x = cell.x + 5;
        hover.y = cell.y + 2;
        table.notifyListeners(SWT.MouseHover, hover);
        Shell tip = tip();
        assertEquals("row1@1", ((Label) tip.getChildren()[0]).getText());
        // A key press closes the tip, leaving that same shell disposed.
        fire(table, SWT.KeyDown);
        assertTrue(tip.isDisposed());
        table.notifyListeners(SWT.MouseHover, hover);
        fire(table, SWT.MouseDown);
        assertNull(tip());
        table.notifyListeners(SWT.MouseHover, hover);
        // A point 40 pixels below row 1 is outside the cell, and moving there must close the tip.
        Event away = new Event();
        away.x = cell.x;
        away.y = cell.y + 40;
        table.notifyListeners(SWT.MouseMove, away);
        assertNull(tip());

        table.notifyListeners(SWT.MouseHover, hover);
        // Clicking the tip's label closes it and selects the row it belongs to, index 1.
        fire(tip().getChildren()[0], SWT.MouseDown);
        assertNull(tip());
        assertEquals(1, table.getSelectionIndex());
    }

    /**
     * Finds the open tooltip shell by the name the viewer stores in its data, or returns null when
     * none is open.
     */
    private Shell tip() {
        for (Shell s : shell.getDisplay().getShells()) {
            if (!s.isDisposed() && ToolTipTableViewer.WIDGET_NAME_TOOLTIPSHELL.equals(s.getData("name"))) return s;
        }
        return null;
    }

    @Test
    public void comboCellEditorInATableViewerAppliesThePickedItem() {
        // Items are Integers, so the combo shows their string forms while the editor hands the
        // objects back.
        final Object[] items = { Integer.valueOf(10), Integer.valueOf(20) };
        TableViewer viewer = new TableViewer(shell);
        new TableColumn(viewer.getTable(), SWT.LEFT).setWidth(100);
        CComboCellEditor editor = new CComboCellEditor(viewer.getTable(), items);
        final List<Object> applied = new ArrayList<Object>();
        viewer.setColumnProperties(new String[] { "value" });
        viewer.setCellEditors(new CellEditor[] { editor });
        viewer.setCellModifier(new ICellModifier() {
            public boolean canModify(Object element, String property) { return true; }
            // The first edit starts from items[1] (20); once a value is applied the modifier
            // returns a string not among the items.
            public Object getValue(Object element, String property) { return applied.isEmpty() ? items[1] : "other"; }
            public void modify(Object element, String property, Object value) { applied.add(value); }
        });
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(new String[] { "row" });
        viewer.editElement("row", 0);
        assertTrue(viewer.isCellEditorActive());
        assertTrue(applied.isEmpty());
        org.eclipse.swt.custom.CCombo combo = (org.eclipse.swt.custom.CCombo) editor.getControl();
        assertEquals(Arrays.asList("10", "20"), Arrays.asList(combo.getItems()));
        // Opening the editor selects the index of the current value 20, which is 1.
        assertEquals(1, combo.getSelectionIndex());
        combo.select(0);
        // Picking an item applies it at once and closes the editor, with no Enter or focus change
        // needed.
        fire(combo, SWT.Selection);
        assertEquals(Arrays.asList(items[0]), applied);
        assertFalse(viewer.isCellEditorActive());
        viewer.editElement("row", 0);
        // A value not among the items is shown as text and returned unchanged by getValue.
        assertEquals("other", combo.getText());
        assertEquals("other", editor.getValue());
        // Once the editor is editable, typed text becomes its value.
        editor.setEditable(true);
        combo.setText("typed");
        assertEquals("typed", editor.getValue());
    }

    @Test
    public void hyperlinkIsUnderlinedAndColouredByEnablement() {
        // A new link starts underlined and dark blue; disabling it must turn it dark grey.
        EnhancedHyperlink link = new EnhancedHyperlink(shell, SWT.NONE);
        assertTrue(link.isUnderlined());
        assertEquals(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE), link.getForeground());
        link.setEnabled(false);
        assertEquals(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY), link.getForeground());
    }
}
