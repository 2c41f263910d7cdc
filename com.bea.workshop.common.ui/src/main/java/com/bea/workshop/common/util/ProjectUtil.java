package com.bea.workshop.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public final class ProjectUtil
{
    /**
     * A node of a graph of elements; nodes are equal only to themselves.
     */
    public static final class Node<T>
    {
        private T _element;

        private List<Node<T>> _children = new ArrayList<Node<T>>();

        public T getElement()
        {
            return _element;
        }

        public void setElement( T element )
        {
            _element = element;
        }

        public List<Node<T>> getChildren()
        {
            return _children;
        }

        public void setChildren( List<Node<T>> children )
        {
            _children = children;
        }

        public boolean hasChildren()
        {
            return !_children.isEmpty();
        }

        /**
         * Every descendant, depth first; a node reached along several paths is listed for each.
         */
        public List<Node<T>> getAllChildren()
        {
            List<Node<T>> all = new ArrayList<Node<T>>();
            for ( Node<T> child : _children )
            {
                all.add( child );
                all.addAll( child.getAllChildren() );
            }
            return all;
        }

        /**
         * Returns a copy in which a node reached from several parents is copied under each, so
         * that no node has two parents. The graph must have no cycle.
         */
        public Node<T> convertDagToTree()
        {
            Node<T> copy = new Node<T>();
            copy.setElement( _element );
            for ( Node<T> child : _children )
            {
                copy._children.add( child.convertDagToTree() );
            }
            return copy;
        }
    }

    public static final class CircularReferencesException extends Exception
    {
        private static final long serialVersionUID = 1L;
    }

    /**
     * The accessible workspace projects as nodes whose children are the projects each one
     * references; the list holds the projects that no other project references.
     */
    public static List<Node<IProject>> getProjectReferenceGraph()
        throws CoreException, CircularReferencesException
    {
        Map<IProject, Node<IProject>> nodes = new LinkedHashMap<IProject, Node<IProject>>();
        for ( IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects() )
        {
            if ( project.isAccessible() )
            {
                Node<IProject> node = new Node<IProject>();
                node.setElement( project );
                nodes.put( project, node );
            }
        }

        List<Node<IProject>> roots = new ArrayList<Node<IProject>>( nodes.values() );
        for ( Node<IProject> node : nodes.values() )
        {
            for ( IProject referenced : node.getElement().getReferencedProjects() )
            {
                Node<IProject> child = nodes.get( referenced );
                if ( child != null )
                {
                    node.getChildren().add( child );
                    roots.remove( child );
                }
            }
        }

        Set<Node<IProject>> done = new HashSet<Node<IProject>>();
        for ( Node<IProject> node : nodes.values() )
        {
            checkForCycle( node, new HashSet<Node<IProject>>(), done );
        }
        return roots;
    }

    private static void checkForCycle( Node<IProject> node, Set<Node<IProject>> path,
        Set<Node<IProject>> done ) throws CircularReferencesException
    {
        if ( done.contains( node ) )
        {
            return;
        }
        if ( !path.add( node ) )
        {
            throw new CircularReferencesException();
        }
        for ( Node<IProject> child : node.getChildren() )
        {
            checkForCycle( child, path, done );
        }
        path.remove( node );
        done.add( node );
    }
}
