/*
 * Text box plus browse button that exposes its contents as a File and can keep that File in sync
 * with one model property. The text is the only state: getFile parses it, setFile writes it, and
 * each subclass supplies the dialog the button opens. bind links both directions: it pushes each
 * text edit into the model, pushes each model change back into the text, and unhooks from the
 * model when the widget is disposed.
 */
package com.bea.workshop.common.ui.widgets;

import com.bea.workshop.common.util.IModel;
import com.bea.workshop.common.util.ObjectUtil;

import java.io.File;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A convenience widget that combines a file browser button and a text box,
 * and a Java-friendly File-based API for interaction with the text box.
 */
public abstract class AbstractFileBrowserTextField extends AbstractComposite implements IModelBindingWidget {
    
    protected final Text text;
    private final Button button;

    public AbstractFileBrowserTextField(Composite parent, int style) {
        super(parent, style);
        
        // Two columns with zero margins put the text and the button on one row, flush with the
        // composite's edges.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        
        this.text = new Text(this, SWT.BORDER);
        this.text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        this.button = new Button(this, SWT.NONE);
        this.button.setText(Resources.browseLabel);
        setButtonLayoutData(this.button);
        this.button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                browseButtonPressed();
            }
        });
    }
    
    public File getFile() {
        // Blank or whitespace-only text means no file. Otherwise the untrimmed text becomes the
        // path, so " a.txt" keeps its leading space.
        if (text.getText().trim().length() == 0) {
            return null;
        } else {
            return new File(text.getText());
        }
    }
    
    public void setFile(File f) {
        // Writing only when the file differs keeps setText from firing modify listeners for an
        // unchanged value. In bind, such a firing would echo the same value back into the model.
        if (!ObjectUtil.equals(f, getFile())) {
            if (f == null) {
                text.setText(""); //$NON-NLS-1$
            } else {
                text.setText(f.getPath());
            }
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	text.setEnabled(enabled);
        button.setEnabled(enabled);
    }
    
    public void addModifyListener(ModifyListener listener) {
        text.addModifyListener(listener);
    }

    public void bind(final IModel model, final String property) {
        final IModel.IListener modelListener = new IModel.IListener() {
            public void propertyChanged(String prop, Object oldValue, Object newValue) {
                setFile((File) newValue);
            }
        };
        // The listener is registered only for the bound property, so it casts newValue straight to
        // File without checking the property name.
        model.addListener(modelListener, new String[] { property });
                
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                model.setProperty(property, getFile());
            }
        });
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                model.removeListener(modelListener);
            }
        });
        
        // This runs after the modify listener is added. If the model's file differs from the text,
        // the new text is therefore also written back to the model.
        setFile((File) model.getProperty(property));
    }
    
    protected abstract void browseButtonPressed();
    
    private static final class Resources extends NLS {

        public static String browseLabel;
        
        static {
            NLS.initializeMessages(AbstractFileBrowserTextField.class.getName(),
                    Resources.class);
        }
    }
}
