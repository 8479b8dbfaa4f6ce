/*
 * Runs the packaged updater end to end against a local server that serves the temporary folder and
 * records each request's Proxy-Authorization header. The site offers version 1.1, with a.txt for
 * the host folder and b.txt for lib, which replaces an old lib/b.txt. The run helper waits for the
 * launched process and then for the start script to write started.txt. It then checks that the
 * files were replaced and that no Backup or update_ entries remain. The tests differ in how the
 * updater is started: directly or through HostProgram, with or without a proxy.
 */
package autoupdater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;

public class AutoupdaterIT {
    /**
     * The jar must already be packaged in target before these tests run.
     */
    private static final Path JAR = Path.of("target", "autoupdater.jar").toAbsolutePath();
    // the host program's Linux start script, which the updater relaunches
    private static final Path START = Path.of("/usr/local/UnibaseSolutions/uvterm/start");
    @TempDir
    Path dir;
    private Path site;
    private Path host;
    private HttpServer server;
    private int port;
    /**
     * Holds one entry per request in arrival order, null when the header is absent.
     */
    private final List<String> proxyAuthorization = new ArrayList<>();

    @BeforeEach
    public void setUp() throws Exception {
        site = Files.createDirectories(dir.resolve("site"));
        Files.writeString(site.resolve("update.xml"), "<?xml version=\"1.0\"?><update><version>1.1</version>"
                + "<file name=\"a.txt\" dest=\"\"/><file name=\"b.txt\" dest=\"lib\"/></update>");
        Files.writeString(site.resolve("a.txt"), "new a");
        Files.writeString(site.resolve("b.txt"), "new b");
        Files.copy(JAR, site.resolve("autoupdater.jar"));
        host = Files.createDirectories(dir.resolve("host"));
        Files.writeString(Files.createDirectories(host.resolve("lib")).resolve("b.txt"), "old b");
        Files.createDirectories(START.getParent());
        // The script writes its arguments to started.txt in its working directory, which run
        // expects to be the host folder.
        Files.writeString(START, "#!/bin/sh\necho \"$@\" > started.txt\n");
        START.toFile().setExecutable(true);

        // Rooted at dir, so request paths begin with /site/.
        UpdateServer files = new UpdateServer(dir.toFile());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            proxyAuthorization.add(exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
            files.handle(exchange);
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @AfterEach
    public void stopServer() throws Exception {
        server.stop(0);
        Files.delete(START);
    }

    /** Runs the command in the host's folder until the host is relaunched; returns the updater command lines seen */
    private Set<String> run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(host.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("output.txt").toFile()).start();
        // Waits up to 60 s; destroy stops a hung process from outliving the test.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroy();
        String output = Files.readString(dir.resolve("output.txt"));
        assertTrue(ended, output);
        assertEquals(0, p.exitValue(), output);
        Path started = host.resolve("started.txt");
        Set<String> updaters = new TreeSet<>();
        // Polls up to 1500 × 20 ms, which is 30 s, collecting updater command lines while waiting
        // for the relaunch.
        for (int i = 0; i < 1500 && !Files.exists(started); i++) {
            ProcessHandle.allProcesses().map(h -> h.info().commandLine().orElse(""))
                    .filter(c -> c.contains("-jar autoupdater.jar")).forEach(updaters::add);
            Thread.sleep(20);
        }
        // A short pause so the script can finish writing before the file is read.
        Thread.sleep(200);
        // echo adds the newline; this proves the host was relaunched with settings.xml.
        assertEquals("settings.xml\n", Files.readString(started));
        assertEquals("new a", Files.readString(host.resolve("a.txt")));
        assertEquals("new b", Files.readString(host.resolve("lib/b.txt")));
        try (Stream<Path> left = Files.list(host)) {
            assertFalse(left.anyMatch(f -> f.getFileName().toString().matches("Backup|update_.*")));
        }
        return updaters;
    }

    @Test
    public void installsTheUpdateThroughTheProxyAndRelaunchesTheHost() throws Exception {
        // updates.example is reached only through the proxy. The proxy text splits into host,
        // port, user and a password that keeps its tilde.
        run("java", "-jar", JAR.toString(), "http://updates.example/site/", "UVTerm",
                "127.0.0.1~" + port + "~user~pass~word", "settings.xml");
        String basic = "Basic " + Base64.getEncoder().encodeToString("user:pass~word".getBytes());
        // Three requests: update.xml, a.txt and b.txt.
        assertEquals(List.of(basic, basic, basic), proxyAuthorization);
    }

    @Test
    public void hostStartUpCheckDownloadsAndStartsTheUpdater() throws Exception {
        // test-classes is added to the class path so HostProgram is found; no proxy is given.
        run("java", "-cp", JAR + File.pathSeparator + Path.of("target", "test-classes").toAbsolutePath(),
                "autoupdater.HostProgram", "http://127.0.0.1:" + port + "/site/");
        assertTrue(Files.exists(host.resolve("autoupdater.jar")));
    }

    @Test
    public void hostHandsTheProxyPasswordToTheUpdaterOutsideItsArguments() throws Exception {
        Set<String> updaters = run("java", "-cp", JAR + File.pathSeparator + Path.of("target", "test-classes").toAbsolutePath(),
                "autoupdater.HostProgram", "http://updates.example/site/", "127.0.0.1~" + port + "~user~pass~word");
        assertFalse(updaters.isEmpty());
        // No updater command line may carry the password.
        assertTrue(updaters.stream().noneMatch(c -> c.contains("pass~word")), updaters.toString());
        String basic = "Basic " + Base64.getEncoder().encodeToString("user:pass~word".getBytes());
        // Five headers here against three in the direct run show that requests made before the
        // updater's own also carry the credentials.
        assertEquals(List.of(basic, basic, basic, basic, basic), proxyAuthorization);
    }

    @Test
    public void tooFewArgumentsShowTheErrorDialog() throws Exception {
        // Only the site URL is given; this runs on its own thread because an error dialog will
        // block it.
        new Thread(() -> Main.main(new String[] {"http://127.0.0.1:" + port + "/site/"})).start();
        Object message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(100);
            // answer returns null the first time it sees a dialog, so the OK arrives on a later
            // poll, within 10 s at most.
            message = HostProgram.answer(JOptionPane.OK_OPTION);
        }
        assertTrue(String.valueOf(message).startsWith("Unable to complete Update - "), String.valueOf(message));
    }
}
