/*
 * Contract for a set of choices stored as preference strings, shown in combo boxes and mapped from
 * dialog return codes.
 */
package com.bea.workshop.common.ui.dialogs;

public interface IToggleValue
{
    public IToggleValue[] allValues();
    public String getTypeID();
    public IToggleValue parse( String key );
    public IToggleValue parseComboIndex( int index );
    public IToggleValue parseValueIndex( int index );
    public int toComboIndex();
    public String toDisplayString();    
}
