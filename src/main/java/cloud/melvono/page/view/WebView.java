/*
 * Configures a full-screen WebView for its hosting MainPage, which must be the context it is built
 * with. Every constructor runs init once, and init sets up the settings and two clients. The
 * chrome client moves full-screen custom content (such as video) into the page's custom container,
 * hides the web view and switches the page to landscape. The view client shows the page's progress
 * indicator when a load starts and hides it when the load finishes.
 */
package cloud.melvono.page.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import cloud.melvono.page.MainPage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebView extends android.webkit.WebView {
    /**
     * The hosting activity, taken from the constructor's context; both clients use it for
     * progress, the custom-view container and orientation.
     */
    private MainPage page;

    public WebView(Context context) {
        // Both shorter constructors delegate to the three-argument one, so init runs exactly once
        // per instance whichever is used.
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context, AttributeSet attrs) {
        // This cast throws ClassCastException if the context is anything other than a MainPage,
        // for example a wrapper around one.
        page = (MainPage) context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVerticalScrollBarEnabled(false);//隐藏垂直滚动条

        WebSettings settings = getSettings();
        settings.setUseWideViewPort(true);//使用宽视口，适应各种分辨率
        settings.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setAllowFileAccess(true);//允许文件访问
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//优先渲染界面
        settings.setAppCacheEnabled(true);//打开缓存功能
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式

        // From API 16 the setter is called directly; older versions look it up reflectively so
        // this still compiles and runs there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                // If the method is missing, the exception is printed, the default stays in place
                // and init carries on.
                Method method = settings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null)
                    method.invoke(settings, false);// 获得setAllowUniversalAccessFromFileURLs这个函数，然后让false关闭文件页面的跨域访问
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, compatibility mode lets an HTTPS page load some insecure
            // subresources under WebView's own rules rather than blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        setWebChromeClient(new WebChromeClient() {
            // Non-null only while a custom view is shown; it guards against a second show and
            // tells hide whether there is anything to remove.
            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // A second show request while one is already active is refused at once by
                // reporting it hidden to its callback.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                mCustomView = view;
                // The custom view goes into the page's container and the web view is hidden, so
                // only the full-screen content stays visible.
                page.getViewCustom().addView(mCustomView);
                mCustomViewCallback = callback;
                WebView.this.setVisibility(GONE);
                page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                // Visibility is restored before the null check, so even an unmatched hide brings
                // the web view back.
                WebView.this.setVisibility(VISIBLE);
                if (mCustomView == null) {
                    return;
                }

                mCustomView.setVisibility(GONE);
                page.getViewCustom().removeView(mCustomView);
                // The callback is told after the view is removed, and the field is cleared so the
                // next show is accepted; orientation is then forced to portrait, not to what it
                // was before.
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with showProgress in onPageStarted, so the indicator covers each load from
                // start to finish.
                page.hideProgress();
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                page.showProgress();
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

}
