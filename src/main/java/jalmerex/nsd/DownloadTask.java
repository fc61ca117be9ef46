/*
 * Runs one download request from the web page off the main thread. It parses the JSON params,
 * picks a file name that must resolve inside WebViewJsBridge.downloadDir, then drives the
 * HttpDownloader with a retry loop. Progress goes to the page through bridge.sendDownloadProgress
 * as states 1, 2 and 3. The final result goes through sendCallback or sendCallbackError, using the
 * sessionId and callbackId given at construction.
 */
package jalmerex.nsd;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import pelmelix.common.TMDUALSDKContext;

class DownloadTask implements Runnable {
    final String params;
    final String sessionId;
    final int callbackId;
    final String funcName;
    final WebViewJsBridge bridge;

    DownloadTask(WebViewJsBridge bridge, String params, String sessionId, int callbackId, String funcName) {
        this.bridge = bridge;
        this.params = params;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
        this.funcName = funcName;
    }

    @Override
    public void run() {
        String url = null;
        int categoryId = -1;
        String pkg = null;
        String channelId = null;
        String extStr = null;
        String showname = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing or non-numeric categoryId makes Integer.valueOf throw, so the task ends
            // with an error callback. optString gives "" for the other absent keys.
            categoryId = Integer.valueOf(jsonObject.optString("categoryId"));
            url = jsonObject.optString("url");
            pkg = jsonObject.optString("pkgName");
            channelId = jsonObject.optString("channel_id");
            extStr = jsonObject.optString("extStr");
            showname = jsonObject.optString("showname");
        } catch (Exception e) {
            bridge.sendCallbackError(sessionId, callbackId, "invoke " + funcName + " exception: " + e.getMessage());
            return;
        }

        if (TextUtils.isEmpty(url)) {
            bridge.sendCallbackError(sessionId, callbackId, "err_msg_err_params");
            return;
        }


        String filename = null;
        // Without extStr, the name is built from the prefix, pkgName and the current Unix second.
        // With extStr, the page-supplied showname is used, and it is "" when that key is absent.
        if (TextUtils.isEmpty(extStr)) {
            filename = WebViewJsBridge.downloadFilePrefix + pkg + "_" + System.currentTimeMillis() / 1000 + ".apk";

        } else {
            filename = showname;
        }

        // Rejects names that resolve outside downloadDir. For example, an empty showname resolves
        // to the directory itself and "../x.apk" to its parent, so both end here with
        // err_msg_err_params.
        if (!isInsideDir(WebViewJsBridge.downloadDir, filename)) {
            bridge.sendCallbackError(sessionId, callbackId, "err_msg_err_params");
            return;
        }
        final String packagename = pkg;
        final String filePath = WebViewJsBridge.downloadDir + File.separator + filename;
        HttpDownloader downloader = TMDUALSDKContext.generateHttpGetFile();

        if (downloader == null) {
      //获取下载器错误
            bridge.sendCallbackError(sessionId, callbackId, "getFile is null");
            return;
        }


        downloader.setSaveDir(WebViewJsBridge.downloadDir);
        downloader.setFileName(filename);
        int result = -2;

        int maxRetry = 10;
        int retryInterval = 500;

        // Repeats the download while it returns -7, sleeping 500 ms between tries. The
        // post-decrement check passes for 10 down to 1 and breaks at 0, so there are at most 11
        // calls. A persistent -7 is then reported as "Download Failed:-7".
        while ((result = downloader.download(null, url, false, new HttpDownloader.DownloadListener() {
            @Override
            public void onStart(long totalSize) {
                bridge.sendDownloadProgress(packagename, 1, 0, totalSize, filePath);

            }

            @Override
            public void onProgress(long totalSize, long downloadSize) {
                bridge.sendDownloadProgress(packagename, 2, downloadSize, totalSize, filePath);

            }

            @Override
            public void onFinish(long totalSize) {
                bridge.sendDownloadProgress(packagename, 3, 100, totalSize, filePath);

            }

        })) == -7) {
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop keeps retrying.
                e.printStackTrace();
            }

            if (maxRetry-- <= 0) {
                break;
            }
        }

        // Only a download result of 0 counts as success, and the page then receives 0.
        if (0 == result) {
            bridge.sendCallback(sessionId, callbackId, 0);
        } else {
            bridge.sendCallbackError(sessionId, callbackId, "Download Failed:" + result);
        }
    }

    /**
     * Compares canonical paths so ".." segments and links are resolved first. Requiring the
     * trailing separator keeps the directory itself and sibling names sharing its prefix from
     * passing. A null name or a resolution error returns false.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(dir);
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
