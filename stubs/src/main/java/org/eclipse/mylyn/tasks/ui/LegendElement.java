/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): an entry of the task list legend.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.jface.resource.ImageDescriptor;

public class LegendElement {

	private final String label;

	private final ImageDescriptor overlay;

	private LegendElement(String label, ImageDescriptor overlay) {
		this.label = label;
		this.overlay = overlay;
	}

	/**
	 * A task of a kind, shown with its overlay icon.
	 */
	public static LegendElement createTask(String label, ImageDescriptor overlay) {
		return new LegendElement(label, overlay);
	}
}
