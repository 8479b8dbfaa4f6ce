/*
 * Tests the update flow in Main against a local UpdateServer. checkVersion compares versions,
 * readXML and then getFiles download the files listed in update.xml into an update folder, and
 * copyFiles installs them into the host folder and its dest subfolders. On failure copyFiles
 * restores the old files and leaves no Backup folder. getAutoUpdater and downloadWebFile are
 * tested too. Each test starts from update.xml version 1.1 listing a.txt (dest "") and b.txt (dest
 * "lib"). OrderAnnotation gives tests without @Order a default of Integer.MAX_VALUE / 2, so the
 * one test ordered at Integer.MAX_VALUE runs after all others.
 */
package NORDEREX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;
import utils.IDownloadListener;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UpdateTest {
    @TempDir
    Path dir;
    private Path site;
    private Path host;
    private HttpServer server;
    private String url;

    @BeforeEach
    public void startServer() throws IOException {
        site = Files.createDirectories(dir.resolve("site"));
        // Creates host/lib and keeps host itself.
        host = Files.createDirectories(dir.resolve("host/lib")).getParent();
        writeUpdateXml("1.1", "<file name=\"a.txt\" dest=\"\"/><file name=\"b.txt\" dest=\"lib\"/>");
        Files.writeString(site.resolve("a.txt"), "new a");
        Files.writeString(site.resolve("b.txt"), "new b");
        // A file named without an extension, used by the downloadWebFile test.
        Files.writeString(site.resolve("update"), "");
        Files.writeString(site.resolve("autoupdater.jar"), "jar bytes");
        // The server serves dir, so url under /site/ maps to the site folder.
        server = UpdateServer.start(0, dir.toFile());
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/site/";
    }

    @AfterEach
    public void stopServer() {
        server.stop(0);
    }

    private void writeUpdateXml(String version, String files) throws IOException {
        Files.writeString(site.resolve("update.xml"), "<?xml version=\"1.0\"?><update><version>" + version + "</version>" + files + "</update>");
    }

    private String download(String localPath) throws Exception {
        // Calls readXML and then getFiles, the order the update flow uses.
        Main.readXML(url, null);
        Main.getFiles(url, localPath, null);
        return localPath;
    }

    @Test
    public void checkVersionComparesWithTheServersVersion() throws Exception {
        // The server's 1.1 is newer than 1.0, so the check returns true. Against an equal 1.1 it
        // returns false.
        assertTrue(Main.checkVersion("1.0", url, null));
        assertEquals("1.1", Main.getLatestVersion());
        assertFalse(Main.checkVersion("1.1", url, null));
    }

    @Test
    public void downloadsAndInstallsIntoFolderAndDestFolder() throws Exception {
        writeUpdateXml("1.1", "<file name=\"a.txt\" dest=\"\"/><file name=\"b.txt\" dest=\"lib\"/><file name=\"c.txt\" dest=\"docs\"/>");
        Files.writeString(site.resolve("c.txt"), "new c");
        Files.writeString(host.resolve("lib/b.txt"), "old b");
        String localPath = host + File.separator;
        String updatePath = Files.createDirectories(host.resolve("update_1")) + File.separator;
        List<Integer> events = new ArrayList<>();
        IDownloadListener listener = e -> events.add(e.getType());
        Main.addDownloadEventListener(listener);
        download(updatePath);
        Main.removeDownloadEventListener(listener);
        // Each of the three small files fires started, progress and complete once, giving 0, 1, 2
        // three times.
        assertEquals(List.of(0, 1, 2, 0, 1, 2, 0, 1, 2), events);

        Main.copyFiles(updatePath, localPath);
        assertEquals("new a", Files.readString(host.resolve("a.txt")));
        assertEquals("new b", Files.readString(host.resolve("lib/b.txt")));
        // a dest folder that the host lacks is made
        assertEquals("new c", Files.readString(host.resolve("docs/c.txt")));
        // After a successful install, both the Backup folder and the update folder are gone.
        assertFalse(Files.exists(host.resolve("Backup")));
        assertFalse(Files.exists(host.resolve("update_1")));

        // The listener was removed, so getAutoUpdater adds no events and the count stays at 9.
        Main.getAutoUpdater(url, localPath, null);
        assertEquals("jar bytes", Files.readString(host.resolve("autoupdater.jar")));
        assertEquals(9, events.size());
    }

    @Test
    public void revertsToBackupWhenAFileCannotBeInstalled() throws Exception {
        Files.writeString(host.resolve("a.txt"), "old a");
        Files.writeString(host.resolve("lib/b.txt"), "old b");
        String updatePath = download(Files.createDirectories(host.resolve("update_1")) + File.separator);
        // With b.txt removed from the downloaded set, installing fails partway. The assertions
        // check that a.txt and lib/b.txt are back to their old content and that no Backup folder
        // remains.
        Files.delete(Path.of(updatePath, "b.txt"));

        Exception e = assertThrows(Exception.class, () -> Main.copyFiles(updatePath, host + File.separator));
        assertTrue(e.getMessage().endsWith("Reverting to Backup"), e.getMessage());
        assertEquals("old a", Files.readString(host.resolve("a.txt")));
        assertEquals("old b", Files.readString(host.resolve("lib/b.txt")));
        assertFalse(Files.exists(host.resolve("Backup")));
    }

    @Test
    public void downloadWebFileKeepsTheExtension() throws Exception {
        File file = Main.downloadWebFile(url + "a.txt", null);
        file.deleteOnExit();
        assertTrue(file.getName().endsWith(".txt"));
        assertEquals("new a", Files.readString(file.toPath()));
        // the extension is the path's, without the query; a name without one is kept whole
        file = Main.downloadWebFile(url + "a.txt?v=2", null);
        file.deleteOnExit();
        assertTrue(file.getName().endsWith(".txt"), file.getName());
        file = Main.downloadWebFile(url + "update", null);
        file.deleteOnExit();
        // "update" has no extension, so the whole name becomes the suffix, ".update".
        assertTrue(file.getName().endsWith(".update"), file.getName());
    }

    // getFiles keeps every listed name for copyFiles, so this runs last
    @Test
    @Order(Integer.MAX_VALUE)
    public void refusesAFileNameThatLeavesTheFolder() throws Exception {
        writeUpdateXml("1.1", "<file name=\"../x\" dest=\"\"/>");
        Files.writeString(dir.resolve("x"), "served");
        // "../x" would land in host/x. The download must fail with "Invalid file path" and write
        // nothing there, even though the server does serve a file at that path.
        Exception e = assertThrows(IOException.class, () -> download(Files.createDirectories(host.resolve("update_1")) + File.separator));
        assertTrue(e.getMessage().startsWith("Invalid file path"), e.getMessage());
        assertFalse(Files.exists(host.resolve("x")));
    }
}
