/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): how much room an attribute editor wants.
 */
package org.eclipse.mylyn.tasks.ui.editors;

public class LayoutHint {

	public enum RowSpan {
		SINGLE, MULTIPLE
	}

	public enum ColumnSpan {
		SINGLE, MULTIPLE
	}

	public final RowSpan rowSpan;

	public final ColumnSpan columnSpan;

	public LayoutHint(RowSpan rowSpan, ColumnSpan columnSpan) {
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
	}

	/**
	 * Editors are laid out by ascending priority: 10 for a single cell, 20 when spanning more.
	 */
	public int getPriority() {
		return rowSpan == RowSpan.MULTIPLE || columnSpan == ColumnSpan.MULTIPLE ? 20 : 10;
	}
}
