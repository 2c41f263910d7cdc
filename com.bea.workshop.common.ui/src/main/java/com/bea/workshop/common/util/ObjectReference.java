package com.bea.workshop.common.util;

/**
 * A mutable holder for one object, so that an anonymous class can hand a value back to its
 * creator.
 */
public class ObjectReference<T>
{
    private T _target;

    public T getTarget()
    {
        return _target;
    }

    public void setTarget( T target )
    {
        _target = target;
    }
}
