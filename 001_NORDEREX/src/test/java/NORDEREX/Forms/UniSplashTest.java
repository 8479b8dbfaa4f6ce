/*
 * Runs UniSplash against a local UpdateServer that serves the temp folder. One test checks that an
 * update.xml with the same version as the running one ("1.0") hides the splash. The other checks
 * that when update.xml is missing, an error message naming it appears and the splash hides once
 * the message is answered.
 */
package NORDEREX.Forms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import NORDEREX.Gui;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;

public class UniSplashTest {
    @TempDir
    Path dir;
    private HttpServer server;
    private String url;

    @BeforeEach
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The port actually used is read back to build
        // url.
        server = UpdateServer.start(0, dir.toFile());
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterEach
    public void stopServer() {
        server.stop(0);
    }

    private UniSplash showSplash() {
        // The temp folder with a trailing separator is passed as a path argument, and "1.0" is the
        // version compared against update.xml.
        UniSplash splash = new UniSplash(null, "UVTerm~Terminal", url, dir + File.separator, null, "1.0");
        splash.setVisible(true);
        return splash;
    }

    private static void waitUntilHidden(UniSplash splash) throws InterruptedException {
        // Polls at most 100 times at 100 ms each, about ten seconds, before the assertion decides.
        for (int i = 0; i < 100 && splash.isVisible(); i++) {
            Thread.sleep(100);
        }
        assertFalse(splash.isVisible());
    }

    @Test
    public void sameVersionHidesTheSplash() throws Exception {
        Files.writeString(dir.resolve("update.xml"), "<update><version>1.0</version></update>");
        UniSplash splash = showSplash();
        // a newer version would hold the splash at the question
        waitUntilHidden(splash);
        // Dispose releases the window's resources even though it is already hidden.
        splash.dispose();
    }

    @Test
    public void failedCheckShowsTheErrorAndHidesTheSplash() throws Exception {
        // No update.xml is written in this test, so the check against the server fails.
        UniSplash splash = showSplash();
        JOptionPane error = Gui.waitFor(JOptionPane.class);
        assertTrue(String.valueOf(error.getMessage()).contains("update.xml"), String.valueOf(error.getMessage()));
        // Setting a value on the option pane closes the dialog that shows it, which lets the
        // splash go on.
        error.setValue(JOptionPane.OK_OPTION);
        waitUntilHidden(splash);
        splash.dispose();
    }
}
