/*
 * Runs Tester's main with the JVM proxy properties pointing at the stub server, so whatever host
 * Tester uploads to is reached through that server, which answers by the request path. The test
 * then clicks Test Upload, picks a file, and checks both the printed name and the stored bytes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import NORDEREX.Gui;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;

public class TesterTest {
    @TempDir
    Path dir;

    @Test
    public void uploadsTheChosenFileThroughTheJvmProxy() throws Exception {
        Path uploads = Files.createDirectories(dir.resolve("uploads"));
        Path file = Files.writeString(dir.resolve("ticket.txt"), "help me");
        HttpServer server = UpdateServer.start(0, uploads.toFile());
        // as -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT on the command line
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once, so the polling loop below sees
        // it.
        System.setOut(new PrintStream(printed, true));
        try {
            Tester.main(new String[0]);
            JButton button = Gui.waitFor(JButton.class);
            assertEquals("Test Upload", button.getText());
            button.doClick();
            Gui.choose(file.toFile());
            // Waits up to 200 × 100 ms, which is 20 s, for the first output.
            for (int i = 0; i < 200 && printed.size() == 0; i++) {
                Thread.sleep(100);
            }
            // The window is disposed so the GUI does not outlive the test.
            SwingUtilities.getWindowAncestor(button).dispose();
        } finally {
            // Standard output and the server are restored even when an assertion fails.
            System.setOut(out);
            server.stop(0);
        }
        assertEquals("122209_1_ticket.txt" + System.lineSeparator(), printed.toString());
        assertEquals("help me", Files.readString(uploads.resolve("122209_1_ticket.txt")));
    }
}
