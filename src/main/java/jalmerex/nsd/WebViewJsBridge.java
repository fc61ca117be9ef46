/*
 * Lets a web page call into the host app and receive replies. The page's calls arrive at
 * dispatchApiCall, which queues them on a private HandlerThread, picks a built-in handler by
 * function name, then runs any handler registered for that name through registerHandler. Handlers
 * answer on that worker thread, queue a further task on it, post to the main looper, or hand
 * downloads to DownloadTask. Replies and events reach the page through mainHandler as javascript:
 * URLs calling handleMessageFromTcs with a JSON object. apiIds maps function names to numeric
 * codes passed to AppUtils.report.
 */
package jalmerex.nsd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelix.common.SharkContext;

/**
 * 允许网页与宿主程序通信
 */
public class WebViewJsBridge {

    /**
     * Script loads into webView and the keyboard hiding are posted here, so they run on the main
     * looper whatever thread produced the result.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private static String defaultScheme = "https";

//工作线程, 用于处理API调用
    private Handler workHandler = null;
    /**
     * Owns the looper behind workHandler. Tasks posted there run one at a time in posting order,
     * so a handler that posts again runs after everything already queued.
     */
    private HandlerThread workThread = null;

//API代码映射表
    private Map apiIds = null;

    /**
     * Receives every callback and broadcast as a loadUrl call, and supplies the window token used
     * when hiding the keyboard.
     */
    private WebViewHost webView;

//额外的处理器
    private Map extraHandlers = null;

    /**
     * Save directory handed to the downloader, and the base that DownloadTask requires every file
     * name to resolve inside.
     */
    static final String downloadDir = Environment
            .getExternalStorageDirectory()
            + File.separator + "kc_app_w_d";


    /**
     * Absolute path prefix in the external storage root, from which DownloadTask builds generated
     * file names.
     */
    static final String downloadFilePrefix = Environment
            .getExternalStorageDirectory()
            + File.separator + "w_d_";


    /**
     * Used for system services, toasts, starting activities and the package manager.
     */
    Context context;
    
    /**
     * Written only on the worker thread, by markFinished.
     */
    private boolean finished = false;

    /**
     * Starts the worker thread and builds the code map. Any Throwable is swallowed and leaves
     * workHandler null, in which case dispatchApiCall ignores every call and the page never gets a
     * callback.
     */
    public WebViewJsBridge(Context context, WebViewHost webView) {
        this.context = context;
        this.webView = webView;


        try{
        //创建多线程
            workThread = new HandlerThread("webview-work", Process.THREAD_PRIORITY_FOREGROUND);
            workThread.start();
            workHandler = new Handler(workThread.getLooper());

        //创建FID map
            if(apiIds == null) {
                apiIds = buildApiCodeMap();
            }

        } catch(Throwable ignored){

        }
    }

/**
 * 注册一个处理函数
 */
    public void registerHandler(String key, StatusCallback cb) {
        // The map is created on first registration, and a later registration under the same key
        // replaces the earlier one.
        if(extraHandlers == null) {
            extraHandlers = new HashMap();
        }

        extraHandlers.put(key, cb);
    }

