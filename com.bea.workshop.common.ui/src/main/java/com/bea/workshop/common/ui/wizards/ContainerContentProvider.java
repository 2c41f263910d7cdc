package com.bea.workshop.common.ui.wizards;

import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for a tree of workspace containers. Its input is the workspace; the open
 * projects are its elements and their member folders their children. Files are never shown.
 */
public class ContainerContentProvider implements ITreeContentProvider {

  @Override
  public Object[] getElements(final Object input) {
    return getChildren(((IWorkspace) input).getRoot());
  }

  @Override
  public Object[] getChildren(final Object parent) {
    final List<IContainer> children = new ArrayList<IContainer>();
    final IContainer container = (IContainer) parent;
    try {
      for (final IResource member : container.members()) {
        // Closed projects are left out.
        if ((member instanceof IContainer) && member.isAccessible()
            && isValidContainer((IContainer) member)) {
          children.add((IContainer) member);
        }
      }
    } catch (final CoreException e) {
      LoggingService.logException("com.bea.workshop.common.ui", e);
    }
    return children.toArray();
  }

  @Override
  public Object getParent(final Object element) {
    return ((IResource) element).getParent();
  }

  @Override
  public boolean hasChildren(final Object element) {
    return getChildren(element).length > 0;
  }

  @Override
  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
  }

  @Override
  public void dispose() {
  }

  /**
   * Determine if the container is shown. Every container is, unless a subclass says otherwise.
   * 
   * @param container
   *          the container to check.
   * 
   * @return <code>true</code> if container is acceptable.
   */
  protected boolean isValidContainer(final IContainer container) {
    return true;
  }
}
