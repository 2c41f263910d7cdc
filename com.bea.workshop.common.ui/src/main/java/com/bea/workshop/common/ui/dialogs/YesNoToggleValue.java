/*
 * Maps a yes or no choice between a stored preference key, a localized combo label, a dialog
 * button id and a combo position, the same way YesNoPromptToggleValue does. Every parse method
 * returns NO for any input that does not match YES.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Implements the semantics of a two-valued toggle value.
 */
public enum YesNoToggleValue implements IToggleValue
{

    /**
     * Combo indexes start at 0 and have no gaps, because the field editor adds each label at its
     * own combo index in declaration order.
     */
    YES("always", "fieldValue.yes", IDialogConstants.YES_ID, 0), NO("never", "fieldValue.no", IDialogConstants.NO_ID, 1);

    YesNoToggleValue(String key, String displayString, int index, int comboIndex)
    {
        _comboIndex = comboIndex;
        ResourceLoader resourceLoader = new ResourceLoader(YesNoToggleValue.class);
        _displayString = resourceLoader.resource(displayString);
        _index = index;
        _key = key;
    }

    public YesNoToggleValue[] allValues()
    {
        return values();
    }

    public String getTypeID()
    {
        return "_yesno_";
    }
    
    public YesNoToggleValue parse(String key)
    {
        if (key.equals(YES._key))
            return YES;
        return NO;
    }

    public YesNoToggleValue parseComboIndex(int index)
    {
        if (index == YES._comboIndex)
            return YES;
        return NO;
    }

    /**
     * Any dialog return code other than YES_ID, a cancel for example, maps to NO.
     */
    public YesNoToggleValue parseValueIndex(int index)
    {
        if (index == YES._index)
            return YES;
        return NO;
    }

    public int toComboIndex()
    {
        return _comboIndex;
    }

    public String toDisplayString()
    {
        return _displayString;
    }

    public String toString()
    {
        return _key;
    }

    // =====================================================================
    // Attributes
    // =====================================================================

    private final int _comboIndex;

    private final String _displayString;

    private final int _index;

    private final String _key;

}
