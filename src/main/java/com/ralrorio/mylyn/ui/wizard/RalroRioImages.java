/*
 * Holds static image descriptors for icon files under the plugin bundle's /icons/ entry, all built
 * when the class loads. create joins an optional subfolder prefix and a file name into a URL
 * relative to that entry. If the entry cannot be found, or the URL is malformed, the missing-image
 * descriptor is used instead.
 */
package com.ralrorio.mylyn.ui.wizard;

import com.ralrorio.mylyn.ui.RalroRioUiPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;

public class RalroRioImages {
  /**
   * Resolved once at class load, which needs the UI plugin instance to exist. It is null if the
   * bundle has no such entry.
   */
  private static final URL baseURL = RalroRioUiPlugin.getDefault().getBundle().getEntry("/icons/");

	public static final String T_VIEW = "eview16"; //$NON-NLS-1$
	
  public static final ImageDescriptor REPOSITORY_SMALL = create("", "repository-small.gif");
  public static final ImageDescriptor OVERLAY_ACTION_ITEM = create(T_VIEW, "overlay-actionItem.gif"); //$NON-NLS-1$
  public static final ImageDescriptor OVERLAY_IMPLEMENTATION_ERROR = create(T_VIEW, "overlay-implementationError.gif");
  public static final ImageDescriptor OVERLAY_MILESTONE= create(T_VIEW, "overlay-milestone.gif"); //$NON-NLS-1$
  public static final ImageDescriptor OVERLAY_PROBLEM_REPORT= create(T_VIEW, "overlay-problemReport.gif"); //$NON-NLS-1$
  public static final ImageDescriptor OVERLAY_RELEASE_NOTES= create(T_VIEW, "overlay-releaseNotes.gif"); //$NON-NLS-1$
  public static final ImageDescriptor OVERLAY_REQUIREMENT_CHANGE= create(T_VIEW, "overlay-requirementChange.gif"); //$NON-NLS-1$
  public static final ImageDescriptor OVERLAY_REQUIREMENTS= create(T_VIEW, "overlay-requirements.gif"); //$NON-NLS-1$
  public static final ImageDescriptor OVERLAY_RISK= create(T_VIEW, "overlay-risk.gif"); //$NON-NLS-1$
  public static final ImageDescriptor OVERLAY_WORK_PACKAGE= create(T_VIEW, "overlay-workPackage.gif"); //$NON-NLS-1$
  
  public static final ImageDescriptor LOCK = create("", "lock16.gif");
  public static final ImageDescriptor UNLOCK = create("", "unlock16.gif");
  public static final ImageDescriptor COPY = create("", "copy16.gif");
  public static final ImageDescriptor MOVE = create("", "move16.gif");
  public static final ImageDescriptor CHANGE_STATUS = create("", "changeStatus16.gif");
  public static final ImageDescriptor ADD = create("", "add.gif");
  public static final ImageDescriptor DELETE = create("", "delete.gif");
  public static final ImageDescriptor REMOVE = create("", "remove.gif");
  public static final ImageDescriptor GROUP = create("", "group.gif");
  public static final ImageDescriptor PERSON = create("", "person.gif");
  public static final ImageDescriptor PERSON_ME = create("", "person-me.gif");
  

	private static ImageDescriptor create(String prefix, String name) {
		try {
			return ImageDescriptor.createFromURL(makeIconFileURL(prefix, name));
		} catch (MalformedURLException e) {
			 return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	private static URL makeIconFileURL(String prefix, String name) throws MalformedURLException {
	    // A null base becomes a MalformedURLException, which create turns into the missing-image
	    // descriptor.
	    if (baseURL == null)
	      throw new MalformedURLException();

	    StringBuffer buffer = new StringBuffer(prefix);
	    // A non-empty prefix becomes a subfolder. For example, eview16 and overlay-risk.gif give
	    // eview16/overlay-risk.gif.
	    if (prefix!="") {
		    buffer.append('/');
	    }
	    buffer.append(name);
	    // The path is resolved relative to baseURL, so it ends up under the icons entry.
	    return new URL(baseURL, buffer.toString());
	  }
}
