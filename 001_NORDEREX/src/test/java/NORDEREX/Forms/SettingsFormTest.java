/*
 * Drives SettingsForm through its buttons and text fields, then checks the static
 * SettingsForm.returnString and getServer. The tests rely on Gui.all returning the form's text
 * fields in the order host, port, user name, password. returnString is set to "unchanged"
 * beforehand so each test can tell whether Apply or Cancel wrote to it.
 */
package NORDEREX.Forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import NORDEREX.Gui;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

public class SettingsFormTest {
    /**
     * The advanced test shows that the first array element fills the Advanced dialog's field and
     * the second is what its Default button restores.
     */
    private final SettingsForm form = new SettingsForm(null, null, new String[] {"http://current.example/", "http://default.example/"});
    // proxy host, port, user name, password
    private final List<JTextField> fields = Gui.all(form, JTextField.class);

    /**
     * Fills the first values.length fields in order and leaves any later fields as they are.
     */
    private void fill(String... values) {
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
    }

    @Test
    public void applyReturnsTheSettingsOfEachMode() {
        SettingsForm.returnString = "unchanged";
        // Applying in the form's initial mode replaces the sentinel with null.
        Gui.button(form, "Apply").doClick();
        assertNull(SettingsForm.returnString);

        Gui.button(form, "Use default browser settings").doClick();
        fill("", "", "user", "pw");
        Gui.button(form, "Apply").doClick();
        // In browser mode an empty host and port come back as "null", and the string ends with a
        // "~". The manual-mode string below has no trailing "~".
        assertEquals("null~null~user~pw~", SettingsForm.returnString);
        fill("", "", "", "");
        Gui.button(form, "Apply").doClick();
        assertEquals("null~null~null~null~", SettingsForm.returnString);

        Gui.button(form, "Manual proxy configuration:").doClick();
        fill("proxy.example", "3128", "user", "pw");
        Gui.button(form, "Apply").doClick();
        assertEquals("proxy.example~3128~user~pw", SettingsForm.returnString);

        // Cancel also sets the result to null.
        Gui.button(form, "Cancel").doClick();
        assertNull(SettingsForm.returnString);
    }

    @Test
    public void applyWithAMissingFieldSaysWhatToComplete() throws Exception {
        SettingsForm.returnString = "unchanged";
        Gui.button(form, "Manual proxy configuration:").doClick();
        fill("proxy.example", "", "", "pw");
        // The message box blocks the thread that clicks Apply until it is answered, so the click
        // runs on its own thread while this thread finds the box with Gui.waitFor.
        new Thread(() -> Gui.button(form, "Apply").doClick()).start();
        JOptionPane message = Gui.waitFor(JOptionPane.class);
        // Each missing field is listed on its own CRLF-ended line. The password was filled, so it
        // is not listed.
        assertEquals("Please complete the following before saving:\r\nProxy Port\r\nUser Name\r\n", message.getMessage());
        message.setValue(JOptionPane.OK_OPTION);
        // The value stays "unchanged", which shows Apply saved nothing after the message.
        assertEquals("unchanged", SettingsForm.returnString);
    }

    @Test
    public void advancedChangesTheUpdateServer() throws Exception {
        // The Advanced dialog blocks the clicking thread until it closes, so the click runs
        // separately and join waits up to ten seconds for it.
        Thread click = new Thread(() -> Gui.button(form, "Advanced").doClick());
        click.start();
        Advanced advanced = Gui.waitFor(Advanced.class);
        JTextField server = Gui.all(advanced, JTextField.class).get(0);
        assertEquals("http://current.example/", server.getText());
        Gui.button(advanced, "Default").doClick();
        Gui.button(advanced, "OK").doClick();
        click.join(10000);
        assertEquals("http://default.example/", SettingsForm.getServer());

        click = new Thread(() -> Gui.button(form, "Advanced").doClick());
        click.start();
        advanced = Gui.waitFor(Advanced.class);
        Gui.all(advanced, JTextField.class).get(0).setText("http://other.example/");
        // Cancel keeps the server chosen before, even though the field was edited.
        Gui.button(advanced, "Cancel").doClick();
        click.join(10000);
        assertEquals("http://default.example/", SettingsForm.getServer());
    }
}
