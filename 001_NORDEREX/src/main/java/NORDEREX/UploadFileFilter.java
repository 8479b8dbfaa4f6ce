/*
 * A file chooser filter that accepts folders, so the user can browse through them, and files whose
 * name ends in a dot plus the extension. Both sides are lowercased, so extension "TXT" accepts
 * "Notes.txt".
 */
package NORDEREX;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for one extension, folders always shown
 */
public class UploadFileFilter extends FileFilter {
    private String extension = null;
    private String description = null;

    public UploadFileFilter(String extension, String description) {
        this.extension = extension.toLowerCase();
        this.description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
    }

    public String getDescription() {
        return description;
    }
}
