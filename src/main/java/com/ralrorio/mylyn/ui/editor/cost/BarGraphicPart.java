package com.ralrorio.mylyn.ui.editor.cost;

/**
 * One segment of the budget bar: its type (the key of BarGraphic's colour map, 5 being the budget
 * mark) and its width in hundredths of the graph width. A mark has width 0.
 */
class BarGraphicPart {

	private Integer imageType;

	private int imageWidth;

	public BarGraphicPart(int imageType) {
		this(imageType, 0);
	}

	public BarGraphicPart(int imageType, int imageWidth) {
		this.imageType = imageType;
		this.imageWidth = imageWidth;
	}

	public Integer getImageType() {
		return imageType;
	}

	public int getImageWidth() {
		return imageWidth;
	}
}
