/*
 * Collects a new project's name, an optional custom location and a choice between one folder or
 * separate source and output folders, and exposes them as workspace handles and paths for the
 * wizard that uses the page. createControl builds three widget groups. The text fields are read on
 * demand by the getters, while the two flags are kept in fields updated by the checkbox and radio
 * listeners. Every edit, checkbox toggle, radio choice and browse result ends in changedPage,
 * which hands off to the base page's status update. validatePage reports the first problem it
 * finds by throwing a ValidationException, and the getters dereference the text fields, so they
 * work only after createControl has run.
 */
package com.bea.workshop.common.ui.wizards;

import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A standard Eclipse Project Wizard Page.
 */
public class ProjectWizardPage extends EnhancedWizardPage {

    /**
     * Key under which the name field and the two radio buttons are tagged with setData; the public
     * WIDGET_ constants are the values stored under it.
     */
    private static final String _WIDGET_NAME = "name";

    /**
     * Prefix for those tag values, so WIDGET_PROJECT_NAME becomes
     * com.bea.workshop.common.ui.wizards.ProjectWizardPage.projectName.
     */
    private static final String _WIDGET = ProjectWizardPage.class.getName() + ".";

    public static final String WIDGET_PROJECT_NAME = _WIDGET + "projectName";

    public static final String WIDGET_USE_SINGLE_FOLDER = _WIDGET + "useSingleFolder";

    public static final String WIDGET_USE_SEPARATE_FOLDERS = _WIDGET + "useSeparateFolders";

    private static final ResourceLoader _resourceLoader = new ResourceLoader(ProjectWizardPage.class);

    private Text _projectNameField;

    /**
     * True means the workspace's default location, in which case getProjectLocation returns null
     * and validatePage skips the location check; toggled by the checkbox.
     */
    private boolean _useDefaultLocation = true;

    /**
     * Seeded in the constructor from JDT's preference for separate source and output folders in
     * new projects, then changed by the layout radio buttons; when false both folder getters
     * return null.
     */
    private boolean _useSeparateFolders;

    private Text _projectLocationField;

    public ProjectWizardPage(String pageName) {
        super(pageName);
        // Starts incomplete, since the name field begins empty and an empty name fails the
        // workspace name check.
        setPageComplete(false);
        IPreferenceStore store = PreferenceConstants.getPreferenceStore();
        _useSeparateFolders = store.getBoolean(PreferenceConstants.SRCBIN_FOLDERS_IN_NEWPROJ);

    }

    /**
     * Leading and trailing blanks are dropped, so "  demo " names the project demo.
     */
    private String getProjectName() {
        return _projectNameField.getText().trim();
    }

    /**
     * Returns a handle from the workspace root whether or not the project exists; validatePage
     * calls exists() on it to reject names already taken.
     */
    public IProject getProject() {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
    }

    private String getProjectLocationString() {
        return _projectLocationField.getText().trim();
    }

    /**
     * Null signals the default location; otherwise the trimmed field text is wrapped in a Path
     * with no check here, leaving validation to validatePage.
     */
    public IPath getProjectLocation() {
        if (_useDefaultLocation)
            return null;
        return new Path(getProjectLocationString());
    }

    /**
     * Resolved under the project handle using JDT's preferred source folder name, read fresh on
     * each call; null when the single-folder layout is chosen.
     */
    public IFolder getSourceFolder() {
        if (!_useSeparateFolders)
            return null;
        IPreferenceStore store = PreferenceConstants.getPreferenceStore();
        return getProject().getFolder(store.getString(PreferenceConstants.SRCBIN_SRCNAME));
    }

    /**
     * Same as the source folder, but using JDT's preferred output folder name.
     */
    public IFolder getOutputFolder() {
        if (!_useSeparateFolders)
            return null;
        IPreferenceStore store = PreferenceConstants.getPreferenceStore();
        return getProject().getFolder(store.getString(PreferenceConstants.SRCBIN_BINNAME));
    }

    /**
     * Builds the name, location and layout groups in that order inside one filling composite, then
     * registers that composite as the page control.
     */
    public void createControl(Composite parent) {

        Composite group = new Composite(parent, SWT.NULL);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(GridData.FILL_BOTH));

        createNameGroup(group);
        createLocationGroup(group);
        createLayoutGroup(group);

