package NORDEREX.Forms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import NORDEREX.Gui;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

public class UniAboutDialogTest {

    @Test
    public void showsNameVersionAndCopyrightAndOkCloses() {
        UniAboutDialog about = new UniAboutDialog(null, "UVTerm", "1.2");
        List<String> texts = Gui.all(about, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
        // The name is bold, with the version on the next line, in one HTML label.
        assertTrue(texts.contains("<html><b>UVTerm</b><br>1.2</html>"), texts.toString());
        assertTrue(texts.stream().anyMatch(t -> t != null && t.contains("Copyright")), texts.toString());
        // Displayable until OK disposes the dialog.
        assertTrue(about.isDisplayable());
        Gui.button(about, "OK").doClick();
        assertFalse(about.isDisplayable());
    }
}
