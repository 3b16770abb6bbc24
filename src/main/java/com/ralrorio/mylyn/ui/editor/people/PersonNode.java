package com.ralrorio.mylyn.ui.editor.people;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the watcher tree: a person, a group, or a category (People, Groups) holding them. The
 * label shown is the name.
 */
class PersonNode {

	private PersonNode parent;

	private List<PersonNode> children = new ArrayList<PersonNode>();

	private String id;

	private String name;

	private boolean group;

	private boolean category;

	public PersonNode(PersonNode parent) {
		this.parent = parent;
	}

	public PersonNode getParent() {
		return parent;
	}

	public List<PersonNode> getChildren() {
		return children;
	}

	public void addChild(PersonNode child) {
		children.add(child);
	}

	public void removeChild(PersonNode child) {
		children.remove(child);
	}

	/**
	 * Removes the first child with the given id.
	 */
	public void removeChild(String childID) {
		for (PersonNode child : children) {
			if (child.getId().equals(childID)) {
				children.remove(child);
				return;
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isCategory() {
		return category;
	}

	public void setCategory(boolean category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return name;
	}
}
