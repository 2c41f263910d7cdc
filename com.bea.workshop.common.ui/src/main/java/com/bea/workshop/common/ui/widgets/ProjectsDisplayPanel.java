/*
 * Shows workspace projects in a single-selection table, sorted by name and labeled with workbench
 * icons, decorators and a bold, padded font. setProjects copies the given set into the panel's own
 * set and hands that set to the viewer as input. The content provider then removes inaccessible
 * projects from that same set, so getProjects afterwards returns only the accessible ones. The
 * label decorator owns a font, which it disposes along with itself.
 */
package com.bea.workshop.common.ui.widgets;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Used to display a set of selectable <code>IProject</code>s.
 */
public final class ProjectsDisplayPanel extends Composite {

    private final TableViewer projectTable;
                        
    private final ContentProvider contentProvider;
    
    /* package */ final Set<IProject> projects = new HashSet<IProject>();
    
    public ProjectsDisplayPanel(final Composite parent, final int style) {
        super(parent, style);
        setLayout(new GridLayout());

        projectTable = new TableViewer(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
        // Uses the widget background color so the table blends with the panel instead of showing
        // the default table background.
        projectTable.getControl().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        projectTable.getControl().setEnabled(true);
        projectTable.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));            
        
        this.contentProvider = new ContentProvider();
        projectTable.setContentProvider(this.contentProvider);
        // Workbench labels give each project its name and icon, and the workbench decorator
        // manager adds its decorations on top.
        projectTable.setLabelProvider(new ProjectLabelDecorator(new WorkbenchLabelProvider(),
                PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(),
                projectTable.getControl()));

        projectTable.setSorter(new Sorter());        
    }
    
    public Set<IProject> getProjects() {
        // Returns the live set, not a copy, so changes made by a caller affect it. The table does
        // not show those changes until it is refreshed or given new input.
        return projects;
    }
    
    public void setProjects(Set<IProject> projects) {
        // Clearing and refilling keeps the same set instance, so the field can stay final and
        // earlier getProjects results see the new contents.
        this.projects.clear();
        this.projects.addAll(projects);
        // Setting the input triggers inputChanged, which prunes inaccessible projects from
        // this.projects itself.
        projectTable.setInput(this.projects);
    }

    private static final class ContentProvider implements IStructuredContentProvider {
        
        private Set<IProject> model = null;
                
        @SuppressWarnings("unchecked")
        public synchronized void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            // The input is stored as is, so the pruning below edits the caller's set, here the
            // panel's projects field.
            this.model = (Set<IProject>) newInput;
            rebuildModel();
        }
        
        public void dispose() {
        }

        private boolean rebuildModel() {
            
            if(model == null)
                return true;
            
            // remove projects that are no longer accessible
            for(Iterator<IProject> it = model.iterator(); it.hasNext();){
                IProject project = it.next();
                if(false == project.isAccessible())
                    it.remove();
            }
            return true;
        }
         
        public Object[] getElements(final Object inputElement) {
            return model.toArray();
        }
    }

    /**
     * Sorts projects by name.
     */
    private static final class Sorter extends ViewerSorter {
        
        @Override
        public int compare(final Viewer viewer, final Object a, final Object b) {
            final String aName = ((IProject) a).getName();
            final String bName = ((IProject) b).getName();

            // Plain String comparison is case-sensitive, so "Zeta" sorts before "alpha" because
            // uppercase letters come first in Unicode.
            return aName.compareTo(bName);
        }
    }

    /**
     * Decorates project labels with leading padding and a bold font.
     */
    private static final class ProjectLabelDecorator extends DecoratingLabelProvider implements ITableFontProvider {
        
        private static final String TEXT_PADDING = " ";  //$NON-NLS-1$
        
        private final Font projectFont;
      
        public ProjectLabelDecorator(final ILabelProvider provider, final ILabelDecorator decorator,
            final Control control) {
            
            super(provider, decorator);
            
            // One bold 8-point font is created per decorator and kept for the decorator's
            // lifetime.
            final FontData projectFontData = new FontData("Arial", 8, SWT.BOLD);  //$NON-NLS-1$
            projectFont = new Font(control.getDisplay(), projectFontData);
        }
      
        /**
         * {@inheritDoc}
         */
        @Override
        public String getText(Object element) {
            if (element instanceof IProject) {
                // Prefixes one space, so a project named "core" shows as " core".
                return TEXT_PADDING + super.getText(element);
            }
            
            return super.getText(element);
        }
      
        /**
         * {@inheritDoc}
         */
        public Font getFont(Object element, int index) {
            if (element instanceof IProject) {
                return projectFont;
            }
            
            // Null lets the table use its default font for anything that is not a project.
            return null;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void dispose() {
            // The font is an operating-system resource that this decorator created, so it is
            // disposed here before the parent provider's dispose.
            if (projectFont != null ) {
                projectFont.dispose();
            }
            
            super.dispose();
        }
    }    
}
