/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * One tab of a form: its title and its panels.
 */
public class WSFormTabBean {

	private String label;
	private WSFormPanelBean[] panels;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public WSFormPanelBean[] getPanels() {
		return panels;
	}

	public void setPanels(WSFormPanelBean[] panels) {
		this.panels = panels;
	}
}
