package NORDEREX;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Finds the components of the windows that the tests open */
public class Gui {

    /** Every component of that type below the root, in the order they were added */
    public static <T> List<T> all(Component root, Class<T> type) {
        // Depth first with the root ahead of its children, so index 0 is the first one added.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                found.addAll(all(c, type));
            }
        }
        return found;
    }

    /** Waits up to ten seconds for a showing window that holds a component of that type */
    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // getWindows also returns hidden and disposed windows left by earlier tests.
                // isShowing skips them.
                if (w.isShowing() && !all(w, type).isEmpty()) {
                    return all(w, type).get(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window shows a " + type.getSimpleName());
    }

    /**
     * Returns the first button whose text equals text exactly, and fails when there is none.
     */
    public static AbstractButton button(Component root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits for the file chooser and approves the file in it on the event thread, or cancels it when the file is null */
    public static void choose(File file) throws Exception {
        JFileChooser chooser = waitFor(JFileChooser.class);
        // The chooser is driven on the event thread, so this must not be called from it.
        SwingUtilities.invokeAndWait(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }
}
