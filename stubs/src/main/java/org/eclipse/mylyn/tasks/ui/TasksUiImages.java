/*
 * Stand-in for the host (Eclipse with Mylyn Tasks UI): the host's shared images.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class TasksUiImages {

	/**
	 * Wizard banner; a blank placeholder.
	 */
	public static final ImageDescriptor BANNER_REPOSITORY = ImageDescriptor.createFromImageDataProvider(
			zoom -> zoom == 100 ? new ImageData(1, 1, 1, new PaletteData(new RGB(255, 255, 255))) : null);
}
