/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): describes a part of the task editor page.
 */
package org.eclipse.mylyn.tasks.ui.editors;

public abstract class TaskEditorPartDescriptor {

	private final String id;

	private String path;

	public TaskEditorPartDescriptor(String id) {
		this.id = id;
	}

	public abstract AbstractTaskEditorPart createPart();

	public String getId() {
		return id;
	}

	/**
	 * Where the part goes on the page: "summary", "attributes", "description", "people" in this
	 * order, then the others.
	 */
	public String getPath() {
		return path;
	}

	public TaskEditorPartDescriptor setPath(String path) {
		this.path = path;
		return this;
	}
}
