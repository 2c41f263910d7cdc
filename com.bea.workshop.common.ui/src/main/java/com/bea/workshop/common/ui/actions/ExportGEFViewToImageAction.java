/*
 * Exports the printable layers of a GEF graphical viewer to a BMP or JPEG file chosen in a modal
 * dialog. run opens the inner SaveAsImageDialog, which builds the location, file-name and
 * image-type controls and re-validates on every edit. On OK, the dialog assembles the full path
 * and asks before overwriting an existing file. The path goes to exportToFile, which paints the
 * layers into an SWT image sized to the main figure and saves it in the format matching the
 * suffix. The last accepted folder is held in a static field shared by all instances, so the next
 * dialog starts there if it still exists.
 */
package com.bea.workshop.common.ui.actions;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.dialogs.StatusDialog;
import com.bea.workshop.common.ui.internal.CommonUiPlugin;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The action's label and icon are set once at construction; separate runs share nothing except the
 * remembered folder.
 */
public class ExportGEFViewToImageAction extends Action {

    /**
     * Looks up by key the localized strings for the action text, dialog title, labels and
     * messages.
     */
    private static final ResourceLoader     _resourceLoader                   = new ResourceLoader(ExportGEFViewToImageAction.class);
    
    /**
     * Static, so the folder carries over between instances and dialogs; it is null until the first
     * accepted export and is used only while it still exists on disk.
     */
    private static String _lastSelectedFolderLocation = null;

    private static final String BMP_EXTENSION = ".bmp";
    private static final String JPG_EXTENSION = ".jpg";
    
    /**
     * The order sets the combo entries, and index 0, .bmp, is the default selection.
     */
    private static final String[] IMAGE_TYPES = new String[] {BMP_EXTENSION, JPG_EXTENSION };
    
    /**
     * The viewer supplies the layer manager that is painted, the main figure supplies only the
     * image size, the project location is the fallback folder, and the default name pre-fills the
     * file-name field.
     */
    private final GraphicalViewer _viewer;
    private final IFigure _mainFigure;
    private final IProject _project;
    private final String _defaultFileName;
    
    /**
     * Rejects a null viewer, project or figure because run, exportToFile and the dialog
     * dereference them without further checks; defaultFileName is not checked here.
     */
    public ExportGEFViewToImageAction(GraphicalViewer viewer, IFigure mainFigure, IProject project, String defaultFileName) {
        if (viewer == null) {
            throw new IllegalArgumentException("viewer cannot be null");
        }
        if (project == null) {
            throw new IllegalArgumentException("project cannot be null");
        }
        if (mainFigure == null) {
            throw new IllegalArgumentException("mainFigure cannot be null");
        }
        this._viewer = viewer;
        this._project = project;
        this._mainFigure = mainFigure;
        this._defaultFileName = defaultFileName;
        setText(_resourceLoader.resource("text"));
        setImageDescriptor(CommonUiPlugin.getImageDescriptor("icons/save-image-16.png")); //$NON-NLS-1$
    }
    
    /**
     * Blocks until the dialog closes; on cancel nothing is exported and the remembered folder is
     * left as it was.
     */
    public void run() {
        
        SaveAsImageDialog dlg = new SaveAsImageDialog();
        dlg.create();
        if (Window.OK == dlg.open()) {
            // remember the chosen folder for the next export
            _lastSelectedFolderLocation = dlg._folderLocation;
            // The path already ends with an extension from the combo, so exportToFile can pick the
            // encoder from its suffix.
            exportToFile(dlg.getFullyQualifiedFileName());
        }     
        
    }

    /**
     * The image takes the main figure's current size, so bounds of 800x600 give an 800x600 image;
     * painted content outside that area does not appear in the file.
     */
    private void exportToFile(String fileName) {
        Rectangle bounds = _mainFigure.getBounds();
        int width  = bounds.width;
        int height = bounds.height;
        
        // Image, GC and SWTGraphics hold native resources, so they are released in the finally
        // block whether or not the save succeeds.
        Display display = Display.getDefault();
        Image image = new Image(display, width, height);
        GC graphicContext = new GC(image);
        SWTGraphics graphics = new SWTGraphics(graphicContext);
        
        // The layer manager is registered in the edit-part registry under LayerManager.ID;
        // PRINTABLE_LAYERS holds the diagram content and leaves out GEF's handle and feedback
        // layers.
        LayerManager lm =
            (LayerManager)_viewer.getEditPartRegistry().get(LayerManager.ID);
        IFigure f = lm.getLayer(LayerConstants.PRINTABLE_LAYERS);
        f.paint(graphics);
        
        // The ImageLoader writes a single frame taken from the painted image, with a logical
        // screen the same size as the image.
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.data = new ImageData[] { image.getImageData() };
        imageLoader.logicalScreenWidth = width;
        imageLoader.logicalScreenHeight = height;
       
        try {
            // The suffix chooses the encoder; for example, a name ending in .jpg is saved as JPEG.
            if (fileName.endsWith(JPG_EXTENSION)) {
                imageLoader.save(fileName, SWT.IMAGE_JPEG);
            } else if (fileName.endsWith(BMP_EXTENSION)) {
                imageLoader.save(fileName, SWT.IMAGE_BMP);
            } else {
                assert(false) : "Unexpected image format for file: " + fileName;
            }
        } catch (Exception x) {
            // Any failure while saving is logged under the common UI plug-in id and reported in an
            // error dialog, so it does not propagate out of run.
            LoggingService.logException("com.bea.workshop.common.ui", x);
            DialogService.showErrorDialog(_resourceLoader.resource("export-failure-msg"), x);
        } finally {
            // Runs after both success and failure, so the native handles are released on every
            // path.
            if (image != null) {
                image.dispose();
            }
            if (graphicContext != null) {
                graphicContext.dispose();
            }
            if (graphics != null) {
                graphics.dispose();
            }
        }
        
    }
    
