/*
 * Maps a yes, no or prompt choice between a stored preference key, a localized combo label, a
 * dialog button id and a combo position. ToggleValueFieldEditor fills its combo from allValues,
 * stores toString and reads the value back through parse, and each parse method falls back to
 * PROMPT.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Implements the semantics of a tri-valued toggle value.
 */
public enum YesNoPromptToggleValue implements IToggleValue
{

    /**
     * PROMPT has no dialog button, so its button id is -1; combo indexes 0 to 2 follow declaration
     * order, which is the order the field editor adds them.
     */
    YES("always", "fieldValue.yes", IDialogConstants.YES_ID, 0), NO("never", "fieldValue.no", IDialogConstants.NO_ID, 1), PROMPT("prompt", "fieldValue.prompt", -1, 2);

    YesNoPromptToggleValue(String key, String displayString, int index, int comboIndex)
    {
        _comboIndex = comboIndex;
        ResourceLoader resourceLoader = new ResourceLoader(YesNoPromptToggleValue.class);
        _displayString = resourceLoader.resource(displayString);
        _index = index;
        _key = key;
    }

    public YesNoPromptToggleValue[] allValues()
    {
        return values();
    }

    public String getTypeID()
    {
        return "_yesnoprompt_";
    }

    /**
     * A stored key such as "never" gives NO, while an empty or unknown key gives PROMPT.
     */
    public YesNoPromptToggleValue parse(String key)
    {
        if (key.equals(YES._key))
            return YES;
        if (key.equals(NO._key))
            return NO;
        return PROMPT;
    }

    /**
     * A combo index of -1, which a combo reports when nothing is selected, maps to PROMPT.
     */
    public YesNoPromptToggleValue parseComboIndex(int index)
    {
        if (index == YES._comboIndex)
            return YES;
        if (index == NO._comboIndex)
            return NO;
        return PROMPT;
    }

    public YesNoPromptToggleValue parseValueIndex(int index)
    {
        if (index == YES._index)
            return YES;
        if (index == NO._index)
            return NO;
        return PROMPT;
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
