package utils;

import java.util.EventListener;

/**
 * Receives the download and upload progress events fired by NORDEREX.Main
 */
public interface IDownloadListener extends EventListener {

    /**
     * Each downloaded file brings types 0, 1 and 2 in that order.
     */
    public void downloadEventOccured(DownloadEvent e);
}
