/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * One field. In a form layout it carries its cell (indexes, spans and alignment codes, all as
 * strings); in an item context it carries the field's type, label, value, options and read-only flag.
 */
public class WSFormFieldBean {

	private String fieldID;
	private String rowIndex;
	private String colIndex;
	private String rowSpan;
	private String colSpan;
	private String labelHAlign;
	private String labelVAlign;
	private String valueHAlign;
	private String valueVAlign;
	private String label;
	private String type;
	private String value;
	private boolean readOnly;
	private WSLabelValueBean[] options;

	public String getFieldID() {
		return fieldID;
	}

	public void setFieldID(String fieldID) {
		this.fieldID = fieldID;
	}

	public String getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(String rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getColIndex() {
		return colIndex;
	}

	public void setColIndex(String colIndex) {
		this.colIndex = colIndex;
	}

	public String getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(String rowSpan) {
		this.rowSpan = rowSpan;
	}

	public String getColSpan() {
		return colSpan;
	}

	public void setColSpan(String colSpan) {
		this.colSpan = colSpan;
	}

	public String getLabelHAlign() {
		return labelHAlign;
	}

	public void setLabelHAlign(String labelHAlign) {
		this.labelHAlign = labelHAlign;
	}

	public String getLabelVAlign() {
		return labelVAlign;
	}

	public void setLabelVAlign(String labelVAlign) {
		this.labelVAlign = labelVAlign;
	}

	public String getValueHAlign() {
		return valueHAlign;
	}

	public void setValueHAlign(String valueHAlign) {
		this.valueHAlign = valueHAlign;
	}

	public String getValueVAlign() {
		return valueVAlign;
	}

	public void setValueVAlign(String valueVAlign) {
		this.valueVAlign = valueVAlign;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public WSLabelValueBean[] getOptions() {
		return options;
	}

	public void setOptions(WSLabelValueBean[] options) {
		this.options = options;
	}
}
