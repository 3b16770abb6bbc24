package com.ralrorio.mylyn.ui.form;

import com.ralrorio.track.ws.beans.WSFormFieldBean;

/**
 * A cell of a form panel: the field placed there, or null for an empty cell, with its row and
 * column.
 */
public class FormFieldWrapper {

	private WSFormFieldBean formFieldBean;

	private int row;

	private int col;

	public WSFormFieldBean getFormFieldBean() {
		return formFieldBean;
	}

	public void setFormFieldBean(WSFormFieldBean formFieldBean) {
		this.formFieldBean = formFieldBean;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}
}
