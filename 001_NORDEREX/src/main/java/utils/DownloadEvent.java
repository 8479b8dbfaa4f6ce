package utils;

import java.net.URL;

/**
 * A download or upload progress event
 * type: 0 = started, 1 = progress, 2 = complete
 */
public class DownloadEvent {
    private int type;
    /**
     * totalSize is fixed for a transfer, while alreadyDownloaded grows towards it. For example,
     * 20480 of 25600 is 80 %.
     */
    private int totalSize;
    private int alreadyDownloaded;
    private String fileName;

    /**
     * @param type               0 = started, 1 = progress, 2 = complete
     * @param totalSize          the size of the whole file in bytes
     * @param alreadyDownloaded  the bytes transferred so far
     * @param fileName           the file's name
     * @param url                where the file comes from or goes to, may be null (not kept: no listener reads it)
     */
    public DownloadEvent(int type, int totalSize, int alreadyDownloaded, String fileName, URL url) {
        this.type = type;
        this.totalSize = totalSize;
        this.alreadyDownloaded = alreadyDownloaded;
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getAlreadyDownloaded() {
        return alreadyDownloaded;
    }

    public String getFileName() {
        return fileName;
    }
}