    public void markFinished(String args, String packages){

        // A null packages leaves the flag unchanged. Otherwise the write is posted to the worker
        // thread, so it happens after the API calls already queued there.
        if(packages == null){
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                finished = true;
            }
        });
    }

    /**
     * API调用
     */
    public void dispatchApiCall(final String sessionId, final int callbackId, final String funcName, final String params){
        // Logs every call with its raw params before queuing it.
        Logger.debug("AndroidApiFroJS", "invoke: " + callbackId + " " + funcName + " " + params);

        if(workHandler != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    //检查函数名
                    if (funcName == null) {
                        sendCallbackError(sessionId, callbackId, "check_arg:funcName is null");
                        return;
                    }
                    //判断是否是TS网页
                    if ("isTcsWebview".equals(funcName)) {
                        sendCallback(sessionId, callbackId, true);
                        return;
                    } else if ("appKey".equals(funcName)) {
                        // Replies first, then reports the code from apiIds; for example appKey is
                        // reported as "3".
                        sendCallback(sessionId, callbackId, SdkEnv.getAppContext().getPackageName());
                        AppUtils.report(String.valueOf(apiIds.get("appKey")));
                    } else if ("platform".equals(funcName)) {
                        sendCallback(sessionId, callbackId, "android");
                        AppUtils.report(String.valueOf(apiIds.get("platform")));
                    } else if ("apiVersion".equals(funcName)) {
                        sendCallback(sessionId, callbackId, "100");
                        AppUtils.report(String.valueOf(apiIds.get("apiVersion")));
                    } else if ("gotoQQSecure".equals(funcName)) {
                        handleGotoQQSecure(sessionId, callbackId, funcName, params);
                    } else if ("isPkgInstalled".equals(funcName)) {
                        // parseStringArg has already sent an error callback when it returns null
                        // or "", so only a real name is checked. The report below is made in every
                        // case.
                        String pkgName = parseStringArg(sessionId, callbackId, funcName, params, "pkgName", false);
                        if (!StringUtils.isEmpty(pkgName)) {
                            boolean isInstalled = AppUtils.isInstalled(pkgName);
                            sendCallback(sessionId, callbackId, isInstalled);
                        }
                        AppUtils.report(String.valueOf(apiIds.get("isPkgInstalled")));
                    } else if ("getPkgVersionCode".equals(funcName)) {
                        String pkgName = parseStringArg(sessionId, callbackId, funcName, params, "pkgName", false);
                        if (!StringUtils.isEmpty(pkgName)) {
                            int versionCode = AppUtils.getVersionCode(pkgName);
                            sendCallback(sessionId, callbackId, versionCode);
                        }
                        AppUtils.report(String.valueOf(apiIds.get("getPkgVersionCode")));
                    } else if ("getPkgVersionName".equals(funcName)) {
                        String pkgName = parseStringArg(sessionId, callbackId, funcName, params, "pkgName", false);
                        if (!StringUtils.isEmpty(pkgName)) {
                            String versionName = AppUtils.getVersionName(pkgName);
                            sendCallback(sessionId, callbackId, versionName);
                        }
                        AppUtils.report(String.valueOf(apiIds.get("getPkgVersionName")));
                    } else if ("isPkgOfficial".equals(funcName)) {
                        //检查参数
                        if (params == null) {
                            sendCallbackError(sessionId, callbackId, "check_arg:params is null");
                            return;
                        }

                        String pkgName, certMd5;

                        //解析参数pkgName和certMd5
                        try {
                            JSONObject paramsObject = new JSONObject(params);

                            pkgName = paramsObject.getString("pkgName");
                            certMd5 = paramsObject.getString("certMd5");

                        } catch (JSONException e) {
                            Logger.error("AndroidApiFroJS", "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                            sendCallbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                            return;
                        }

                        //校验pkgName和certMd5
                        if (StringUtils.isEmpty(pkgName) || StringUtils.isEmpty(certMd5)) {
                            sendCallbackError(sessionId, callbackId, "pkgName and certMd5 must not be null or empty");
                        } else {
                            boolean pkgOfficial = AppUtils.isOfficial(pkgName, certMd5);
                            sendCallback(sessionId, callbackId, pkgOfficial);
                        }
                        AppUtils.report(String.valueOf(apiIds.get("isPkgOfficial")));
                    } else if ("getLocation".equals(funcName)) {
                        // No report is made in this branch or the delegated branches below.
                        // gotoQQSecure and copy2Clipboard report from inside their own handlers.
                        requestLocation(context, sessionId, callbackId, funcName);
                    } else if ("getInfo".equals(funcName)) {
                        handleGetInfo(sessionId, callbackId, funcName, params);
                    } else if ("launch3rdApp".equals(funcName)) {
                        launchThirdPartyApp(sessionId, callbackId, funcName, params);
                    } else if ("copy2Clipboard".equals(funcName)) {
                        handleCopyToClipboard(sessionId, callbackId, funcName, params);
                    } else if ("toggleSoftInput".equals(funcName)) {
                        handleToggleSoftInput(sessionId, callbackId, funcName, params);
                    } else if ("kcDownload".equals(funcName)) {
                        handleDownload(sessionId, callbackId, funcName, params);
                    } else if ("getNetworkType".equals(funcName)) {
                        handleGetNetworkType(sessionId, callbackId, funcName, params);
                    } else if ("clearAllCookie".equals(funcName)) {
                        handleClearCookies(sessionId, callbackId, funcName, params);
                    } else if ("stringEmid".equals(funcName)) {
                        handleStringEmid(sessionId, callbackId, funcName, params);
                    } else if ("actionEmid".equals(funcName)) {
                        handleActionEmid(sessionId, callbackId, funcName, params);
                    } else if ("installApp".equals(funcName)) {
                        handleInstallApp(sessionId, callbackId, funcName, params);
                    } else if ("getInstalledPackages".equals(funcName)) {
                        // sendCallback concatenates the result into a string, so the page receives
                        // the list's toString() text rather than a JSON array.
                        List appInfoList = AppUtils.getInstalledPackages(0);
                        sendCallback(sessionId, callbackId, appInfoList);
                    } else if ("kcManuallyLogin".equals(funcName)) {
                        handleManualLogin(sessionId, callbackId, funcName, params);
                    } else if (extraHandlers == null || extraHandlers.get(funcName) == null) {
                        // 未找到方法
                        sendCallbackError(sessionId, callbackId, "system:function_not_exist");
                    }

                    //调用额外的处理器
                    if (extraHandlers != null) {
                        StatusCallback cb = (StatusCallback) extraHandlers.get(funcName);
                        if (cb != null) {
                            cb.onStatus(sessionId, callbackId, funcName, params);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from the worker thread, it queues a second task behind whatever is already waiting
     * there. emid must be a positive integer and values a non-empty array. A missing key throws
     * and is turned into an error callback, and success replies 0.
     */
    private void handleStringEmid(final String sessionId, final int callbackId, final String funcName, final String params) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    if (params == null) {
                        sendCallbackError(sessionId, callbackId, "check_arg:params is null");
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(params);
                    int emid = jsonObject.getInt("emid");
                    JSONArray jsonArray = jsonObject.getJSONArray("values");
                    ArrayList<String> stringArrayList = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stringArrayList.add(jsonArray.getString(i));
                    }

                    if (emid <= 0 || stringArrayList.size() <= 0) {
                        sendCallbackError(sessionId, callbackId, "err_msg_err_params");
                        return;
                    } else {
                        sendCallback(sessionId, callbackId, 0);
                    }
                } catch (Throwable e) {
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + "exception: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Runs inline on the worker thread. timestamp is read as a string and parsed, so a non-numeric
     * value throws into the catch. With a non-empty phone number and sign and a positive
     * timestamp, the number becomes the last one, and the sign, timestamp and current time are
     * stored under it.
     */
    private void handleManualLogin(String sessionId, int callbackId, String funcName, String params) {
        if (params == null) {
            sendCallbackError(sessionId, callbackId, "check_arg:params is null");
            return;
        }
        try {
            JSONObject paramsObject = new JSONObject(params);
            String pn = paramsObject.getString("phoneNumber");
            long timestamp = Long.parseLong(paramsObject.getString("timestamp"));
            String sign = paramsObject.getString("sign");

            if (TextUtils.isEmpty(pn) || timestamp <= 0 || TextUtils.isEmpty(sign)) {
                sendCallbackError(sessionId, callbackId, "err_msg_err_params");
                return;
            } else {
                ConfigInfoStore.getInstance().setLastPn(pn);
                PrefsCache.getInstance().saveEsValue(pn, sign);
                PrefsCache.getInstance().savePercent(pn, timestamp);
                PrefsCache.getInstance().saveRetryTime(pn, System.currentTimeMillis());
            }

            sendCallback(sessionId, callbackId, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sendCallbackError(sessionId, callbackId, "invoke " + funcName + "exception: " + e.getMessage());
        }
    }

    /**
     * Queued behind current work like handleStringEmid. Only a positive integer emid is required,
     * and success replies 0.
     */
    private void handleActionEmid(final String sessionId, final int callbackId, final String funcName, final String params) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    if (params == null) {
                        sendCallbackError(sessionId, callbackId, "check_arg:params is null");
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(params);
                    int emid = jsonObject.getInt("emid");
                    if (emid <= 0) {
                        sendCallbackError(sessionId, callbackId, "err_msg_err_params");
                        return;
                    } else {
                        sendCallback(sessionId, callbackId, 0);
                    }
                } catch (Throwable e) {
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + "exception: " + e.getMessage());
                }

            }
        });

    }

    private void handleClearCookies(String sessionId, int callbackId, String funcName, String params) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // createInstance must come before CookieSyncManager.getInstance, which
                    // otherwise throws IllegalStateException. sync then flushes the removal, and
                    // any failure becomes an error callback.
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    sendCallback(sessionId, callbackId, 0);
                } catch (Throwable e) {
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + "exception: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Reports before validating, so a call with null params is still counted. viewId is required,
     * and its absence fails the whole parse. str1, str2, int1, int2, pkg and finishSelf each keep
     * their defaults when absent, because each read has its own catch.
     */
    private void handleGotoQQSecure(final String sessionId, final int callbackId, final String funcName, final String params) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isQQSecure = "gotoQQSecure".equals(funcName);

                AppUtils.report(String.valueOf(apiIds.get(funcName)));
                if (params == null) {
                    sendCallbackError(sessionId, callbackId, "check_arg:params is null");
                    return;
                }

                int viewId;
                String str1 = "";
                String str2 = "";
                int int1 = 0;
                int int2 = 0;

                String pkg = "";
                boolean finishSelf = false;

                try {
                    JSONObject paramsObject = new JSONObject(params);
                    viewId = paramsObject.getInt("viewId");
                    try {
                        str1 = paramsObject.getString("str1");
                    } catch (JSONException e) { }

                    try {
                        str2 = paramsObject.getString("str2");
                    } catch (JSONException e) { }

                    try {
                        int1 = paramsObject.getInt("int1");
                    } catch (JSONException e) { }

                    try {
                        int2 = paramsObject.getInt("int2");
                    } catch (JSONException e) { }

                    try {
                        pkg = paramsObject.getString("pkg");
                    } catch (JSONException e) {}


                    try {
                        finishSelf = paramsObject.getBoolean("finishSelf");
                    } catch (JSONException e) {}

                } catch (JSONException e) {
                    Logger.error("AndroidApiFroJS", "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                    return;
                }

                int ret = -1;

                if(isQQSecure){
                    ret = launchQQSecure(viewId, str1, str2, int1, int2);
                    if (ret != 0) {
                        sendCallbackError(sessionId, callbackId, "not installed");
                    }
                } else {
                    if(TextUtils.isEmpty(pkg)){
                        sendCallbackError(sessionId, callbackId, "check_arg:params is null");
                        return;
                    }

                    Intent intent = SdkEnv.getAppContext().getPackageManager().getLaunchIntentForPackage(pkg);
                    SdkEnv.getAppContext().startActivity(intent);
                }

                Logger.debug("AndroidApiFroJS", "handleOpenAppView(), finish self: " + finishSelf);

                // For example, viewId -1 gives a delay of 0 and any other viewId 2000 ms. The
                // delay and finishSelf go to the FinishCallback built in replyAndMaybeFinish.
                long delayMillis = (viewId == -1 ? 0 : 2000);

                replyAndMaybeFinish(sessionId, callbackId, ret, finishSelf, delayMillis);
            }
        });
    }


    /**
     * Returns -2 for viewId -1 without launching, and -1 when the target app has no launch intent.
     * Otherwise it starts the app with the bundle and returns 0. dest_view is added only for a
     * positive viewId, so viewId 0 launches without it.
     */
    private int launchQQSecure(int viewId, String str1, String str2, int int1, int int2) {
        if(viewId == -1){
            return -2;
        }

        Bundle arg = new Bundle();
        arg.putString("arg_str1", str1);
        arg.putString("arg_str2", str2);
        arg.putInt("arg_int1", int1);
        arg.putInt("arg_int2", int2);

        Intent intent = SdkEnv.getAppContext().getPackageManager().getLaunchIntentForPackage("com.tencent.qqpimsecure");
        if (intent != null) {
            arg.putString("platform_id", "qqsecureWebview");
            if (viewId > 0) {
                arg.putInt("dest_view", viewId);
            }

            arg.putBoolean("activity_clear_task", false);
            intent.putExtras(arg);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            SdkEnv.getAppContext().startActivity(intent);
            return 0;
        } else {
            return - 1;
        }
    }

    /**
     * code becomes the reply's ret. The FinishCallback built from finishSelf and delayMillis
     * receives onComplete(0) on the main thread right after the reply script is loaded.
     */
    private void replyAndMaybeFinish(String sessionId, int callbackId, int code, boolean finishSelf, long delayMillis) {
        sendCallbackWithResult(sessionId, callbackId, code, new FinishCallback(this, finishSelf, delayMillis));

    }

    private void handleToggleSoftInput(String sessionId, int callbackId, String funcName, String params) {

        // Runs on the main looper after 500 ms. HIDE_IMPLICIT_ONLY hides the keyboard only when it
        // was not shown explicitly, and no callback is sent to the page for this call.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug("AndroidApiFroJS", "toggleSoftInput-----"+" run");

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Only checks params for emptiness on the worker thread. DownloadTask does the parsing, the
     * validation and all replies, and it is given to TaskExecutor rather than run inline on the
     * worker thread.
     */
    private void handleDownload(String sessionId, int callbackId, String funcName, String params) {
        if (StringUtils.isEmpty(params)) {
            sendCallbackError(sessionId, callbackId, "check_arg:params is null");
            return;
        }

        TaskExecutor.getInstance().execute(new DownloadTask(this, params, sessionId, callbackId, funcName), "tms_w_d");
    }

    /**
     * JSON errors are swallowed and leave filePath null, and optString gives "" for an absent key,
     * so both cases end in err_msg_err_params. The installer opens with a file URI and the APK
     * MIME type. Reply 0 means startActivity returned, and any Throwable from it becomes an error
     * callback.
     */
    private void handleInstallApp(final String sessionId, final int callbackId, final String funcName, final String params) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!checkParamsPresent(sessionId, callbackId, params)) return;


                    String filePath = null;
                    String packagename = null;
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        filePath = jsonObject.optString("filePath");
                        packagename = jsonObject.optString("packagename");
                    } catch (Exception e) {

                    }

                    if(TextUtils.isEmpty(filePath))
                    {
                        sendCallbackError(sessionId, callbackId, "err_msg_err_params");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                    SdkEnv.getAppContext().startActivity(intent);
                    sendCallback(sessionId, callbackId, 0);

                } catch (Throwable e) {
                    e.printStackTrace();
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + "exception: " + e.getMessage());
                }
            }
        };
        workHandler.post(runnable);
    }

    /**
     * 检查参数是否存在
     */
    private boolean checkParamsPresent(final String sessionId, final int callbackId, final String params) {
        // Returns false only after sending the error callback, so callers simply return.
        boolean present = true;
        if (StringUtils.isEmpty(params)) {
            present = false;
            sendCallbackError(sessionId, callbackId, "check_arg:params is null");
        }

        return present;
    }

    /**
     * Empty params are rejected on the worker thread before the second task is queued.
     */
    private void handleCopyToClipboard(final String sessionId, final int callbackId, final String funcName, final String params) {
        if (StringUtils.isEmpty(params)) {
            sendCallbackError(sessionId, callbackId, "check_arg:params is null");
            return;
        }


        workHandler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    JSONObject paramsObject = new JSONObject(params);
                    // optString returns "" for a missing info_value, so an absent value copies an
                    // empty string.
                    String content = paramsObject.optString("info_value");

                    if (content == null) {
                        content = "";
                    }

            //复制
                    ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The service object is used through the older android.text.ClipboardManager
                    // type. When it is null nothing is copied and no toast is shown, but the reply
                    // is still 1.
                    if(cb != null) {
                        cb.setText(content);
                        showToast("已拷贝");
                    }

                    sendCallback(sessionId, callbackId, 1);
                    // The report joins the code and the copied text; for example, copying "hello"
                    // reports "1500_hello".
                    AppUtils.report(apiIds.get("copy2Clipboard") + "_" + content);
                } catch (Exception e) {
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + "exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Runs inline on the worker thread and only reads the last known fix; it never requests
     * updates. The reply is "lat,lng" such as "22.5,114.0". Without a fix it is null, which
     * sendCallback turns into the string "null".
     */
    private void requestLocation(Context context, String sessionId, int callbackId, String funcName) {
        try {
            LocationManager locationManager =
                    (LocationManager) SdkEnv.getAppContext().getSystemService(Context.LOCATION_SERVICE);

      //精度等criteria
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

      //可用的位置提供器
            final String provider = locationManager.getBestProvider(criteria, true);

            // The error is sent only when fine and coarse location permissions are both denied;
            // either one is enough to continue.
            if (SdkEnv.getAppContext().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                    && SdkEnv.getAppContext().checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                sendCallbackError(sessionId, callbackId, "no location permminsion");
                return;
            }

            if (provider == null) {
                sendCallbackError(sessionId, callbackId, "no provider found.");
                return;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                sendCallback(sessionId, callbackId, "" + location.getLatitude() + "," + location.getLongitude());
            } else {
                sendCallback(sessionId, callbackId, null);
            }
        } catch (Throwable e) {
            sendCallbackError(sessionId, callbackId, e.getMessage());
        }
    }

    private void handleGetNetworkType(final String sessionId, final int callbackId, final String funcName, final String params) {

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // sendCallbackJson adds sessionId, callbackId and err_msg into this same object.
                // The page therefore receives networkType beside them, with no ret field.
                NetworkType networkInfo = NetworkMonitor.getNetworkType();
                try {
                    JSONObject json = new JSONObject();
                    json.put("networkType", networkInfo.getValue());
                    sendCallbackJson(sessionId, callbackId, json, null);
                } catch (JSONException e) {
                    sendCallbackError(sessionId, callbackId, e.getMessage());
                }
            }
        });
    }

    /**
     * Queued on the worker thread from inside a task already running there, so it runs after any
     * work posted before it.
     */
    private void handleGetInfo(String sessionId, int callbackId, String funcName, String params) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {

                String key = null;
                int simSlot = 0;

                if (!StringUtils.isEmpty(params)) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // key is read before simplot, so a missing or non-numeric simplot throws
                        // after key is set and simSlot stays 0. A missing key leaves key null,
                        // which ends in the error below.
                        key = jsonObject.getString("key");
                        simSlot = Integer.valueOf(jsonObject.optString("simplot"));
                    } catch (Exception ignored) {
                    }
                }

                if (StringUtils.isEmpty(key)) {
                    Logger.error("AndroidApiFroJS", "invoke " + funcName + ", argument key must be set");
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + ", argument key must be set");
                    return;
                }

                String value = null;
                String err_msg = null;
                // feature records which key was asked and is written only to the log at the end.
                // brand and imsi both use 6, and unknown keys use 99.
                int feature = 0;
                if (key.equals("imei")) {
                    feature = 0;
                    try {
                        value = AddressChecker.getImei(SdkEnv.getAppContext());
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                    }
                } else if (key.equals("guid")) {
                    feature = 1;
                    try {
                        value = SharkContext.getGuid();
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                    }
                } else if (key.equals("phone_number")) {
                    feature = 2;
                    try {
                        value = AddressChecker.getPhoneNumber(SdkEnv.getAppContext());
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                    }
                } else if (key.equals("lc")) {
                    feature = 3;
                    try {
                        value = ChannelUtils.format(SdkEnv.getRawSetting("lc"));
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                    }
                } else if (key.equals("android_os_build_model")) {
                    feature = 4;
                    try {
                        value = Build.MODEL;
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                    }
                } else if (key.equals("android_os_build_brand")) {
                    feature = 6;
                    try {
                        value = Build.BRAND;
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                    }
                } else if (key.equals("android_os_build_version_release")) {
                    feature = 5;
                    try {
                        value = Build.VERSION.RELEASE;
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                    }
                } else if("imsi".equals(key)){
                    feature = 6;
                    try {
                        // simSlot is passed to the adapter, and the returned object is cast to
                        // String.
                        value = (String)AdapterCenter.getInstance().getAdapterResult(1007, simSlot);
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                    }
                } else {
                    feature = 99;
                    err_msg = "unsupported key: " + key;
                }

                // An error from any branch takes precedence. Otherwise a null value is sent as an
                // empty string.
                if (err_msg != null) {
                    Logger.error("AndroidApiFroJS", "[w_v]getInfo(), key: " + key + " err_msg: " + err_msg);
                    sendCallbackError(sessionId, callbackId, err_msg);
                } else {
                    Logger.debug("AndroidApiFroJS", "[w_v]getInfo(), key: " + key + " value: " + value);
                    if (value == null) {
                        value = "";
                    }
                    sendCallback(sessionId, callbackId, value);
                }
