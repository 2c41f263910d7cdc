/*
 * Two-way show or don't-show preference, built like the three-way variant but without a prompt
 * state: every unmatched key, combo index or return code falls back to SHOW. Here SHOW is stored
 * under the key 'never' and DONTSHOW under 'always'.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.jface.dialogs.IDialogConstants;

public enum ShowDontShowToggleValue implements IToggleValue
{
    SHOW( "never", "fieldValue.show", IDialogConstants.YES_ID, 0 ),  //$NON-NLS-2$
    DONTSHOW( "always", "fieldValue.doNotShow", IDialogConstants.NO_ID, 1 );  //$NON-NLS-2$
    
    private final int    _comboIndex;
    private final String _displayString;
    private final int    _index;
    private final String _key;
    
    private ShowDontShowToggleValue( String key, String displayString,
        int index, int comboIndex )
    {
        _comboIndex = comboIndex;
        ResourceLoader resourceLoader = new ResourceLoader( ShowDontShowToggleValue.class );
        _displayString = resourceLoader.resource( displayString );
        _index = index;
        _key = key;
    }
    
    
    public ShowDontShowToggleValue[] allValues()
    {
        return values();
    }
    
    
    public String getTypeID()
    {
        return "_showdontshow_"; //$NON-NLS-1$
    }
    
    
    public ShowDontShowToggleValue parse( String key )
    {
        // Only the string 'always' gives DONTSHOW; 'never', an empty or unset value, and any other
        // text give SHOW. With SHOW as the default, DialogService keeps showing the dialog until
        // 'always' is stored.
        if ( key.equals( DONTSHOW._key ) )
        {
            return DONTSHOW;
        }
        
        return SHOW;
    }
    
    
    public ShowDontShowToggleValue parseComboIndex( int comboIndex )
    {
        if ( comboIndex == DONTSHOW._comboIndex )
        {
            return DONTSHOW;
        }
        
        return SHOW;
    }
    
    
    public ShowDontShowToggleValue parseValueIndex( int valueIndex )
    {
        // NO_ID maps to DONTSHOW; YES_ID and every other code, such as the one from a closed
        // window, map to SHOW.
        if ( valueIndex == DONTSHOW._index )
        {
            return DONTSHOW;
        }

        return SHOW;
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
