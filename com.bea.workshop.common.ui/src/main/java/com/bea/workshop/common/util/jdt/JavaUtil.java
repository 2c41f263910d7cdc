package com.bea.workshop.common.util.jdt;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;

public final class JavaUtil
{
    /**
     * True when JDT sees the container as a package of a Java project's source folder.
     */
    public static boolean isJavaPackage( IContainer container )
    {
        return JavaCore.create( container ) instanceof IPackageFragment;
    }
}
