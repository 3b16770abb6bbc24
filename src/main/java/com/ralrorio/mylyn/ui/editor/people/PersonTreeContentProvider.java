/*
 * Adapts a PersonNode tree for a JFace TreeViewer. The viewer input is a root node whose children
 * become the top-level rows, and each node's children list supplies the rows below it. Objects
 * that are not PersonNode have no children and no parent.
 */
package com.ralrorio.mylyn.ui.editor.people;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class PersonTreeContentProvider implements ITreeContentProvider{

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object node) {
		if(node instanceof PersonNode)
			return ((PersonNode)node).getChildren().toArray(new PersonNode[0]);
		return null; 
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object node) {
		if(node instanceof PersonNode)
			return ((PersonNode)node).getParent();
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object node) {
		// Reuses getChildren, so both a null result (a non-PersonNode) and an empty list give
		// false.
		Object[] obj = getChildren(node);
		return obj == null ? false : obj.length > 0;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object node) {
			// The input node itself is never shown, only its children; the cast requires the input
			// to be a PersonNode.
			return ((PersonNode)node).getChildren().toArray(new PersonNode[0]);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput,Object newInput) {
	}

}
