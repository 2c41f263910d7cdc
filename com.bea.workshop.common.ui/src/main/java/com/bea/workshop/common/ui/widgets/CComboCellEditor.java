package com.bea.workshop.common.ui.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A CellEditor for use in tables that provides a pulldown list of selectable
 * values. The values are specified as a list of objects.
 * 
 * To use in a table viewer, use the following code, assuming you're making a
 * combo box with three values A, B and C.
 * 
 * CellEditor[] editors = new CellEditor[1]; Object[] comboElements = new
 * Object[3]; comboElements[0]=A; comboElements[1]=B; comboElements[2]=C;
 * editors[0]=new CComboCellEditor(viewer.getTable(),comboElements);
 * viewer.setCellEditors(editors);
 * 
 * @see org.eclipse.swt.custom.CCombo
 */
public class CComboCellEditor extends CellEditor {

    private CCombo _fCombo;

    private Object[] _fItems;

    public CComboCellEditor(Composite parent, Object[] items) {
        super(parent);
        // This runs after super(parent), which has already called createControl and set _fCombo.
        // An initializer on _fCombo would reset it to null after that call.
        _fItems = items;

        // Create a list of Strings to populate the combo
        String[] itemNames = new String[_fItems.length];
        for (int i = 0; i < items.length; i++) {
            // Labels come from toString(). Position i in the combo maps to _fItems[i], so the
            // array order must not change.
            itemNames[i] = _fItems[i].toString();
        }
        _fCombo.setItems(itemNames);
    }

    @Override
    protected Control createControl(Composite parent) {
        _fCombo = new CCombo(parent, SWT.NONE);
        // Read-only by default, so the selection index always matches an entry of _fItems.
        _fCombo.setEditable(false);

        // Add a listener to update the model's value when the combo is changed
        _fCombo.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                int index = _fCombo.getSelectionIndex();
                // The selected object itself becomes the editor value, not its label.
                setValue(_fItems[index]);
                fireApplyEditorValue();
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        return _fCombo;
    }

    /**
     * Sets whether the CCombo field allows text to be directly edited. If false,
     * the user is limited to selecting from the pulldown list.
     * 
     * @param editable
     */
    public void setEditable(boolean editable) {
        _fCombo.setEditable(editable);
    }

    @Override
    protected Object doGetValue() {
        int index = _fCombo.getSelectionIndex();
        // With no item selected, as after typing in an editable combo, the shown text is the value.
        return index >= 0 ? _fItems[index] : _fCombo.getText();
    }

    @Override
    protected void doSetFocus() {
        _fCombo.setFocus();
    }

    @Override
    protected void doSetValue(Object value) {
        // Shows a value that is not among the items as text, and clears an earlier selection.
        _fCombo.setText(value != null ? value.toString() : "");
        for (int i = 0; i < _fItems.length; i++) {
            // Matching uses equals(), so the value only needs to equal an item and does not have
            // to be the same instance.
            if (_fItems[i].equals(value)) {
                _fCombo.select(i);
            }
        }
    }
}
