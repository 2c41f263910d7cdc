package com.bea.workshop.common.util;

/**
 * An ObjectReference that starts with a value, read and written with get and set.
 */
public class SingleValueReference<T> extends ObjectReference<T>
{
    public SingleValueReference( T initial )
    {
        setTarget( initial );
    }

    public T get()
    {
        return getTarget();
    }

    public void set( T value )
    {
        setTarget( value );
    }
}
