package com.bea.workshop.common.ui.wizards;

import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Content provider for containers that contain Java packages.
 * 
 */
public abstract class ContainerContentProviderForJava extends
    ContainerContentProvider {

  /**
   * Determine if the selected container is acceptable.
   * 
   * @param container
   *          the container to check.
   * 
   * @return <code>true</code> if container is acceptable.
   */
  @Override
protected boolean isValidContainer(final IContainer container) {
    return containsPackages(container);
  }

  /**
   * Determine if container or one of it's subfolders contains a package.
   * 
   * @param container
   *          the container to check.
   * 
   * @return <code>true</code> if container or one of it's subfolders contains
   *         a package.
   */
  private boolean containsPackages(final IContainer container) {
    // A package in a derived folder, or anywhere beneath one, does not count. The search stops at
    // the first non-derived package at any depth.
    if (!container.isDerived(IResource.CHECK_ANCESTORS) && JavaUtil.isJavaPackage(container)) {
      return true;
    }

    try {
      final IResource[] children = container.members();
      for (final IResource child : children) {
        if (!child.isDerived() && (child instanceof IContainer)
            && containsPackages((IContainer) child)) {
          return true;
        }
      }
    } catch (final CoreException e) {
      // If the members cannot be listed, the error is logged and the container counts as having no
      // packages.
      LoggingService.logException(
          "com.bea.workshop.common.ui", e);
    }
    return false;
  }
}