        setControl(group);
    }

    /*
     * (non-Javadoc) Method declared on IDialogPage.
     */
    @Override
    public void setVisible(boolean visible) {
        // Moves keyboard focus to the name field each time the page is shown, after the base class
        // has made it visible.
        super.setVisible(visible);
        if (visible)
            _projectNameField.setFocus();
    }

    private void createNameGroup(Composite parent) {
        // new project group
        Composite group = new Composite(parent, SWT.NONE);

        // Two columns put the label and the stretching text field on one row.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // new project label
        Label projectNameLabel = new Label(group, SWT.NONE);
        projectNameLabel.setText(_resourceLoader.resource("projectName"));

        // new project name entry field
        _projectNameField = new Text(group, SWT.BORDER);
        _projectNameField.setData(_WIDGET_NAME, WIDGET_PROJECT_NAME);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        _projectNameField.setLayoutData(data);

        _projectNameField.setText("");
        // Each keystroke reruns the page status update, so errors appear while the name is typed.
        _projectNameField.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                changedPage();
            }
        });
    }

    private void createLocationGroup(Composite parent) {
        // project location group
        Group group = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Three columns hold the label, text field and browse button on one row, and the checkbox
        // above spans all three.
        layout.numColumns = 3;
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(_resourceLoader.resource("projectLocation"));

        // default location check box
        final Button useDefaultLocationButton = new Button(group, SWT.CHECK | SWT.RIGHT);
        useDefaultLocationButton.setText(_resourceLoader.resource("useDefaultLocation"));
        useDefaultLocationButton.setSelection(_useDefaultLocation);
        {
            GridData gd = new GridData();
            gd.horizontalSpan = 3;
            useDefaultLocationButton.setLayoutData(gd);
        }

        // project location entry field
        final Label projectLocationLabel = new Label(group, SWT.NONE);
        projectLocationLabel.setText(_resourceLoader.resource("projectDirectory"));
        // The label, field and button start disabled while the default location is in use and then
        // follow the checkbox.
        projectLocationLabel.setEnabled(!_useDefaultLocation);
        _projectLocationField = new Text(group, SWT.SINGLE | SWT.BORDER);
        _projectLocationField.setText("");
        _projectLocationField.setEnabled(!_useDefaultLocation);
        {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            _projectLocationField.setLayoutData(gd);
            _projectLocationField.setEditable(true);
            _projectLocationField.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    changedPage();
                }
            });
        }

        // project location browse button
        final Button browseButton = new Button(group, SWT.PUSH);
        browseButton.setText(_resourceLoader.resource("browseDirectories"));
        browseButton.setEnabled(!_useDefaultLocation);
        browseButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                pressedBrowse();
            }
        });

        // Registered last because it needs browseButton, declared just above. It copies the
        // checkbox state into the flag, enables the three custom-location widgets only when the
        // box is cleared, and refreshes the page status.
        useDefaultLocationButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                _useDefaultLocation = useDefaultLocationButton.getSelection();
                boolean enabled = !_useDefaultLocation;
                browseButton.setEnabled(enabled);
                _projectLocationField.setEnabled(enabled);
                projectLocationLabel.setEnabled(enabled);
                changedPage();
            }
        });
    }

    private void createLayoutGroup(Composite parent) {
        // project layout group
        Group group = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(_resourceLoader.resource("projectLayout"));

        // layout radio buttons
        final Button useSingleFolderButton = new Button(group, SWT.RADIO);
        useSingleFolderButton.setData(_WIDGET_NAME, WIDGET_USE_SINGLE_FOLDER);
        useSingleFolderButton.setText(_resourceLoader.resource("useSingleFolder"));
        // The radio pair starts from the preference read in the constructor; as siblings in one
        // Group, SWT makes them mutually exclusive.
        useSingleFolderButton.setSelection(!_useSeparateFolders);
        {
            GridData gd = new GridData();
            useSingleFolderButton.setLayoutData(gd);
        }
        final Button useSeparateFoldersButton = new Button(group, SWT.RADIO);
        useSeparateFoldersButton.setData(_WIDGET_NAME, WIDGET_USE_SEPARATE_FOLDERS);
        useSeparateFoldersButton.setText(_resourceLoader.resource("useSeparateFolders"));
        useSeparateFoldersButton.setSelection(_useSeparateFolders);
        {
            GridData gd = new GridData();
            useSeparateFoldersButton.setLayoutData(gd);
        }

        // Each listener sets the flag outright rather than reading the button's selection, then
        // refreshes the page status.
        useSingleFolderButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                _useSeparateFolders = false;
                changedPage();
            }
        });

        useSeparateFoldersButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                _useSeparateFolders = true;
                changedPage();
            }
        });
    }

    /**
     * Single funnel for every change on the page, passing control to the base class's
     * setPageStatus.
     */
    private void changedPage() {
        setPageStatus();
    }

    private void pressedBrowse() {
        // display the directory dialog
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        // The dialog opens at whatever is already typed in the location field.
        dialog.setFilterPath(getProjectLocationString());
        dialog.setMessage(_resourceLoader.resource("directoryDialog.description"));
        dialog.setText(_resourceLoader.resource("directoryDialog.title"));

        String pathText = dialog.open();

        // Null means the dialog was cancelled, so the field is left unchanged.
        if (pathText == null)
            return;

        // Setting the text fires the field's modify listener, so a chosen directory is validated
        // just like typed input.
        _projectLocationField.setText(pathText);
    }

    /**
     * The checks run in order and stop at the first failure. The name must pass the workspace's
     * project-name rules, no project by that name may already exist, and any custom location must
     * be accepted for this project. Status failures go through ValidationException.forStatus, so
     * an ERROR status becomes an error message and any other non-OK severity, such as WARNING or
     * INFO, becomes a warning. The existing-project case is always an error.
     */
    @Override
    protected void validatePage() throws ValidationException {

        // project name
        String projectName = getProjectName();
        IStatus status = ResourcesPlugin.getWorkspace().validateName(projectName, IResource.PROJECT);
        if (!status.isOK())
            throw ValidationException.forStatus(status);

        // does the project already exist?
        IProject project = getProject();
        if (project.exists())
            throw new ValidationException(_resourceLoader.resource("error.projectExists"));

        // project location
        IPath location = getProjectLocation();
        // Skipped for the default location, where getProjectLocation returns null.
        if (location != null) {
            status = ResourcesPlugin.getWorkspace().validateProjectLocation(project, location);
            if (!status.isOK())
                throw ValidationException.forStatus(status);
        }

    }

}