//0: imei; 1 : guid; 2: 手机号码
//3: lc; 4: android_os_build_model; 5: android_os_build_version_release
                ArrayList<Integer> intValues = new ArrayList<Integer>();
                intValues.add(feature);
                Logger.debug("AndroidApiFroJS", "[w_v][wv_feature]getInfo()" + "|key: " + key + "|value: " + value + "|feature intValues: " + intValues);
            }
        });
    }

  //打开第三方应用
    public void launchThirdPartyApp(String sessionId, int callbackId, String funcName, String params) {
        // Each string field has its own catch, so an absent key leaves it null. optInt gives 0 for
        // an absent tipType or tipTime, so their -1 defaults are always overwritten.
        workHandler.post(new Runnable() {
            @Override
            public void run() {

                if (StringUtils.isEmpty(params)) {
                    sendCallbackError(sessionId, callbackId, "check_arg:params is null");
                    return;
                }


                String pkgName = null;
                String pkgSignature = null;
                String activity = null;
                String param = null;
                String action = null;
                String dataStr = null;
                int tipType = -1;
                int tipTime = -1;
                String tipMsg = null;
                String tryEmid = "1300";

                try {
                    JSONObject paramsObject = new JSONObject(params);
                    try {
                        pkgName = paramsObject.getString("pkgName");
                    } catch (JSONException e) {
                    }

                    try {
                        pkgSignature = paramsObject.getString("signature");
                    } catch (JSONException e) {
                    }

                    try {
                        activity = paramsObject.getString("activity");
                    } catch (JSONException e) {
                    }

                    try {
                        param = paramsObject.getString("param");
                    } catch (JSONException e) {
                    }

                    try {
                        action = paramsObject.getString("action");
                    } catch (JSONException e) {
                    }

                    try {
                        dataStr = paramsObject.getString("url");
                    } catch (JSONException e) {
                    }

                    tipType = paramsObject.optInt("tipType");
                    tipTime = paramsObject.optInt("tipTime");
                    tipMsg = paramsObject.optString("tipMsg");


              //优先查询是否有action传递:
                    if (action != null) {
                        tryEmid += "_action:" + action;
                        Intent intent = null;
                        if (!StringUtils.isEmpty(dataStr)) {
                            intent = new Intent(action, Uri.parse(dataStr));
                        } else {
                            intent = new Intent(action);
                        }
                        if (!StringUtils.isEmpty(param)) {
                            intent.putExtra("param", param);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(intent);
                    } else { //没有传递action则使用包名启动

                        // Without an action, pkgName is required, the app must be installed, and a
                        // given signature must pass AppUtils.isOfficial before anything is
                        // started.
                        if (StringUtils.isEmpty(pkgName)) {
                            sendCallbackError(sessionId, callbackId, "bad argument, action or pkgName must be set");
                            return;
                        }
                //校验应用是否存在、校验应用签名是否匹配
                        if (!AppUtils.isInstalled(pkgName)) {
                            sendCallbackError(sessionId, callbackId, "app not installed!");
                            return;
                        }

                        if (!StringUtils.isEmpty(pkgSignature)) { //需要校验签名，如果签名匹配则启动应用
                            if (!AppUtils.isOfficial(pkgName, pkgSignature)) {
                                sendCallbackError(sessionId, callbackId, "signature not match!");
                                return;
                            }
                        }

                        Intent intent = null;
                        // A named activity is targeted explicitly by class name. Otherwise the
                        // package's launch intent is used, and its absence is an error.
                        if (!StringUtils.isEmpty(activity)) {    //使用activity启动应用
                            tryEmid += "_" + pkgName + "_" + activity;
                            intent = new Intent();
                            intent.setClassName(pkgName, activity);
                        } else { //没有传递目标activity，则使用包名启动应用

                            tryEmid += "_" + pkgName;
                            intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                            if (intent == null) {
                                sendCallbackError(sessionId, callbackId, "app launch intent not found!");
                                return;
                            }
                        }

                //传递参数
                        if (!StringUtils.isEmpty(param)) {
                            intent.putExtra("param", param);
                        }
                        // NEW_TASK is needed because startActivity is called on the application
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(intent);
                  //提示消息，1-SDK使用TOAST提示
                        if (!TextUtils.isEmpty(tipMsg) && tipType != -1) {
                            tryEmid += "_" + tipType;
                            switch (tipType) {
                                case 1:
                                    Toast.makeText(context, tipMsg, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Reply 0 means startActivity returned without throwing, on either path.
                    sendCallback(sessionId, callbackId, 0);

                } catch (JSONException e) {
                    Logger.error("AndroidApiFroJS", "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                    return;
                } catch (Throwable e) {
                    Logger.error("AndroidApiFroJS", "invoke " + funcName + ", exception: " + e.getMessage());
                    sendCallbackError(sessionId, callbackId, "invoke " + funcName + ", exception: " + e.getMessage());
                    return;
                }
            }
        });
    }



    /**
     * Every value is stringified, and progress is a float. For example, onProgress(2048, 512)
     * sends state "2", progress "512.0" and totalSize "2048", and the finish state always sends
     * progress "100.0".
     */
    void sendDownloadProgress(String packagename, int state, float progress, long totalSize, String filePath ) {

      //下载进度变更通知
        JSONObject msgObject = new JSONObject();
        try {
      //下载状态
            msgObject.put("state", ""+state);
            msgObject.put("progress", ""+progress);
      //下载包大小
            msgObject.put("totalSize", ""+totalSize);
            msgObject.put("packagename", packagename);
            msgObject.put("filePath", filePath);
      //通知事件名称
            msgObject.put("eventName", "downloadChange");

            broadcastEvent(msgObject);
        } catch (JSONException ignored) {
        }
    }

/**
 * 获取字符串参数
 */
    private String parseStringArg(String sessionId, int callbackId, String funcName, String params, String argName, boolean allowEmpty) {
    //检查参数
        if (params == null) {
            sendCallbackError(sessionId, callbackId, "check_arg:params is null");
            return null;
        }

    //解析arguments的参数
        String argValue = null;
        // getString throws JSONException for a missing key, so absent arguments and unparsable
        // params share this error path and both return null.
        try {
            JSONObject paramsObject = new JSONObject(params);
            argValue = paramsObject.getString(argName);
        } catch (JSONException e) {
            Logger.error("AndroidApiFroJS", "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
            sendCallbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
            return null;
        }

    //判空
        if (argValue == null) {
            sendCallbackError(sessionId, callbackId, String.format("argument %s must not be null or empty", argName));
            return null;
        }

    //如果不允许空字符串, 则回调参数错误
        if (!allowEmpty && "".equals(argValue)) {
            sendCallbackError(sessionId, callbackId, String.format("argument %s must not be null or empty", argName));
            // Returns "" rather than null after the error callback, so callers must test with
            // isEmpty and not for null.
            return "";
        }

        return argValue;
    }

/**
 * 给网页端广播一个事件
 *
 * @param data 事件对象
 */
    public void broadcastEvent(final JSONObject data) {
        // Posted to the main looper so loadUrl runs there whatever thread raised the event. Single
        // quotes are backslash-escaped because the JSON sits inside a single-quoted JavaScript
        // string, so it's becomes it\'s.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("AndroidApiFroJS", "doBroadcast " + data.toString());
                webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')", data.toString().replace("'", "\\'")));
            }
        });
    }



    /**
     * Success reply without a completion hook; the result is stringified in
     * sendCallbackWithResult.
     */
    void sendCallback(String sessionId, int callbackId, Object result) {
        sendCallbackWithResult(sessionId, callbackId, result, null);
    }

  //向网页环境发送调用结果的callback
    private void sendCallbackWithResult(final String sessionId, final int callbackId, final Object result, final ResultCallback resultCallback) {
        // ret is built by string concatenation, so true arrives as "true", 100 as "100" and null
        // as "null", and err_msg here is "ok". A given resultCallback runs on the main thread with
        // 0, after the script is loaded.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject msgObject = new JSONObject();
                try {
                    msgObject.put("sessionId", ""+sessionId);
                    msgObject.put("callbackId", ""+callbackId);
                    msgObject.put("err_msg", "ok");
                    // A JSONException is only printed, and the object is still sent with whatever
                    // fields were set.
                    msgObject.put("ret", "" + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String content = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", msgObject.toString().replace("'", "\\'"));
                webView.loadUrl(content);

                Logger.debug("AndroidApiFroJS", "doCallback " + "Object callbackId = " + callbackId + " content = " + content);
                if (resultCallback != null) {
                    resultCallback.onComplete(0);
                }
            }
        });
    }

  //向网页环境发送调用结果的callback
    private void sendCallbackJson(final String sessionId, final int callbackId, final JSONObject result, final ResultCallback resultCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes the reply fields into the caller's object itself, so the caller's
                    // data and these fields travel together in one message.
                    result.put("sessionId", "" + sessionId);
                    result.put("callbackId", "" + callbackId);
                    result.put("err_msg", "ok");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String content = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", result.toString().replace("'", "\\'"));
                if (content != null) {
                    webView.loadUrl(content);
                }

                Logger.debug("AndroidApiFroJS", "doCallback " + "JSONObject callbackId = " + callbackId + " content = " + content);
                if (resultCallback != null) {
                    resultCallback.onComplete(0);
                }
            }
        });
    }

  //向网页环境发送调用出错的callback
    void sendCallbackError(final String sessionId, final int callbackId, final String err_msg) {
        // Uses the same layout as a success reply, but with the message as err_msg and ret "-1"; a
        // null message is sent as "null". Because loadUrl is inside the try, a JSONException here
        // means nothing reaches the page.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject msgObject = new JSONObject();
                try {
                    msgObject.put("sessionId", ""+sessionId);
                    msgObject.put("callbackId", "" + callbackId);
                    msgObject.put("err_msg", "" + err_msg);
                    msgObject.put("ret", "-1");

                    String content = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", msgObject.toString().replace("'", "\\'"));
                    webView.loadUrl(content);
                    Logger.debug("AndroidApiFroJS", "doCallbackError = "+msgObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Codes are grouped by hundreds per category, for example gotoQQSecure 400 and launch3rdApp
     * 1300. Callers look names up with get and String.valueOf, so a name with no entry would be
     * reported as "null". Several names here have no built-in branch in dispatchApiCall.
     */
    private Map buildApiCodeMap() {
        Map map = new HashMap();
//基础API
        map.put("appKey", 3);
        map.put("platform", 4);
        map.put("apiVersion", 5);
        map.put("isTcsWebview", 6);
        map.put("checkPermission", 7);

//分享类fun start at 300
        map.put("shareTimeline", 300);
        map.put("sendAppMessage", 301);
        map.put("share2App", 302);
//跳转安全中心
        map.put("gotoQQSecure", 400);

//UI类fun start at 500
        map.put("setTitle", 500);
        map.put("setRightTopBtnShowable", 501);
        map.put("setMenuItemsShowable", 502);
        map.put("customMenuItems", 505);

//地理位置fun start at 600
        map.put("getLocation", 600);

//qq登陆fun start at 700
        map.put("getQQLoginState", 700);
        map.put("getQQLoginKey", 701);
        map.put("loginQQ", 702);
        map.put("logoutQQ", 703);
        map.put("loginWX", 704);
        map.put("getWXLoginState", 705);
        map.put("login", 710);
        map.put("getActToken", 711);


//qua fun start at 800
        map.put("isPkgInstalled", 800);
        map.put("isPkgOfficial", 801);
        map.put("getPkgVersionCode", 802);
        map.put("getPkgVersionName", 803);


//应用下载
        map.put("kcDownload", 901);
        map.put("pauseDownloadTask", 902);
        map.put("continueDownloadTask", 903);
        map.put("checkDownloadState", 904);
        map.put("installApp", 905);

//其他statistic fun start at 1200
        map.put("getInfo", 1200);
        map.put("getNetworkType", 1201);

//启动第三方应用
        map.put("launch3rdApp", 1300);

//消息分发
        map.put("sendMessage", 1400);

///剪切 复制 fun start at 1500
        map.put("copy2Clipboard", 1500);

//切换键盘 fun start at 1600
        map.put("toggleSoftInput", 1600);
        map.put("clearAllCookie", 1601);
        map.put("insertQQSecureUsageRecord", 1602);
        map.put("stringEmid", 1604);
        map.put("actionEmid", 1605);
        map.put("getInstalledPackages", 1606);
        map.put("kcManuallyLogin", 1607);

        return map;
    }



    /**
     * Invoked with 0 on the main thread once a success reply's script has been loaded.
     */
    interface ResultCallback {
        void onComplete(int ret);

    }

    /**
     * Shows the toast on whichever thread calls it; in this file that is the worker thread, from
     * the copy2Clipboard handler.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


}
