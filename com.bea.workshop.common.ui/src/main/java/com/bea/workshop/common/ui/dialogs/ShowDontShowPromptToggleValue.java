/*
 * Three-way preference for a suppressible prompt. Each constant carries the key stored in the
 * preference store (also its toString), a localized display string, the dialog return code it
 * stands for, and its position in a combo box. The parse methods map each of these back to a
 * constant, and anything unmatched becomes PROMPT.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.jface.dialogs.IDialogConstants;

public enum ShowDontShowPromptToggleValue implements IToggleValue
{
    SHOW( "always", "fieldValue.alwaysShow",  //$NON-NLS-2$
          IDialogConstants.YES_ID, 0 ), 
    DONTSHOW( "never", "fieldValue.neverShow",  //$NON-NLS-2$
              IDialogConstants.NO_ID, 1 ),
    /**
     * PROMPT's code of -1 matches no dialog button, so PROMPT is reached only through the
     * fallbacks.
     */
    PROMPT( "prompt", "fieldValue.prompt", -1, 2 );  //$NON-NLS-2$
    
    private final int    _comboIndex;
    private final String _displayString;
    private final int    _index;
    private final String _key;
    
    private ShowDontShowPromptToggleValue( String key, String displayString,
        int index, int comboIndex )
    {
        _comboIndex = comboIndex;
        ResourceLoader resourceLoader = new ResourceLoader( ShowDontShowPromptToggleValue.class );
        _displayString = resourceLoader.resource( displayString );
        _index = index;
        _key = key;
    }
    
    
    public ShowDontShowPromptToggleValue[] allValues()
    {
        return values();
    }
    
    
    public String getTypeID()
    {
        return "_yesnoprompt_"; //$NON-NLS-1$
    }
    
    
    public ShowDontShowPromptToggleValue parse( String key )
    {
        // A stored empty or unknown string reads as PROMPT, so the suppressible dialogs in
        // DialogService show again when PROMPT is the default; a null key throws
        // NullPointerException.
        if ( key.equals( SHOW._key ) )
        {
            return SHOW;
        }

        if ( key.equals( DONTSHOW._key ) )
        {
            return DONTSHOW;
        }
        
        return PROMPT;
    }
    
    
    public ShowDontShowPromptToggleValue parseComboIndex( int comboIndex )
    {
        if ( comboIndex == SHOW._comboIndex )
        {
            return SHOW;
        }
        
        if ( comboIndex == DONTSHOW._comboIndex )
        {
            return DONTSHOW;
        }
        
        return PROMPT;
    }
    
    
    public ShowDontShowPromptToggleValue parseValueIndex( int valueIndex )
    {
        if ( valueIndex == SHOW._index )
        {
            return SHOW;
        }

        if ( valueIndex == DONTSHOW._index )
        {
            return DONTSHOW;
        }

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
    
    
    @Override
    public String toString()
    {
        return _key;
    }
}
