/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * One panel of a tab: a grid of rows and columns holding fields.
 */
public class WSFormPanelBean {

	private int rows;
	private int cols;
	private WSFormFieldBean[] fields;

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}

	public WSFormFieldBean[] getFields() {
		return fields;
	}

	public void setFields(WSFormFieldBean[] fields) {
		this.fields = fields;
	}
}
