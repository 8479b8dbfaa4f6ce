/*
 * Builds multipart/form-data request bodies for HTTP uploads. The static helpers make a boundary,
 * the matching Content-Type value and a POST-ready HttpURLConnection. An instance wraps an output
 * stream and writes text fields and file parts, each opened by a "--" plus boundary line, and
 * close writes the closing delimiter. The caller must send getContentType(boundary) with the same
 * boundary the instance was built with. Any writeField and writeFile calls must come before close.
 * File parts can fire type-1 progress events through Main.fireDownloadEvent.
 */
package NORDEREX;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import utils.DownloadEvent;

/**
 * Writes a multipart/form-data POST body
 */
public class MultiPartPost {
    private static final String NEWLINE = "\r\n";
    private static final String PREFIX = "--";
    private DataOutputStream out = null;
    private String boundary = null;

    public MultiPartPost(OutputStream os, String boundary) {
        this.out = new DataOutputStream(os);
        this.boundary = boundary;
    }

    public static String createBoundary() {
        // Twenty dashes followed by the current time in hexadecimal, so a time of 255 ms gives a
        // boundary ending in "ff". The delimiter lines in the body add another "--" in front of
        // it.
        return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
    }

    /**
     * A connection set up for a POST with a body
     */
    public static HttpURLConnection createConnection(URL url) throws IOException {
        // openConnection does not connect yet, so these settings take effect before the caller
        // asks for the output stream. Without setDoOutput(true), getOutputStream would throw.
        // setDefaultUseCaches changes the default for URLConnections created afterwards, not only
        // for this one.
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setDefaultUseCaches(false);
        urlConn.setRequestMethod("POST");
        return urlConn;
    }

    public static String getContentType(String boundary) {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeField(String name, String value) throws IOException {
        // Each part is a delimiter line, its header lines, a blank line, the body and a closing
        // CRLF.
        out.writeBytes(PREFIX + boundary + NEWLINE);
        // writeBytes keeps only the low byte of each char, so header text such as the field name
        // must be ASCII to arrive intact.
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + NEWLINE);
        out.writeBytes(NEWLINE);
        // The value is sent as UTF-8 bytes, so non-ASCII text survives here, unlike in the header
        // lines.
        out.write(value.getBytes("UTF-8"));
        out.writeBytes(NEWLINE);
    }

    /**
     * Writes a file part
     *
     * @param name           the field name
     * @param mimeType       the file's type, null for application/octet-stream
     * @param file           the file to send
     * @param showProgress   fire progress events (type 1) while writing
     */
    public void writeFile(String name, String mimeType, File file, boolean showProgress) throws IOException {
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        out.writeBytes(PREFIX + boundary + NEWLINE);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"");
        // The file name goes out as UTF-8 bytes, unlike the field name above.
        out.write(file.getName().getBytes("UTF-8"));
        out.writeBytes("\"" + NEWLINE);
        out.writeBytes("Content-Type: " + mimeType + NEWLINE);
        out.writeBytes(NEWLINE);
        InputStream in = new FileInputStream(file);
        try {
            // The total is file.length() cast to int, so it equals the real size only for files
            // under 2^31 bytes.
            int totalLength = (int) file.length();
            byte b[] = new byte[10240];
            int length = 0;
            int written = 0;
            // Copies the file in 10240-byte chunks until read returns -1, firing one event per
            // chunk when showProgress is set. A 25000-byte file usually reports 10240, 20480 and
            // then 25000 written.
            while ((length = in.read(b)) > -1) {
                out.write(b, 0, length);
                written += length;
                if (showProgress) {
                    Main.fireDownloadEvent(new DownloadEvent(1, totalLength, written, file.getName(), null));
                }
            }
        } finally {
            // The file is closed even when writing to out throws.
            in.close();
        }
        // The CRLF ends this part's body before the next delimiter. The flush pushes out the whole
        // file part.
        out.writeBytes(NEWLINE);
        out.flush();
    }

    /**
     * Writes the closing boundary and closes the stream
     */
    public void close() throws IOException {
        // The closing delimiter has a trailing "--". Closing the DataOutputStream also closes the
        // wrapped stream, so nothing can be written after this.
        out.writeBytes(PREFIX + boundary + PREFIX + NEWLINE);
        out.flush();
        out.close();
    }
}
