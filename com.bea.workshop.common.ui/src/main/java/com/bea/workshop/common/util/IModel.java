package com.bea.workshop.common.util;

/**
 * A set of named properties whose changes are reported to listeners. Callers of the binding
 * widgets hand in their own model.
 */
public interface IModel
{
    public interface IListener
    {
        void propertyChanged( String property, Object oldValue, Object newValue );
    }

    /**
     * Registers the listener for the given properties; an empty array means every property.
     */
    void addListener( IListener listener, String[] properties );

    /**
     * Registers the listener for every property.
     */
    void addListener( IListener listener );

    void removeListener( IListener listener );

    Object getProperty( String property );

    void setProperty( String property, Object value );
}
