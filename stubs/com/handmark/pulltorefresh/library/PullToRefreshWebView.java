// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshWebView (Android-PullToRefresh
// library, not served here): holds a WebView (getRefreshableView) that fills it. Pulling the page
// down from its top reloads it; the spinner goes away when the page has loaded.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class PullToRefreshWebView extends SwipeRefreshLayout {
    private final WebView webView;

    public PullToRefreshWebView(Context context) {
        this(context, null);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    setRefreshing(false);
                }
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    public WebView getRefreshableView() {
        return webView;
    }
}
