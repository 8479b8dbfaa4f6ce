/*
 * Checks the upload call against the stub server, which runs in a fresh temporary folder on a free
 * port for each test. Each test starts Main.getUploadFile on its own thread because the call
 * blocks on a file chooser. The test thread then drives that chooser and reads the outcome through
 * the FutureTask. The url field decides where the next upload goes.
 */
package NORDEREX;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;
import utils.IDownloadListener;

public class UploadTest {
    @TempDir
    Path dir;
    private Path uploads;
    private HttpServer server;
    private String url;

    @BeforeEach
    public void startServer() throws Exception {
        uploads = Files.createDirectories(dir.resolve("uploads"));
        server = UpdateServer.start(0, uploads.toFile());
        // The server was started on port 0, so the URL is built from the port it actually bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @AfterEach
    public void stopServer() {
        server.stop(0);
    }

    private FutureTask<String> upload(String prefix, String filters) {
        // The lambda reads the url field when the task runs, not when upload is called.
        FutureTask<String> task = new FutureTask<>(() -> Main.getUploadFile(url, prefix, filters, "http://deploy.example/", null, null));
        new Thread(task).start();
        return task;
    }

    @Test
    public void uploadsTheChosenFileWithProgress() throws Exception {
        byte[] data = new byte[50000];
        for (int i = 0; i < data.length; i++) {
            // Values wrap every 256 bytes, so a chunk written at the wrong offset makes the array
            // comparison fail.
            data[i] = (byte) i;
        }
        Path file = Files.write(dir.resolve("report.txt"), data);
        List<String> progress = new ArrayList<>();
        IDownloadListener listener = e -> {
            // Only type-1 events are kept, each recorded as "done/total".
            if (e.getType() == 1) {
                progress.add(e.getAlreadyDownloaded() + "/" + e.getTotalSize());
            }
        };
        Main.addDownloadEventListener(listener);

        // Two entries, each "extension,description", separated by the ü character; the chooser
        // keeps its own filter at index 0, which makes three in all.
        FutureTask<String> task = upload("122209_1", "txt,Text files" + '\u00fc' + "png,Images");
        JFileChooser chooser = Gui.waitFor(JFileChooser.class);
        FileFilter[] filters = chooser.getChoosableFileFilters();
        assertEquals(3, filters.length);
        assertEquals("Text files", filters[1].getDescription());
        assertEquals("Images", filters[2].getDescription());
        // The image filter still accepts directories, so folders stay reachable while it is
        // selected.
        assertTrue(filters[1].accept(file.toFile()) && !filters[2].accept(file.toFile()) && filters[2].accept(dir.toFile()));
        Gui.choose(file.toFile());

        assertEquals("122209_1_report.txt", task.get(20, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(uploads.resolve("122209_1_report.txt")));
        // Listeners are registered on Main statically, so this one is removed to keep it out of
        // other tests.
        Main.removeDownloadEventListener(listener);
        // Fifty thousand bytes in 10240-byte steps give four full steps up to 40960, and the
        // remaining 9040 bytes end at 50000.
        assertEquals(List.of("10240/50000", "20480/50000", "30720/50000", "40960/50000", "50000/50000"), progress);
    }

    @Test
    public void failedReplyThrowsAndCancelReturnsFailed() throws Exception {
        Path file = Files.writeString(dir.resolve("report.txt"), "report");
        // An empty prefix makes the stub reply "Upload Failed - no prefix", and the call's
        // exception reaches the test wrapped in ExecutionException.
        FutureTask<String> task = upload("", null);
        Gui.choose(file.toFile());
        ExecutionException e = assertThrows(ExecutionException.class, () -> task.get(20, TimeUnit.SECONDS));
        assertTrue(e.getCause().getMessage().startsWith("Upload Failed"), e.getCause().getMessage());

        // a reply with no line break is the whole message
        server.createContext("/full", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] reply = "Upload Failed - quota exceeded".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // The next upload now goes to the /full context, whose reply has no CRLF.
        url = url.replace("/upload", "/full");
        FutureTask<String> full = upload("122209_1", null);
        Gui.choose(file.toFile());
        e = assertThrows(ExecutionException.class, () -> full.get(20, TimeUnit.SECONDS));
        assertEquals("Upload Failed - quota exceeded", e.getCause().getMessage());

        FutureTask<String> cancelled = upload("122209_1", null);
        // Closing the chooser without a file returns "failed" instead of throwing.
        Gui.choose(null);
        assertEquals("failed", cancelled.get(20, TimeUnit.SECONDS));
    }
}
