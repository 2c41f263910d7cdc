/*
 * Label decorator that overlays a subclass-supplied icon on the projects the subclass selects,
 * merging into that icon the problem adornments computed by ProblemsLabelDecorator.
 */
package com.bea.workshop.common.ui.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.ui.JavaElementImageDescriptor;
import org.eclipse.jdt.ui.ProblemsLabelDecorator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Point;

public abstract class AbstractProjectLabelDecorator extends ProblemsLabelDecorator {

    private final ImageDescriptor _iconImageDescriptor;

    public AbstractProjectLabelDecorator()
    {
        super();
        // Runs during construction, before subclass field initializers, so getImageDescriptor must
        // not depend on subclass instance fields.
        _iconImageDescriptor = getImageDescriptor();
    }

    protected abstract ImageDescriptor getImageDescriptor();

    protected abstract boolean shouldDoDecoration(IProject proj);

    @Override
    public void decorate(Object element, IDecoration decoration) {
        // Every element is cast to IProject, so this decorator must only be applied to projects.
        if (shouldDoDecoration((IProject)element)) {
            ImageDescriptor overlay = _iconImageDescriptor;

            int adornmentFlags = computeAdornmentFlags(element);

            if (adornmentFlags != 0) {
                // Non-zero flags mean problem markers to show; the icon is wrapped at its own
                // pixel size so the markers are drawn onto it.
                overlay = new JavaElementImageDescriptor(_iconImageDescriptor, adornmentFlags, new Point(_iconImageDescriptor.getImageData().width, _iconImageDescriptor.getImageData().height));
            }

            decoration.addOverlay(overlay);
        }
    }
}
