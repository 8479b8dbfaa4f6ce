/*
 * Runs a local HttpServer as an HTTP proxy that records each request's Proxy-Authorization header
 * and hands the request to UpdateServer, which serves the temp folder. A checkVersion that
 * succeeds against UPDATE_URL therefore proves the request went through this proxy. user.home is
 * pointed at a temp folder so ProxyUtils reads the Firefox profile each test writes there. The
 * http.proxyHost and http.proxyPort properties are cleared after each test.
 */
package NORDEREX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;
import utils.BrowserProxyInfo;
import utils.ProxyUtils;

public class ProxyTest {
    // a name, not this machine: only a proxy on 127.0.0.1 reaches it
    private static final String UPDATE_URL = "http://updates.example/site/";
    @TempDir
    Path dir;
    private HttpServer proxy;
    private String port;
    private final List<String> proxyAuthorization = new ArrayList<>();

    @BeforeEach
    public void startProxy() throws Exception {
        // site/update.xml declares version 2.0, so checking against version "1.0" returns true.
        Files.writeString(Files.createDirectories(dir.resolve("site")).resolve("update.xml"), "<update><version>2.0</version></update>");
        UpdateServer files = new UpdateServer(dir.toFile());
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context for "/" receives every request, and getFirst stores null when the
        // header is absent.
        proxy.createContext("/", exchange -> {
            proxyAuthorization.add(exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
            files.handle(exchange);
        });
        proxy.start();
        port = String.valueOf(proxy.getAddress().getPort());
        System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());
    }

    @AfterEach
    public void stopProxy() {
        proxy.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void writeProfile(String path, String prefs) throws Exception {
        Path profile = Files.createDirectories(dir.resolve("home/.mozilla/firefox").resolve(path));
        Files.writeString(profile.resolve("prefs.js"), prefs);
    }

    @Test
    public void givenProxyCarriesTheUsersBasicAuthorization() throws Exception {
        // The array is host, port, user name and password, with the proxy's own address as host
        // and port.
        assertTrue(Main.checkVersion("1.0", UPDATE_URL, new String[] {"127.0.0.1", port, "user", "secret"}));
        // One request arrived, carrying the Basic scheme with the user name and password joined by
        // a colon and Base64-encoded.
        assertEquals(List.of("Basic dXNlcjpzZWNyZXQ="), proxyAuthorization);
    }

    @Test
    public void emptyHostAndPortUseTheDefaultBrowsersManualProxy() throws Exception {
        // other.default has proxy type 0 and is not marked default. abcd.default is marked
        // Default=1 and sets manual type 1 pointing at the proxy, so only a correct choice of
        // profile reaches it.
        writeProfile("other.default", "user_pref(\"network.proxy.type\", 0);\n");
        writeProfile("abcd.default", "user_pref(\"network.proxy.http\", \"127.0.0.1\");\n"
                + "user_pref(\"network.proxy.http_port\", " + port + ");\nuser_pref(\"network.proxy.type\", 1);\n");
        Files.writeString(dir.resolve("home/.mozilla/firefox/profiles.ini"), "[General]\nStartWithLastProfile=1\n\n"
                + "[Profile1]\nName=other\nIsRelative=1\nPath=other.default\n\n"
                + "[Profile0]\nName=default\nIsRelative=1\nPath=abcd.default\nDefault=1\n");

        // Empty host and port make checkVersion fall back to the browser settings. The one
        // recorded request shows it went through the proxy.
        assertTrue(Main.checkVersion("1.0", UPDATE_URL, new String[] {"", "", "", ""}));
        assertEquals(1, proxyAuthorization.size());
    }

    @Test
    public void withoutABrowserProxyRequestsGoDirect() throws Exception {
        BrowserProxyInfo none = ProxyUtils.getBrowserProxyInfo();
        // No profiles.ini exists under this test's home, so ProxyUtils returns its defaults.
        assertTrue(none.getType() != 1);
        assertNull(none.getHttpHost());
        assertEquals(-1, none.getHttpPort());

        // The URL names the proxy server itself, which serves the files too, so the check succeeds
        // without any proxy being set.
        assertTrue(Main.checkVersion("1.0", "http://127.0.0.1:" + port + "/site/", new String[] {"", "", "", ""}));
        assertNull(System.getProperty("http.proxyHost"));
    }
}
