/*
 * Shows the page given by the "url" extra in a WebView that fills the screen, titled by the
 * "title" extra.
 */
package cloud.melvono.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * 网页页面：标题取 extra "title"，加载 extra "url"
 */
public class WebPage extends BasePage {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));

        webView = new WebView(this);
        // Scripts on loaded pages run; they are off by default in WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
