import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and saved grids in the Load File and Save File choosers.
 */
public class BSFileFilter extends FileFilter {
	String extension=Main.shipExtension;
	String description="Boat grids";
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith(extension);
	}
	public String getDescription() {
		return description+" (*"+extension+")";
	}
}
