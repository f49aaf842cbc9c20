/*
 * Hosts a pull-to-refresh WebView for the protect pages. It is kept as one static instance that
 * `onDestory` clears. `initView` inflates the layout, sets up a client that toggles a loading
 * popup and an error view, registers an `LKJSObject` as `APPJs`, builds the page URL from its
 * arguments and loads it. Links to a host other than the loaded page's host are handed to an
 * outside app. `onDestory` tears down the WebView and drops every view reference.
 */
package com.pelvonor.chat.customview.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * 守护WebView
 */
public class ProtectOpenWebView extends View {

    /**
     * Created from the context of the first `getInstance` call; later calls return the same object
     * whatever context they pass.
     */
    private static ProtectOpenWebView ourInstance;
    // 页面根视图
    private View mRootView;
    private PullToRefreshWebView mWebView;
    private View mErrorView;

    /**
     * True only until the first page finishes or fails, so only the first load shows the loading
     * popup; pull-to-refresh and retry do not.
     */
    private boolean showLoading = true;
    private boolean mLoadError;
    /**
     * Host of the URL loaded by `initView`, used to decide which links leave the WebView; null
     * turns that check off.
     */
    private String mHost;
    private TextView mRefresh;

    private LKJSObject jsObect;

    public ProtectOpenWebView(Context context) {
        super(context);
    }

    public ProtectOpenWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public static ProtectOpenWebView getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new ProtectOpenWebView(context);
        }
        return ourInstance;
    }

    /**
     * `user_id` and `from` must be non-null; `from` chooses the page, "me" or "other", and any
     * other value leaves the URL null.
     */
    public View initView(final Context context, String type, String user_id, String from) {
        showLoading = true;

        mRootView = LayoutInflater.from(context).inflate(R.layout.fragment_webview_protect, null);

        mWebView = (PullToRefreshWebView) mRootView.findViewById(R.id.webview_protect);
        mErrorView = mRootView.findViewById(R.id.webview_protect_error);
        mErrorView.setVisibility(View.GONE);

        mRefresh = (TextView) mRootView.findViewById(R.id.protect_open_webview_error_btn);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.getRefreshableView().reload();
                }
            }
        });

        // Loads an empty HTML document before the client is set and the real URL is loaded.
        mWebView.getRefreshableView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebView.getRefreshableView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: with `mHost` set, a link on a different host opens in an outside app
                // and returns true so the WebView stays put; a same-host link loads here.
                if (mHost != null && !mHost.equals(Uri.parse(url).getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // `NEW_TASK` lets the start work even when `context` is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The flag is cleared at each page start, so only errors from the current load
                // count.
                mLoadError = false;
                if (showLoading) {
                    PopLoading.getInstance().setText(context.getString(R.string.pop_loading)).show(context);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PopLoading.getInstance().hide(context);
                showLoading = false;
                if (mErrorView != null && mWebView != null) {
                    // The error view is hidden only after a load with no error, while it is
                    // showing and the network is up; a load that failed leaves it visible.
                    if (!mLoadError && mErrorView.getVisibility() == VISIBLE && NetworkUtil.isNetAvailable(context)) {
                        mErrorView.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mLoadError = true;
                // The error page hides the WebView, and its retry button reloads the same page.
                showErrorPage();
                PopLoading.getInstance().hide(context);
                showLoading = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                handler.cancel();
            }
        });

        mWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
        mWebView.getRefreshableView().getSettings().setAppCacheEnabled(false);
        mWebView.getRefreshableView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 允许JS自动打开窗口
        mWebView.getRefreshableView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        jsObect = new LKJSObject(context);
        // Page scripts reach the `LKJSObject` methods under the name `APPJs`.
        mWebView.getRefreshableView().addJavascriptInterface(jsObect, "APPJs");
        String url = null;
        // A `user_id` of "0" becomes an empty value: with `user_id` "0" and `type` "2" this yields
        // "&to_uid=&created_in=2".
        String params = "&to_uid=" + (user_id.equals("0") ? "" : user_id) + "&created_in=" + type;

        if (from.equals("me")) {
            url = ApiUtils.getApiWardCreateWebView(params);
        } else if (from.equals("other")) {
            url = ApiUtils.getApiWardIndex(params);
        }
        // The host is read from the chosen URL, so redirects within that host stay in the WebView.
        mHost = url == null ? null : Uri.parse(url).getHost();
        mWebView.getRefreshableView().loadUrl(url);

        return mRootView;
    }

    public PullToRefreshWebView getWebView() {
        return mWebView;
    }

    private void showErrorPage() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void onDestory() {
        // Clears the static reference only if it still points here, so a newer instance is kept.
        if (ourInstance == this) {
            ourInstance = null;
        }
        if (mWebView != null && mWebView.getRefreshableView() != null) {
            // The WebView is blanked, its history cleared and then detached from its parent before
            // `destroy`. The cast assumes the parent is a `ViewGroup`.
            mWebView.getRefreshableView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.getRefreshableView().clearHistory();

            ((ViewGroup) mWebView.getRefreshableView().getParent()).removeView(mWebView.getRefreshableView());
            mWebView.getRefreshableView().destroy();

            // These references are dropped only when the WebView existed, so a second call finds
            // `mWebView` null and does nothing.
            mRefresh.setOnClickListener(null);
            mWebView = null;
            mRootView = null;
            mErrorView = null;
            mRefresh = null;
            jsObect = null;
        }
    }
}
