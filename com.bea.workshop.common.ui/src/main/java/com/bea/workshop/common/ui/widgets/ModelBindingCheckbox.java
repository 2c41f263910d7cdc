/*
 * Checkbox composite whose checked state can be tied both ways to a Boolean model property. The
 * instance bind delegates to a static bind that works on any check button. That bind copies the
 * model value into the button, pushes each user toggle into the model and updates the button on
 * model changes, until the button is disposed.
 */
package com.bea.workshop.common.ui.widgets;

import com.bea.workshop.common.ui.util.SwtUtil;
import com.bea.workshop.common.util.IModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A convenience view that handles binding the selection state of a checkbox to a model
 * and provides a simple API.
 */
public final class ModelBindingCheckbox extends AbstractComposite implements IModelBindingWidget {

    private final Button checkbox;

    public ModelBindingCheckbox(Composite parent) {
        super(parent, SWT.NONE);
    
        setLayout(SwtUtil.glayout(1, 0, 0));

        this.checkbox = new Button(this, SWT.CHECK);
        this.checkbox.setLayoutData(SwtUtil.gdhfill());
    }

    public void setText(String text) {
        this.checkbox.setText(text);
    }

    public boolean getSelection() {
        return this.checkbox.getSelection();
    }
    
    public void setSelection(boolean selection) {
        this.checkbox.setSelection(selection);
    }

    public void addSelectionListener(SelectionListener listener) {
        this.checkbox.addSelectionListener(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        this.checkbox.removeSelectionListener(listener);
    }

    public void bind(IModel model, String property) {
        bind(checkbox, model, property);
    }
    
    public static void bind(final Button checkbox, final IModel model, final String property) {
        final IModel.IListener modelListener = new IModel.IListener() {
            public void propertyChanged(String prop, Object oldValue, Object newValue) {
                if (prop.equals(property)) {
                    checkbox.setSelection((Boolean) newValue);
                }
            }
        };
        // Registers with an empty property array and filters by name inside the listener, so only
        // changes to the bound property reach the button.
        model.addListener(modelListener, new String[0]);
        
        // In SWT, a programmatic setSelection fires no selection event. Neither this initial copy
        // nor later model updates are written back to the model.
        checkbox.setSelection((Boolean) model.getProperty(property));
        
        checkbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                model.setProperty(property, checkbox.getSelection());
            }
        });
        
        // The listener is removed when the button itself is disposed, not this composite, so the
        // static form also works for buttons outside it.
        checkbox.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                model.removeListener(modelListener);
            }
        });
    }
}
