package com.bea.workshop.common.ui.dialogs;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Implements field editing for any value that toggles among some set of valid
 * values, shown to the user as a read-only combo box.
 */
public class ToggleValueFieldEditor extends FieldEditor
{

    /**
     * Construct a combo-box field editor.
     * 
     * @param preferenceName the name of the preference
     * @param preferenceDefault the default value, which also supplies the possible toggle values
     * @param labelText the name to show to the user
     * @param parent the parent composite
     */
    public ToggleValueFieldEditor(String preferenceName, IToggleValue preferenceDefault, String labelText,
            Composite parent)
    {
        // Set attributes, then build controls
        init(preferenceName, labelText);
        // Both fields must be set before createControl, because createControl reaches
        // doFillIntoGrid and getSelectorControl, which read them.
        _preferenceDefault = preferenceDefault;
        _widgetNamePrefix = preferenceDefault.getTypeID();
        createControl(parent);
    }

    /**
     * The label and the combo each take one column, which matches getNumberOfControls() == 2.
     */
    @Override
    protected void adjustForNumColumns(int numColumns)
    {
        // Do _not_ span this control
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns)
    {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(getLabelText());
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        label.setLayoutData(gd);

        Combo selector = getSelectorControl(parent);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        selector.setLayoutData(gd);
    }

    @Override
    protected void doLoad()
    {
        if (_selector != null)
        {
            String toggleValue = getPreferenceStore().getString(getPreferenceName());
            // A missing or empty stored value falls back to the default's key. parse then maps any
            // unknown key to that type's fallback value.
            if (toggleValue == null || toggleValue.length() == 0)
                toggleValue = _preferenceDefault.toString();
            IToggleValue value = _preferenceDefault.parse(toggleValue);
            _selector.select(value.toComboIndex());
        }
    }

    @Override
    protected void doLoadDefault()
    {
        if (_selector != null)
            _selector.select(_preferenceDefault.toComboIndex());
        setPresentsDefaultValue(false);
    }

    @Override
    protected void doStore()
    {
        // If nothing is selected this is -1, which parseComboIndex maps to the fallback value.
        // _selector must already exist here.
        int selected = _selector.getSelectionIndex();
        IToggleValue newValue = _preferenceDefault.parseComboIndex(selected);
        getPreferenceStore().setValue(getPreferenceName(), newValue.toString());
    }

    public final int getNumberOfControls()
    {
        return 2;
    }

    public Combo getSelectorControl(Composite parent)
    {
        if (_selector == null)
        {
            // Create the control
            _selector = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
            // Tags the widget with the type id plus the preference name, for example "_yesno_" +
            // name.
            _selector.setData(DATA_NAME, _widgetNamePrefix + getPreferenceName());
            IToggleValue[] values = _preferenceDefault.allValues();
            for (IToggleValue nextValue : values)
                _selector.add(nextValue.toDisplayString(), nextValue.toComboIndex());
        }
        else
            checkParent(_selector, parent);
        return _selector;
    }

    private Combo _selector;

    private final IToggleValue _preferenceDefault;

    private final String _widgetNamePrefix;

    // =================================================================
    // Constants
    // =================================================================

    private static final String DATA_NAME = "name";

}
