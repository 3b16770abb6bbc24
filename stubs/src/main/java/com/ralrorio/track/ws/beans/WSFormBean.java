/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * The layout of an item's form: its tabs.
 */
public class WSFormBean {

	private WSFormTabBean[] tabs;

	public WSFormTabBean[] getTabs() {
		return tabs;
	}

	public void setTabs(WSFormTabBean[] tabs) {
		this.tabs = tabs;
	}
}
