/*
 * Acts as a WebView callback set that ignores page events and turns each download request into a
 * DownloadManager job saved under Downloads/kcdownload. When a job completes, it starts the
 * package installer. onDownloadStart registers a completion receiver and posts the work to a
 * handler on the CoreLooperProvider looper. pendingDownloads maps each enqueued id to its path, so
 * the receiver installs only this object's downloads and a second request for the same path is
 * refused. clearDownloads drops the map and unregisters the receiver.
 */
package jalmerex.nsd;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebDownloadClient
  implements WebViewCallbacks
{
  private Context context;
  // download id -> absolute path of the target file
  private Map pendingDownloads = new HashMap();
  private BroadcastReceiver downloadReceiver = null;
  /**
   * Stays null when the handler cannot be created, and then onDownloadStart does nothing.
   */
  private Handler handler = null;
  
  public WebDownloadClient(Context context)
  {
    this.context = context;
    try
    {
      handler = new Handler(CoreLooperProvider.getLooper());
    }
    catch (Throwable throwable) {}
  }
  
  /**
   * Enqueued jobs keep running in DownloadManager, but their completion no longer opens the
   * installer because their ids are gone. The receiver is nulled so that the next download
   * registers a new one.
   */
  public void clearDownloads()
  {
    try
    {
      pendingDownloads.clear();
      if (downloadReceiver != null) {
        context.unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
      }
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
    }
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Returning false lets the WebView load every URL itself.
    return false;
  }
  
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {}
  
  @Override
  public void onPageFinished(WebView view, String url) {}
  
  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {}
  
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
  
  @Override
  public void onProgressChanged(WebView view, int newProgress) {}
  
  @Override
  public void onReceivedTitle(WebView view, String title) {}
  
  @Override
  public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength)
  {
    try
    {
      if (handler == null) {
        return;
      }
      // Registered before the job is posted, so a receiver is in place before any job is enqueued.
      registerDownloadReceiver();
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            // Fallback name used when Content-Disposition gives none.
            String fileName = "JalmeRexDownload.apk";
            
            if (contentDisposition != null)
            {
              int i = contentDisposition.indexOf("filename=");
              // Only a filename= found after the first character is used. At index 0 the default
              // name stays.
              if (i > 0)
              {
                // fileNameOf keeps only the last path segment, so a value like a/b.apk becomes
                // b.apk.
                String name = fileNameOf(contentDisposition.substring(i + "filename=".length()));
                if (name != null) {
                  fileName = name;
                }
              }
            }
            if (!hasStoragePermission()) {
              showToast("请打开存储权限后重试");
            }
            boolean alreadyDownloading = false;
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "kcdownload" + File.separator + fileName;
            File file = new File(filePath);
            // Refuses a second download of the same absolute path while its id is still pending.
            Iterator iterator = pendingDownloads.values().iterator();
            while (iterator.hasNext())
            {
              String pendingPath = (String)iterator.next();
              if (!pendingPath.equals(file.getAbsolutePath())) {
                continue;
              }
              alreadyDownloading = true;
              break;
            }
            if (alreadyDownloading)
            {
              showToast("文件已经在下载中...");
              return;
            }
            // An existing file counts only if a successful download of this app produced it.
            // Otherwise it is downloaded again over the same path.
            long finishedId = file.exists() ? finishedDownloadOf(file) : -1L;
            if (finishedId != -1L)
            {
              showToast("安装包已存在，开始安装");
              openApk(file.getAbsolutePath(), finishedId);
            }
            else
            {
              DownloadManager downloadManager = (DownloadManager)context.getSystemService("download");
              
              Uri uri = Uri.parse(url);
              DownloadManager.Request request = new DownloadManager.Request(uri);
              request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "kcdownload" + File.separator + fileName);
              // 3 combines DownloadManager's mobile (1) and Wi-Fi (2) network flags.
              request.setAllowedNetworkTypes(3);
              request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
              request.setVisibleInDownloadsUi(true);
              request.setTitle("下载" + fileName);
              request.setDescription("王卡个人中心");
              request.setMimeType("application/vnd.android.package-archive");
              
              long downloadId = downloadManager.enqueue(request);
              // The id is boxed to a Long key. The receiver's get and remove box the same long, so
              // the lookups match.
              pendingDownloads.put(downloadId, file.getAbsolutePath());
              showToast("开始下载");
            }
          }
          catch (Throwable throwable) {}
        }
      });
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
    }
  }
  
  @Override
  public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {}
  
  @Override
  public void onHideCustomView() {}
  
  @Override
  public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {}
  
  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result)
  {
    return false;
  }
  
  // Last path segment of the given name, or null if there is none.
  private static String fileNameOf(String name)
  {
    // File.getName drops any leading directories, which keeps the target inside kcdownload. Empty,
    // . and .. are rejected.
    String fileName = new File(name).getName();
    if ((fileName.length() == 0) || (fileName.equals(".")) || (fileName.equals(".."))) {
      return null;
    }
    return fileName;
  }
  
  // Id of this app's finished download that wrote the file, or -1: the folder is shared, so
  // another app may have put it there.
  private long finishedDownloadOf(File file)
  {
    // Scans every successful download and compares its local URI with the file URI string of the
    // target.
    Cursor cursor = ((DownloadManager)context.getSystemService("download")).query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
    try
    {
      while ((cursor != null) && (cursor.moveToNext())) {
        if (Uri.fromFile(file).toString().equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))) {
          return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
      }
    }
    finally
    {
      // Closing here also covers the early return from inside the loop.
      if (cursor != null) {
        cursor.close();
      }
    }
    return -1L;
  }
  
  // Starts the installer on the download's content URI (a file URI throws from Android 7 on);
  // deletes the file if that fails.
  private void openApk(String path, long id)
  {
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      // NEW_TASK is needed when context is not an Activity. The read grant lets the installer open
      // the content URI.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(((DownloadManager)context.getSystemService("download")).getUriForDownloadedFile(id), "application/vnd.android.package-archive");
      context.startActivity(intent);
    }
    catch (Throwable throwable)
    {
      try
      {
        // With the file gone, the next request for the same name downloads it again instead of
        // retrying this install.
        new File(path).delete();
      }
      catch (Throwable deleteError) {}
    }
  }
  
  private void registerDownloadReceiver()
  {
    try
    {
      // Only one receiver is registered until clearDownloads releases it.
      if (downloadReceiver == null)
      {
        downloadReceiver = new BroadcastReceiver()
        {
          public void onReceive(Context receiverContext, Intent intent)
          {
            try
            {
              if ((intent != null) && (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")))
              {
                // Ids that this object did not enqueue have no path and are only removed, so other
                // downloads never open the installer.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                String path = (String)pendingDownloads.get(downloadId);
                if (path != null) {
                  openApk(path, downloadId);
                }
                pendingDownloads.remove(downloadId);
              }
            }
            catch (Throwable throwable) {}
          }
        };
        // With this handler, onReceive runs on the CoreLooperProvider looper instead of the main
        // thread.
        Handler receiverHandler = new Handler(CoreLooperProvider.getLooper());
        
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        
        context.registerReceiver(downloadReceiver, intentFilter, null, receiverHandler);
      }
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
    }
  }
  
  private void showToast(final String text)
  {
    // Posted to the main looper because callers run on the handler thread. Errors while showing
    // the toast are ignored.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        catch (Throwable throwable) {}
      }
    });
  }
  
  private boolean hasStoragePermission()
  {
    // Before Android 6 the permission is granted at install time, so only newer versions need the
    // runtime check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
    return true;
  }
}
