package autoupdater;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import NORDEREX.Forms.UniSplash;

/** A host program's start-up update check, as the README shows it, that answers Yes when asked; a second argument is its proxy */
public class HostProgram {

    public static void main(String[] args) {
        // A Swing timer fires on the event thread every 200 ms, so it answers each question shown
        // while the splash runs.
        new javax.swing.Timer(200, e -> {
            Object question = answer(JOptionPane.YES_OPTION);
            if (question != null) {
                System.out.println("answered Yes to: " + question);
            }
        }).start();
        String[] proxy = args.length > 1 ? args[1].split("~", 4) : null;
        UniSplash splash = new UniSplash(null, "UVTerm~Terminal~settings.xml", args[0],
                System.getProperty("user.dir") + File.separator, proxy, "1.0");
        splash.setVisible(true);
    }

    private static Window seen;

    /**
     * Answers an option dialog with the value once it has shown at an earlier call (once shown, it
     * resets its value); returns its message, or null when none is answered
     */
    public static Object answer(Object value) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                // The first sighting only records the dialog; its value is set on a later call,
                // after it has shown.
                if (w != seen) {
                    seen = w;
                    return null;
                }
                JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                // Setting the value closes a dialog made by JOptionPane, and its show call returns
                // that value.
                pane.setValue(value);
                return pane.getMessage();
            }
        }
        return null;
    }
}
