/*
 * Result callback that, after the page has been answered, can finish the hosting Activity after a
 * delay on the main thread.
 */
package jalmerex.nsd;

import android.app.Activity;

class FinishCallback implements WebViewJsBridge.ResultCallback {
    final boolean finishSelf;
    final long delayMillis;
    final WebViewJsBridge bridge;

    FinishCallback(WebViewJsBridge bridge, boolean finishSelf, long delayMillis) {
        this.bridge = bridge;
        this.finishSelf = finishSelf;
        this.delayMillis = delayMillis;
    }

    /**
     * The code argument is not read, and with finishSelf false nothing happens. Errors while
     * scheduling or finishing are swallowed, and a Context that is not an Activity is left open.
     */
    @Override
    public void onComplete(int code) {
        try {
            if (finishSelf) {
                bridge.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.debug("AndroidApiFroJS", "webview is finished...");

                            if (bridge.context instanceof Activity) {
                                ((Activity) bridge.context).finish();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
//finishSelf延时关闭WebView的时长
                }, delayMillis);
            }
        } catch (Throwable ignored) {
        }
    }
}
