/*
 * Reads the HTTP proxy settings from the default Firefox profile. getDefaultProfile picks that
 * profile from profiles.ini under user.home/.mozilla/firefox. Then the profile's prefs.js is
 * scanned for the proxy type, HTTP host and HTTP port, which are returned as a BrowserProxyInfo. A
 * missing profile or file gives type 0, host null and port -1 rather than an exception. When a
 * pref appears twice, the later line wins.
 */
package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the default browser's proxy settings: the prefs.js of the default
 * Firefox profile under ~/.mozilla/firefox
 */
public class ProxyUtils {
    /**
     * Matches a whole trimmed line. Group 1 is the quoted pref name and group 2 the value with any
     * surrounding quotes dropped, so user_pref("network.proxy.http_port", 3128); gives
     * "network.proxy.http_port" and "3128". A value that itself contains a quote does not match,
     * and the line is skipped.
     */
    private static final Pattern PREF = Pattern.compile("user_pref\\(\"([^\"]+)\",\\s*\"?([^\"]*?)\"?\\);");

    public static BrowserProxyInfo getBrowserProxyInfo() {
        int type = 0;
        String httpHost = null;
        int httpPort = -1;
        // user.home is read on each call, so a changed system property takes effect on the next
        // lookup.
        File profile = getDefaultProfile(new File(System.getProperty("user.home"), ".mozilla" + File.separator + "firefox"));
        if (profile != null) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(new File(profile, "prefs.js")));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        Matcher m = PREF.matcher(line.trim());
                        if (!m.matches()) {
                            continue;
                        }
                        if (m.group(1).equals("network.proxy.type")) {
                            // A value that is not a number throws NumberFormatException, which the
                            // IOException handler below does not catch.
                            type = Integer.parseInt(m.group(2));
                        } else if (m.group(1).equals("network.proxy.http")) {
                            httpHost = m.group(2);
                        } else if (m.group(1).equals("network.proxy.http_port")) {
                            httpPort = Integer.parseInt(m.group(2));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // no prefs.js: no browser proxy
            }
        }
        return new BrowserProxyInfo(type, httpHost, httpPort);
    }

    /**
     * The profile that profiles.ini marks as default: an [Install...] section's
     * Default, else the [Profile...] section with Default=1
     */
    private static File getDefaultProfile(File firefoxDir) {
        // Per-section state: name holds the current header and section its key/value pairs. A
        // section is judged only when the next header or the end of the file arrives.
        String installDefault = null;
        String profileDefault = null;
        String name = null;
        Map<String, String> section = new HashMap<String, String>();
        try {
            BufferedReader in = new BufferedReader(new FileReader(new File(firefoxDir, "profiles.ini")));
            try {
                String line = "";
                // After readLine returns null the body still runs once more, which is what
                // evaluates the last section in the file.
                while (line != null) {
                    line = in.readLine();
                    if (line == null || line.trim().startsWith("[")) {
                        // end of the section before
                        if (name != null && name.startsWith("[Install") && section.containsKey("Default")) {
                            installDefault = section.get("Default");
                        } else if (name != null && name.startsWith("[Profile") && "1".equals(section.get("Default"))) {
                            profileDefault = section.get("Path");
                        }
                        section.clear();
                        name = line == null ? null : line.trim();
                    } else if (line.indexOf('=') > 0) {
                        section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        String path = installDefault != null ? installDefault : profileDefault;
        if (path == null) {
            return null;
        }
        // IsRelative is never read; only the path itself decides. A relative path such as
        // "abcd.default" resolves to firefoxDir/abcd.default, and an absolute path is used as is.
        return new File(path).isAbsolute() ? new File(path) : new File(firefoxDir, path);
    }
}
