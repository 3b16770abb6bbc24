/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * A node of a tree of options (projects, releases, saved queries).
 */
public class WSTreeNode {

	private String id;
	private String label;
	private WSTreeNode[] children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public WSTreeNode[] getChildren() {
		return children;
	}

	public void setChildren(WSTreeNode[] children) {
		this.children = children;
	}
}
