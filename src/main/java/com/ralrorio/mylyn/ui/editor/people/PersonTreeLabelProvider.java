/*
 * Supplies the icon and text for PersonNode rows. Groups get the group image, the person whose id
 * equals the current-user id gets a distinct image, and everyone else gets the plain person image.
 * Each instance creates its own three images and releases them in dispose.
 */
package com.ralrorio.mylyn.ui.editor.people;

import com.ralrorio.mylyn.ui.wizard.RalroRioImages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

class PersonTreeLabelProvider  implements ILabelProvider {
	private Image personImage = RalroRioImages.PERSON.createImage();
	private Image personMeImage = RalroRioImages.PERSON_ME.createImage();
	private Image groupImage = RalroRioImages.GROUP.createImage();
	private String myID; 
	
	
	/**
	 * @param myID id of the current user, shown with a distinct image
	 */
	public PersonTreeLabelProvider(String myID) {
		this.myID = myID;
	}

	public Image getImage(Object node) {
		// The group check comes first, so a group whose id equals myID still shows the group
		// image.
		if(((PersonNode)node).isGroup())
			return groupImage;
		else if(((PersonNode)node).getId().equals(myID))
				return personMeImage;
			else return personImage; 
	}

	public String getText(Object node) {
		return node.toString();
	}

	public void addListener(ILabelProviderListener listener) {}

	public void dispose() {
		groupImage.dispose();
		personImage.dispose(); 
		personMeImage.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {return false;}

	public void removeListener(ILabelProviderListener listener) {}

}