    /**
     * A non-static inner class, so it can read the enclosing action's project and default name;
     * okPressed fills _folderLocation and _fileName, and run reads them only after the dialog
     * returns OK.
     */
    private class SaveAsImageDialog extends StatusDialog {
        
        private Button _browseButton;
        
        private Text _fileNameText, _locationText;
        
        private Combo _imageTypeCombo;
        
        /**
         * Until this is true, an empty file name shows a blank info status instead of an error; it
         * starts true when a non-empty default name is supplied.
         */
        private boolean _hasFilenameBeenModified;
        
        private String _fileName = null;

        private String _folderLocation = null;

        private SaveAsImageDialog() {
            super(_resourceLoader.resource("shell-title"));
            this._hasFilenameBeenModified = !StringUtil.isEmpty(_defaultFileName);
        }
        
        /**
         * Builds a three-column grid: the location label, text field and Browse button form the
         * first row, then come the file-name and type rows, whose inputs span the last two
         * columns.
         */
        protected Control createDialogArea(Composite parent) {
            Composite parentComposite = new Composite(parent, SWT.NONE);
            
            GridLayout layout = new GridLayout(3, false);
            layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
            layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
            parentComposite.setLayout(layout);
            parentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            applyDialogFont(parentComposite);
            
            Label label = new Label(parentComposite, SWT.NONE);
            label.setText(_resourceLoader.resource("location-label-text")); //$NON-NLS-1$
            
            _locationText = new Text(parentComposite, SWT.BORDER);
            // Tags the widget with a name under WIDGET_NAME_KEY; the tag values are the public
            // constants at the end of the class.
            _locationText.setData(WIDGET_NAME_KEY, WIDGET_NAME_LOCATION_TEXT);
            // Uses the remembered folder only if it still exists; otherwise it falls back to the
            // project's file-system location.
            boolean lastLocationExists = false;
            if (_lastSelectedFolderLocation != null) {
                File f = new File(_lastSelectedFolderLocation);
                lastLocationExists = f.exists();
            }
            _locationText.setText((_lastSelectedFolderLocation != null)
                && lastLocationExists
                ? _lastSelectedFolderLocation
                : ExportGEFViewToImageAction.this._project.getLocation().toOSString());
            // Each edit re-runs validate, so the status area follows the current input.
            _locationText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    validate();
                }
            });
            
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.widthHint = 260;
            _locationText.setLayoutData(gd);

            _browseButton = new Button(parentComposite, SWT.PUSH);
            _browseButton.setText(_resourceLoader.resource("browse-button-text")); //$NON-NLS-1$
            _browseButton.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    // Opens the folder chooser at the current text; a cancelled chooser returns
                    // null and leaves the field unchanged.
                    DirectoryDialog dd = new DirectoryDialog(getShell());
                    dd.setFilterPath(_locationText.getText());
                    String dir = dd.open();
                    if (dir != null) {
                        _locationText.setText(dir);
                    }
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });
            
            label = new Label(parentComposite, SWT.NONE);
            label.setText(_resourceLoader.resource("file-name-label-text")); //$NON-NLS-1$
            
            _fileNameText = new Text(parentComposite, SWT.BORDER);
            _fileNameText.setData(WIDGET_NAME_KEY, WIDGET_NAME_FILENAME_TEXT);
            // Set before the modify listener is attached, so filling in the default does not count
            // as a user edit. A null default name leaves the field empty.
            _fileNameText.setText(_defaultFileName != null ? _defaultFileName : "");
            _fileNameText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Any edit, including clearing the field, marks the name as modified, so an
                    // empty name is an error from then on.
                    _hasFilenameBeenModified = true;
                    validate();
                }
            });
            
            gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 2;
            _fileNameText.setLayoutData(gd);

            label = new Label(parentComposite, SWT.NONE);
            label.setText(_resourceLoader.resource("image-type-label-text")); //$NON-NLS-1$

            // Read-only, so the chosen type is always one of IMAGE_TYPES.
            _imageTypeCombo = new Combo(parentComposite, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
            _imageTypeCombo.setData(WIDGET_NAME_KEY, WIDGET_NAME_IMAGETYPE_COMBO);
            gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 2;
            _imageTypeCombo.setLayoutData(gd);
            for (String s : IMAGE_TYPES) {
                _imageTypeCombo.add(s);
            }
            _imageTypeCombo.select(0);
            _imageTypeCombo.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    validate();
                }
            });
            
            return parentComposite;
        }
        
        /**
         * Checks run in order: a non-blank location, that the location exists, a file name, then
         * forbidden characters. The first failure sets the status and skips the later checks, and
         * a null status means every check passed.
         */
        protected void validate() {
            String location = _locationText.getText();
            if ((location == null) || StringUtil.isEmpty(location.trim())) {
               setStatus(makeErrorStatus(_resourceLoader.resource("location-required-msg"))); //$NON-NLS-1$
               
            } else {
                File f = new File(location);
                if (!f.exists()) {
                    setStatus(makeErrorStatus(_resourceLoader.resource("invalid-location-msg"))); //$NON-NLS-1$
                    
                } else {
                    String filename = _fileNameText.getText();
                    if ((filename == null) || StringUtil.isEmpty(filename.trim())) {
                        IStatus status;
                        if (_hasFilenameBeenModified) {
                            status = makeErrorStatus(_resourceLoader.resource("file-name-required-msg")); //$NON-NLS-1$
                            
                        } else {
                            // An empty name the user has not touched gets an info status with no
                            // text, so the dialog can open without an error message.
                            status = makeInfoStatus(""); //$NON-NLS-1$
                        }
                        
                        setStatus(status);
                        
                    } else {
                        if (hasInvalidChars(filename)) {
                            setStatus(makeErrorStatus(_resourceLoader.resource("invalid-file-name-msg"))); //$NON-NLS-1$
                        } else {
                            setStatus(null);
                        }
                    }
                }
            }
        }
        
        /**
         * Builds the path as folder, separator, name and extension; for example, folder C:\tmp,
         * name diagram and type .jpg give C:\tmp\diagram.jpg, and a name already ending in the
         * chosen type is not extended again.
         */
        protected void okPressed() {
            this._folderLocation = _locationText.getText();
            StringBuffer sb = new StringBuffer(_folderLocation);
            // A separator is added only when the folder text does not already end with either
            // slash form.
            if (!_folderLocation.endsWith("/") && !_folderLocation.endsWith("\\")) {
                sb.append(File.separator);
            }
            String fn =  _fileNameText.getText();
            sb.append(fn);
            String ext = _imageTypeCombo.getText();
            if (!fn.endsWith(ext)) {
                sb.append(ext);
            }
            
            this._fileName = sb.toString();
            // If the user declines to overwrite, focus returns to the file-name field and the
            // dialog stays open until OK is pressed again.
            if (new File(_fileName).exists()) {
                if (!DialogService.showConfirmDialog(_resourceLoader.resource("image-file-exists-title"), _resourceLoader.resource("image-file-exists-msg"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    _fileNameText.setFocus();
                    return;
                }
            }
            // Only this call closes the dialog with OK, which lets run read the folder and path.
            super.okPressed();
        }
        
        public String getFullyQualifiedFileName() {
            return this._fileName;
        }
        
    }
    
    /**
     * Returns true as soon as the string contains any listed character; for example, "a#b" is
     * rejected while "a-b" passes, and dots, slashes and spaces are not in the list.
     */
    public static final boolean hasInvalidChars(String path) {
        final char[] invChars = new char[] {'!', '@', '#', '$', '%', '^', '&', '*',
        '(', ')', '+', '=', '<', '>', '?', '~', ';' };

        for (int i = 0; i < invChars.length; i++) {
            if (path.indexOf(invChars[i]) != -1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Key under which setData attaches the name tags shown by the public constants below.
     */
    private static final String WIDGET_NAME_KEY = "name"; //$NON-NLS-1$
    
    public static final String WIDGET_NAME_LOCATION_TEXT =  "LocationText"; //$NON-NLS-1$
    
    public static final String WIDGET_NAME_FILENAME_TEXT =  "FileNameText"; //$NON-NLS-1$
    
    public static final String WIDGET_NAME_IMAGETYPE_COMBO =  "ImageTypeCombo"; //$NON-NLS-1$
    
}
