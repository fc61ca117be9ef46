package jalmerex.nsd;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * {@link HttpDownloader} over HttpURLConnection.
 */
public class HttpDownloaderImpl implements HttpDownloader {
    private static final int ERR_PARAMS = -1;
    private static final int ERR_NETWORK = -3;
    private static final int ERR_HTTP_STATUS = -4;
    private static final int ERR_FILE = -5;
    private static final int ERR_BUSY = -7;

    // target files being written right now
    private static final Set<String> running = new HashSet<String>();

    private final Context context;
    private String saveDir;
    private String fileName;

    public HttpDownloaderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public int download(Map<String, String> headers, String url, boolean useCaches, DownloadListener listener) {
        if (StringUtils.isEmpty(url)) {
            return ERR_PARAMS;
        }
        String dir = saveDir != null ? saveDir : context.getFilesDir().getAbsolutePath();
        File file = new File(dir, fileName != null ? fileName : FileUtil.getFileNameFromUrl(url, null));
        String path = file.getAbsolutePath();
        synchronized (running) {
            if (!running.add(path)) {
                return ERR_BUSY;
            }
        }
        try {
            return fetch(headers, url, useCaches, file, listener);
        } finally {
            synchronized (running) {
                running.remove(path);
            }
        }
    }

    private int fetch(Map<String, String> headers, String url, boolean useCaches, File file, DownloadListener listener) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        boolean opened = false;
        boolean written = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(useCaches);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.error("HttpDownloader", "download(): http status " + code + " for " + url);
                return ERR_HTTP_STATUS;
            }
            long total = conn.getContentLengthLong();
            in = conn.getInputStream();
            file.getParentFile().mkdirs();
            try {
                out = new FileOutputStream(file);
                opened = true;
            } catch (IOException e) {
                Logger.error("HttpDownloader", "download(): " + e.getMessage());
                return ERR_FILE;
            }
            if (listener != null) {
                listener.onStart(total);
            }
            byte[] buf = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (listener != null) {
                    listener.onProgress(total, done);
                }
            }
            out.close();
            out = null;
            written = true;
            if (listener != null) {
                listener.onFinish(done);
            }
            return 0;
        } catch (Exception e) {
            Logger.error("HttpDownloader", "download(): " + e.getMessage());
            return ERR_NETWORK;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (opened && !written) {
                FileUtil.deleteIfExists(file);
            }
        }
    }
}
