/*
 * Text field composite whose contents can be tied both ways to a model property, with null shown
 * as empty text. The static bind works on any Text: it fills the box from the model and updates
 * the box on model changes, until the box is disposed. Unless the box is read-only, it also writes
 * each edit back to the model as a String.
 */
package com.bea.workshop.common.ui.widgets;

import com.bea.workshop.common.ui.util.SwtUtil;
import com.bea.workshop.common.util.IModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A convenience view that handles binding the text within a text field to a model
 * and provides a simple API.
 */
public final class ModelBindingText extends AbstractComposite implements IModelBindingWidget {

    private final Text textBox;

    public ModelBindingText(Composite parent, int style) {
        // The composite always gets SWT.NONE, and the caller's style goes to the inner text box,
        // for example SWT.BORDER or SWT.READ_ONLY.
        super(parent, SWT.NONE);
    
        setLayout(SwtUtil.glayout(1, 0, 0));

        this.textBox = new Text(this, style);
        this.textBox.setLayoutData(SwtUtil.gdhfill());
    }

    /**
     * Use with caution!
     */
    public Text getTextWidget() {
        return textBox;
    }

    public String getText() {
        return textBox.getText();
    }

    public void setText(String text) {
        textBox.setText(text);
    }

    @Override
    public void setForeground(Color color) {
        textBox.setForeground(color);
    }

    public void bind(IModel model, String property) {
        bind(textBox, model, property);
    }
    
    public static void bind(final Text textBox, final IModel model, final String property) {
        final IModel.IListener modelListener = new IModel.IListener() {
            public void propertyChanged(String prop, Object oldValue, Object newValue) {
                if (prop.equals(property)) {
                    String val = ModelBindingText.toString(newValue);
                    
                    // Setting text fires modify listeners. Skipping equal text keeps a model
                    // change from being written straight back to the model as the same value.
                    if (!textBox.getText().equals(val)) {
                        textBox.setText(val);
                    }
                }
            }
        };
        model.addListener(modelListener, new String[0]);
        
        textBox.setText(toString(model.getProperty(property)));
        
        // A read-only box never writes to the model; it only shows model changes.
        if ((textBox.getStyle() & SWT.READ_ONLY) == 0) {
            textBox.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    model.setProperty(property, textBox.getText());
                }
            });
        }
        textBox.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                model.removeListener(modelListener);
            }
        });
    }

    public void addModifyListener(ModifyListener listener) {
        textBox.addModifyListener(listener);
    }

    public void removeModifyListener(ModifyListener listener) {
        textBox.removeModifyListener(listener);
    }

    /**
     * Maps null to "" so that an unset property shows an empty box rather than "null".
     */
    private static final String toString(Object object) {
        return object == null ? "" : object.toString(); //$NON-NLS-1$
    }
}
