/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the page's helper for attribute editors.
 */
package org.eclipse.mylyn.tasks.ui.editors;

public class AttributeEditorToolkit {

	private AbstractRenderingEngine renderingEngine;

	/**
	 * The host adds no decorations (content assist, change marks) to the editor's control.
	 */
	public void adapt(AbstractAttributeEditor editor) {
	}

	/**
	 * Kept for an HTML preview, which the stand-in does not show.
	 */
	public void setRenderingEngine(AbstractRenderingEngine renderingEngine) {
		this.renderingEngine = renderingEngine;
	}
}
