/*
 * Declares the WebView and chrome events a listener receives: navigation and load progress, SSL
 * and load errors, titles, download starts, custom views, history updates and JavaScript alerts;
 * WebDownloadClient implements it and acts only on onDownloadStart.
 */
package jalmerex.nsd;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public abstract interface WebViewCallbacks
{
  public abstract boolean shouldOverrideUrlLoading(WebView view, String url);
  
  public abstract void onPageStarted(WebView view, String url, Bitmap favicon);
  
  public abstract void onPageFinished(WebView view, String url);
  
  public abstract void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
  
  public abstract void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
  
  public abstract void onProgressChanged(WebView view, int newProgress);
  
  public abstract void onReceivedTitle(WebView view, String title);
  
  /**
   * Gets the URL, user agent, Content-Disposition header, MIME type and length of a file the page
   * asks to download.
   */
  public abstract void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
  
  public abstract void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);
  
  public abstract void onHideCustomView();
  
  public abstract void onUpdateVisitedHistory(WebView view, String url, boolean isReload);
  
  public abstract boolean onJsAlert(WebView view, String url, String message, JsResult result);
}
