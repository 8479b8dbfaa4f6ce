package utils;

/**
 * The proxy settings of the default browser
 * type 1 = manual proxy configuration
 */
public class BrowserProxyInfo {
    private int type;
    private String httpHost;
    private int httpPort;

    /**
     * Holds the values as given. ProxyUtils passes 0, null and -1 when prefs.js sets nothing.
     */
    public BrowserProxyInfo(int type, String httpHost, int httpPort) {
        this.type = type;
        this.httpHost = httpHost;
        this.httpPort = httpPort;
    }

    public int getType() {
        return type;
    }

    /** @return the HTTP proxy host, null when none is set */
    public String getHttpHost() {
        return httpHost;
    }

    /** @return the HTTP proxy port, -1 when none is set */
    public int getHttpPort() {
        return httpPort;
    }
}
