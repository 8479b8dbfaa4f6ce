/*
 * Stand-in for JDIC's org.jdesktop.jdic.desktop.Desktop, which no registry serves here:
 * only the browse call that the About dialog makes, handed to the desktop's opener xdg-open.
 */
package org.jdesktop.jdic.desktop;

import java.io.IOException;
import java.net.URL;

public class Desktop {

    /** Opens the URL in the desktop's default browser */
    public static void browse(URL url) throws IOException {
        new ProcessBuilder("xdg-open", url.toString()).inheritIO().start();
    }
}
