package jalmerex.nsd;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view whose pages talk to the SDK through {@link WebViewJsBridge}.
 */
public class WebViewHost extends WebView {

    public WebViewHost(Context context) {
        super(context);
    }
}
