package com.bea.workshop.common.util;

public final class ObjectUtil
{
    /**
     * Null-safe equality: two nulls are equal, null and an object are not.
     */
    public static boolean equals( Object a, Object b )
    {
        return a == null ? b == null : a.equals( b );
    }
}
