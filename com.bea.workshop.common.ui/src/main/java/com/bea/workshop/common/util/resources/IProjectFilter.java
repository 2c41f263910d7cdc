package com.bea.workshop.common.util.resources;

import org.eclipse.core.resources.IProject;

/**
 * Decides which projects a project chooser lists.
 */
public interface IProjectFilter
{
    boolean check( IProject project );
}
