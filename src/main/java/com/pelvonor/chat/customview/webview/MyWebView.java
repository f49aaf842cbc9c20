package com.pelvonor.chat.customview.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvonor.chat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen in-app browser shown over the calling activity: a top bar with a back button and a
 * title over a WebView that loads the given url. One instance serves the app; getInstance() clears
 * the options of the previous caller, and the setters return the instance for chaining. A JS
 * object, when given, is exposed to the page as "APPJs".
 */
public class MyWebView {

    private static final String JS_NAME = "APPJs";
    private static final String DEFAULT_BACK_TEXT = "返回";

    private static MyWebView _instance;

    private String title;
    private String url;
    private String backText;
    private int titleColorRes;
    private int topColorRes;
    private Object jsObj;
    private Map<String, String> additionalHttpHeaders;

    private Dialog dialog;
    private Activity owner;
    private WebView webView;

    public static MyWebView getInstance() {
        if (_instance == null) {
            _instance = new MyWebView();
        }
        _instance.title = null;
        _instance.url = null;
        _instance.backText = null;
        _instance.titleColorRes = 0;
        _instance.topColorRes = 0;
        _instance.jsObj = null;
        _instance.additionalHttpHeaders = null;
        return _instance;
    }

    public MyWebView setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyWebView setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Text beside the back arrow; "" shows the arrow alone.
     */
    public MyWebView setBack_text(String backText) {
        this.backText = backText;
        return this;
    }

    /**
     * @param titleColorRes colour resource of the title and back texts
     */
    public MyWebView setTitle_color(int titleColorRes) {
        this.titleColorRes = titleColorRes;
        return this;
    }

    /**
     * @param topColorRes colour resource of the top bar
     */
    public MyWebView setTop_color(int topColorRes) {
        this.topColorRes = topColorRes;
        return this;
    }

    /**
     * @param jsObj the object (an LKJSObject or one of its kind) whose @JavascriptInterface
     *              methods the page may call as APPJs
     */
    public MyWebView setJSObj(Object jsObj) {
        this.jsObj = jsObj;
        return this;
    }

    /**
     * The page is requested with this value as its Referer header.
     */
    public MyWebView setAdditionalHttpHeaders(String referer) {
        additionalHttpHeaders = new HashMap<>();
        additionalHttpHeaders.put("Referer", referer);
        return this;
    }

    /**
     * Opens the page over the activity behind context; a page already open is closed first. A
     * context with no live activity, or no url, shows nothing.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void show(Context context) {
        final Activity activity = scanForActivity(context);
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            close();
            owner = activity;
            dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.v_my_webview);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            View topBar = dialog.findViewById(R.id.v_webview_top);
            TextView titleView = (TextView) dialog.findViewById(R.id.v_webview_title);
            TextView backView = (TextView) dialog.findViewById(R.id.v_webview_back);
            final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.v_webview_progress);
            webView = (WebView) dialog.findViewById(R.id.v_webview_web);

            titleView.setText(title != null ? title : "");
            backView.setText("‹ " + (backText != null ? backText : DEFAULT_BACK_TEXT));
            if (titleColorRes != 0) {
                int color = activity.getResources().getColor(titleColorRes);
                titleView.setTextColor(color);
                backView.setTextColor(color);
            }
            if (topColorRes != 0) {
                topBar.setBackgroundColor(activity.getResources().getColor(topColorRes));
            }
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            final String homeUrl = url;
            final boolean bridged = jsObj != null;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                    // With APPJs exposed, pages of other hosts open outside this view.
                    if (!bridged || isSameHost(homeUrl, newUrl)) {
                        return false;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                }
            });
            if (jsObj != null) {
                webView.addJavascriptInterface(jsObj, JS_NAME);
            }

            // Back steps through the page history first and closes the page at its start.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            close();
                        }
                        return true;
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            if (additionalHttpHeaders != null) {
                webView.loadUrl(url, additionalHttpHeaders);
            } else {
                webView.loadUrl(url);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the page. A context whose activity is not the one the page shows over leaves it open.
     */
    public void hide(Context context) {
        Activity activity = scanForActivity(context);
        if (activity != null && owner != null && activity != owner) {
            return;
        }
        close();
    }

    private void close() {
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.removeJavascriptInterface(JS_NAME);
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
        owner = null;
    }

    private static boolean isSameHost(String a, String b) {
        String hostA = Uri.parse(a).getHost();
        String hostB = b == null ? null : Uri.parse(b).getHost();
        return hostA != null && hostA.equalsIgnoreCase(hostB);
    }

    private static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return null;
    }
}
