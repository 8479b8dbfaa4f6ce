/*
 * Stand-in for the web server that serves updates and takes uploads, which can't be had here.
 * A GET returns the file at that path in the folder (404 when there is none). A multipart/form-data
 * POST stores its part "upload" in the folder as <prefix>_<file name> and replies with that name
 * as its first line, or with a line starting "Upload Failed". Requests sent to it as an HTTP proxy
 * (an absolute URI in the request line) are answered the same way, from the URI's path.
 *
 * Start: java -cp stubs/target/classes stubs.UpdateServer <port> <folder>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer implements HttpHandler {
    private final File folder;

    public UpdateServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new UpdateServer(folder));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                upload(exchange);
            } else {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    send(exchange, 404, "Not Found\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] fileData = null;
        if (at >= 0) {
            byte[] delimiter = ("--" + contentType.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delimiter, headersStart);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                if ("upload".equals(name) && filename != null) {
                    fileName = new File(filename).getName();
                    fileData = data;
                } else if (name != null) {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }
        String prefix = fields.get("prefix");
        String reply;
        if (fileData == null || fileName.isEmpty()) {
            reply = "Upload Failed - no file";
        } else if (prefix == null || prefix.isEmpty()) {
            reply = "Upload Failed - no prefix";
        } else {
            reply = prefix + "_" + fileName;
            Files.write(new File(folder, reply).toPath(), fileData);
        }
        send(exchange, 200, (reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        at += name.length() + 4;
        return headers.substring(at, headers.indexOf('"', at));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
