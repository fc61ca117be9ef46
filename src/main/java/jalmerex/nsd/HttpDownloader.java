package jalmerex.nsd;

import java.util.Map;

/**
 * Downloads one URL into a file.
 */
public interface HttpDownloader {

    void setSaveDir(String saveDir);

    void setFileName(String fileName);

    /**
     * Downloads the url with the given extra request headers (may be null), telling the listener
     * as the bytes arrive. Returns 0 on success, a negative code on failure and -7 while the same
     * file is being downloaded by another call.
     */
    int download(Map<String, String> headers, String url, boolean useCaches, DownloadListener listener);

    interface DownloadListener {
        void onStart(long totalSize);

        void onProgress(long totalSize, long downloadSize);

        void onFinish(long totalSize);
    }
}
