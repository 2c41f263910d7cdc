package com.bea.workshop.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads localized strings from the resource bundle named after a class, for example
 * "com.bea.workshop.common.ui.dialogs.DialogService" for DialogService.properties.
 */
public class ResourceLoader
{
    private final ResourceBundle _bundle;

    public ResourceLoader( Class<?> type )
    {
        _bundle = ResourceBundle.getBundle( type.getName(), Locale.getDefault(), type.getClassLoader() );
    }

    public String resource( String key )
    {
        return _bundle.getString( key );
    }

    /**
     * Formats the string with MessageFormat, so {0} is replaced by the first argument.
     */
    public String resource( String key, Object[] args )
    {
        return MessageFormat.format( resource( key ), args );
    }
}
