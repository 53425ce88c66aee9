/*
 * Hosts the app's main screen: a splash image with a skippable countdown, laid over a WebView that
 * loads the bundled index.html and exposes AppInterface to its scripts under the name "Android".
 * onCreate builds a main-thread Handler, then initView calls PushProxy.Connect and sets up the
 * WebView. The first onPageFinished starts the countdown. Its end, or the skip button, hides the
 * splash and replays any push payload carried by the launching intent. Upload callbacks and
 * download progress and success post Messages to the Handler, keyed by what (1 upload, 2 download,
 * 3 open, 4 install) and arg1 (a percentage, 100 for done, -1 for failed), so the dialogs are
 * updated on the main thread.
 */
package cloud.melvono.page;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cloud.melvono.api.ApiHttp;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.ACode;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.api.task.DownloadTask;
import cloud.melvono.api.util.ConvertUtil;
import cloud.melvono.page.entity.AppInterface;
import cloud.melvono.page.util.FileUtil;
import cloud.melvono.push.PushProxy;

import com.hb.dialog.myDialog.MyAlertDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainPage extends AppCompatActivity {
    
    private ProgressDialog progressDialog;
    private DownloadTask downloadTask;
    private ImageView imgWelcome;
    private Button btnSkip;
    
    /**
     * Set true by the first onPageFinished. It keeps the countdown from restarting on later page
     * loads and stops permission results from running initView again.
     */
    private boolean load = false;
    private String mBaseUrl = "file:///android_asset/index.html";
    public WebView mWebView;
    private AppInterface appInterface;
    
    private Handler handler;
    private final Handler delayHandler = new Handler();
    /**
     * True while a download runs. It is set in download and cleared when the download reports a
     * result or the progress dialog's cancel button is pressed, so a second request is refused
     * meanwhile.
     */
    private boolean downing = false;
    /**
     * Local target path of the current download, which the Handler reads again when the finished
     * file must be opened or installed.
     */
    private String downloadFile = null;
    /**
     * Set by upload and shown in the failure dialogs as the path.
     */
    private String fileUrl = null;
    /**
     * Indeterminate dialog for showProgress() and hideProgress(), built lazily and reused. It is
     * separate from progressDialog, which each titled showProgress call replaces.
     */
    private ProgressDialog customDialog = null;
    private static final int REQUEST_PERMISSION = 0;
    /**
     * Container that holds a page's fullscreen video view while the WebView is hidden.
     */
    private FrameLayout viewCustom;
    public BaseApplication app;
    
    //欢迎界面展示秒数
    int second = 0;
    
    // startActivityForResult 的结果回调
    private OnActivityResult onActivityResult;
    
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, otherwise the window throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_vue);
        
        //加载欢迎界面
        imgWelcome = this.findViewById(R.id.img_welcome);
        // The splash drawable is looked up by name at runtime, and getIdentifier returns 0 when no
        // drawable named welcome exists.
        imgWelcome.setImageResource(getResources().getIdentifier("welcome", "drawable", getPackageName()));

        btnSkip = this.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending countdown tick, so delay() cannot call showView a second time
                // after the skip.
                delayHandler.removeCallbacksAndMessages(null);
                showView();
            }
        });
        // Kept hidden until delay() starts counting, so the button only appears while the
        // countdown is above zero.
        btnSkip.setVisibility(View.INVISIBLE);
        
        //读取欢迎界面展示时间
        int load_delay = getResources().getIdentifier("load_delay", "string", getPackageName());
        // getIdentifier returns 0 when the string resource is absent. In that case second stays 0
        // and the splash goes away as soon as the page finishes loading.
        if(load_delay > 0) {
            String delay = getResources().getString(load_delay);
            if(delay != null) {
                second = ConvertUtil.StringToInt(delay);
            }
        }
        
        viewCustom = findViewById(R.id.body);
        app = (BaseApplication) getApplicationContext();
        // Created in onCreate on the main thread, so handleMessage runs there even when callbacks
        // post from other threads. what selects the branch: 1 upload, 2 download progress or
        // plain-download completion, 3 open the finished file, 4 install it. Any other value is
        // ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    handleUpload(msg);
                } else if (msg.what == 2) {
                    handleDownload(msg);
                } else if (msg.what == 3) {
                    progressDialog.dismiss();
                    // When FileUtil.OpenFile reports false, a dialog names the file instead.
                    if(!FileUtil.OpenFile(MainPage.this, downloadFile)) {
                        showOpenFail(downloadFile);
                    }
                } else if (msg.what == 4) {
                    progressDialog.dismiss();
                    Install(MainPage.this, downloadFile);
                }
            }
        };
        initView();
    }
    
    /**
     * Hands the downloaded file to the system installer through an ACTION_VIEW intent with the
     * package-archive MIME type.
     */
    private void Install(Context context, String filePath){
        File file=new File(filePath);
        Log.e("TAG", "Install: "+filePath );
        // 跳转到新版本应用安装页面
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // 判断版本大于等于7.0 适配android7.0以后安装问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The authority has to match a FileProvider declared under packageName +
            // ".FileProvider", otherwise getUriForFile throws IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(context,
                            getPackageName()+".FileProvider",
                            file),
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }
    
    /**
     * 请求权限
     */
    public void requestPermissions() {
        // Runtime permission prompts exist only from Android 6.0. Older versions grant at install
        // time, so nothing is requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perList = new ArrayList<>();
            perList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            perList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            perList.add(Manifest.permission.CAMERA);
            perList.add(Manifest.permission.RECORD_AUDIO);
            perList.add(Manifest.permission.CALL_PHONE);
            perList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            perList.add(Manifest.permission.CAPTURE_VIDEO_OUTPUT);
            perList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            perList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            perList.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION.
            this.requestPermissions(perList.toArray(new String[perList.size()]), REQUEST_PERMISSION);
        }
    }
    
    /**
     * Whatever the user grants or denies, a REQUEST_PERMISSION result that comes before the first
     * page load runs initView again, which reconnects push and reloads the WebView.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //不需要在ready后重新初始化
        if (requestCode == REQUEST_PERMISSION && !this.load) {
            initView();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    
    public FrameLayout getViewCustom() {
        return viewCustom;
    }
    
    
    // 初始化控件
    private void initView() {
        // Called from onCreate and again from permission results before the first load, so both
        // steps can run more than once.
        PushProxy.Connect(this);
        initWebView();
    }
    
    private void handlePush() {
        // Push-launched intents carry a Base64 string under "aurl". Launches without extras or
        // without that key do nothing here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //是否PUSH事件
            String aurl = bundle.getString("aurl");
            if (aurl != null) {
                // The decoded text is parsed as AData. A type of "APP" passes the data to webCall,
                // and any other type sends the raw decoded string to nativeCall.
                String str = new String(Base64.decode(aurl, Base64.DEFAULT));
                AData data = new AData(str);
                if(data.getString("type").equals("APP")) {
                    appInterface.webCall(data);
                } else {
                    appInterface.nativeCall(str);
                }
            }
        }
    }
    /**
     * 欢迎界面倒计时，结束后显示页面
     */
    private void delay() {
        Log.e("time", second + "-" + new Date().getTime());
        // Runs once per second. With second = 3 the button shows 3, 2 and 1 one second apart, and
        // the next call finds 0 and calls showView, so the splash lasts about three seconds after
        // the page loads.
        if(second <= 0) {
            showView();
            return;
        }
        btnSkip.setVisibility(View.VISIBLE);
        btnSkip.setText(String.format("跳过 %s", second));
        second--;
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                Log.e("handle", "delay");
                delay();
            }
        }, 1000);
    }
    // 显示Web且拉取推送
    private void showView() {
        // Clears fullscreen so the status bar shows together with the web page.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        btnSkip.setVisibility(View.INVISIBLE);
        imgWelcome.setVisibility(View.INVISIBLE);
        // 读取推送
        handlePush();
    }
    
    // 初始化WEBVIEW
    private void initWebView() {
        mWebView = findViewById(R.id.webview);

        mWebView.loadUrl(mBaseUrl);
        appInterface = new AppInterface(this, mWebView);
        // Scripts in this WebView reach AppInterface as the global Android object.
        // shouldOverrideUrlLoading keeps non-asset URLs out of this view.
        mWebView.addJavascriptInterface(appInterface, "Android");
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        // Pins text scaling at 100%, so the system font size setting does not resize the page.
        webSettings.setTextZoom(100);
        
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        //允许 JS 自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置 WebView 的默认文本编码。
        webSettings.setDefaultTextEncodingName("utf-8");
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //启用或禁用 WebView 中的应用缓存。
        webSettings.setAppCacheEnabled(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用或禁用网页上的缩放。
        webSettings.setBuiltInZoomControls(false);
        //设置是否显示缩放控制组件。
        webSettings.setDisplayZoomControls(false);

        
        //设置是否启用了 DOM 存储API。默认为false
        webSettings.setDomStorageEnabled(true);
        // From API 16 the setter is called directly. Below that, reflection looks it up and any
        // failure is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }else{
            //需要API 16支持
            Method m = null;
            try {
                m = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webSettings, false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Compatibility mode lets a secure page load some insecure subresources, in the way common
        // browsers do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Fullscreen video: the page's custom view goes into viewCustom, the WebView is hidden and
        // the screen is forced to landscape until the page leaves fullscreen.
        mWebView.setWebChromeClient(new WebChromeClient() {
            
            private WebChromeClient.CustomViewCallback mCustomViewCallback;
            
            private View mCustomView;
            
            // 全屏播放
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                
                // Only one custom view is held at a time. A second request is refused at once
                // through its own callback.
                if (this.mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                
                mCustomView = view;
                getViewCustom().addView(mCustomView);
                mCustomViewCallback = callback;
                mWebView.setVisibility(View.GONE);

                MainPage.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                MainPage.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            
            // 全屏播放退出
            public void onHideCustomView() {
                // The WebView is made visible again even when no custom view is held.
                mWebView.setVisibility(View.VISIBLE);
                
                if (mCustomView == null) {
                    return;
                }
                mCustomView.setVisibility(View.GONE);
                getViewCustom().removeView(this.mCustomView);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                MainPage.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Leaving fullscreen always forces portrait, whatever orientation was in use
                // before.
                MainPage.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //外部链接不在带 Android 接口的本页加载，用网页页面打开
                if (!request.getUrl().toString().startsWith("file:///android_asset/")) {
                    startActivity(new Intent(MainPage.this, WebPage.class).putExtra("url", request.getUrl().toString()));
                    return true;
                }
                // Asset URLs load in this same WebView, and returning true stops the default
                // handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl() .toString());
                } else {
                    view.loadUrl(request.toString());
                }
                Log.e("TAG", "shouldOverrideUrlLoading: "+request.getUrl() .toString());
                return true;
            }
            
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first finished load starts the splash countdown. Later navigations
                // leave it alone.
                if(!load) {
                    load = true;
                    delay();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书无效时拒绝加载
                handler.cancel();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the WebView's paused state in step with the activity's.
        if(mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * AppInterface decides what back does, instead of WebView history navigation.
     */
    public void onBack() {
        appInterface.onBack();
    }
    

    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBack only when the WebView has history. Otherwise the default
        // handling finishes the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            this.onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void showProgress(String title, String detail) {
        // Each call builds a new dialog and overwrites progressDialog. The max of 100 matches the
        // percent values sent in arg1.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(title);
        progressDialog.setMax(100);
        // Cancel stops the running download task and clears downing so another download can start.
        // For uploads downloadTask is null, so only the dialog closes.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTask != null) {
                    downing = false;
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
            }
        });
        progressDialog.setMessage(detail);
        progressDialog.show();
    }
    
    private void handleUpload(Message msg) {
        // arg1 100 means finished, -1 means failed with the reason in the "error" extra, and any
        // other value is a percentage. A progress report of exactly 100 therefore also closes the
        // dialog.
        if (msg.arg1 == 100) {
            progressDialog.dismiss();
            Toast.makeText(this, "文件上传完成", Toast.LENGTH_SHORT).show();
        } else if (msg.arg1 == -1) {
            progressDialog.dismiss();
            String error = msg.getData().getString("error");
            new AlertDialog.Builder(this).setTitle("文件上传失败").setMessage("原因：" + error + " \n路径：" + fileUrl).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else {
            progressDialog.setProgress(msg.arg1);
        }
    }
    
    public void handleDownload(Message msg) {
        // arg1 0 is the start message that download posts before the progress dialog is built, so
        // this branch touches no dialog.
        if (msg.arg1 == 0) {
            String filename = msg.getData().getString("filename");
        } else if (msg.arg1 == 100) {
            progressDialog.dismiss();
            Toast.makeText(MainPage.this, "文件下载已经完成", Toast.LENGTH_SHORT).show();
        } else if (msg.arg1 == -1) {
            String error = msg.getData().getString("error");
            new AlertDialog.Builder(this).setTitle("文件下载失败").setMessage("原因：" + error + " \n路径：" + fileUrl).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else {
            progressDialog.setProgress(msg.arg1);
        }
    }
    
    public void showProgress() {
        // The isFinishing checks keep a dialog from being shown or dismissed on an activity that
        // is going away.
        if (customDialog == null) {
            customDialog = new ProgressDialog(this);
        }
        if (!customDialog.isShowing() && !isFinishing()) {
            customDialog.show();
        }
    }
    public void hideProgress() {
        if (customDialog != null && customDialog.isShowing() && !isFinishing()) {
            customDialog.dismiss();
        }
    }
    public void close() {
        finish();
    }


    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results reach the callback, and canceled ones are dropped. The callback
        // stays set for later results.
        if (resultCode == RESULT_OK) {

            if (onActivityResult != null) {

                // 正常情况

                onActivityResult.onResult(requestCode, resultCode, data); // 调用OnActivityResult中onResult()方法

            }

        }

    }

    /**
     * With close true, confirming the dialog also finishes the activity. Nothing is shown if the
     * activity is already finishing.
     */
    public void alertDialog(String title, String message, final boolean close) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器

        builder.setMessage(message); // 设置内容

        builder.setTitle(title);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(close) {
                    finish();
                }
            }
        });

        if(!isFinishing()) {
            builder.create().show();
        }
    }

    // 定义一个调用getResult的方法
    public void startActivityForResult(Intent intent, OnActivityResult attach) {

        // Only the latest callback is kept, so starting a second activity before the first returns
        // replaces it.
        this.onActivityResult = attach;
        // 指定自定义识别码为1

        startActivityForResult(intent, 1);

    }

    // 回调接口，用来接收activtiy返回结果

    public interface OnActivityResult {

        void onResult(int requestCode, int resultCode, Intent data);

    }

    public void setOnActivityResult(OnActivityResult onActivityResult) {

        this.onActivityResult = onActivityResult;

    }


    /**
     * Shows a titled progress dialog, uploads through ApiHttp.Upload and turns its callbacks into
     * what = 1 messages. httpResult is called right after the message is posted, so it can run
     * before the Handler updates the dialog.
     */
    public void upload(String op, AData jdata, File file, final OnResult httpResult) {
        showProgress("上传文件", "文件名：" + file.getName());
        fileUrl = file.getPath();
        ApiHttp.Upload(op, jdata, file, new OnResult() {
            @Override
            public void onResult(AResult result) {
                if (result.getCode() == ACode.SUCCESS) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = 100;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = -1;
                    msg.getData().putString("error", result.getRemark());
                    handler.sendMessage(msg);
                }
                httpResult.onResult(result);
            }

            @Override
            public void onProgress(int progress) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        });
    }

    public void download(String op, String fileName, String url) {
        // Only one download runs at a time. A request made while downing is true just shows a
        // toast.
        if(downing) {
            Toast.makeText(this, "下载中请稍后...", Toast.LENGTH_LONG).show();
            return;
        }
        Log.e("下载", url);
        File file = new File(url);
        // For Install the name comes from the last path segment of url, ignoring the fileName
        // argument. For example ".../files/app.apk" gives "app.apk".
        if(op.equals("Install")) {
            fileName = file.getName();
        }
        // Start message for the Handler's download branch (arg1 0), posted before the dialog is
        // shown.
        Message msg1 = new Message();
        msg1.arg1 = 0;
        msg1.what = 2;
        msg1.getData().putString("filename", fileName);
        handler.sendMessage(msg1);
        showProgress("文件下载","文件名：" + fileName);

        downing = true;

        // Saved under cloudapps in the external storage root. The Handler reads this path again to
        // open or install the file.
        downloadFile = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/cloudapps/" + fileName;

        final String localname = fileName;
        // The returned task is kept so the dialog's cancel button can stop it.
        downloadTask = ApiHttp.Download(url, new File(downloadFile), new OnResult() {
            @Override
            public void onResult(AResult result) {
                Log.e("下载", result.toString());
                // On success what depends on op: "Open" gives 3, "Install" gives 4 and "Download"
                // gives 2 with a toast. Any other op leaves what at 0, which the Handler ignores.
                if (result.getCode() == ACode.SUCCESS) {
                    Message msg = new Message();
                    msg.arg1 = 100;
                    if ("Open".equals(op)) {
                        msg.what = 3;
                    } else if("Install".equals(op)) {
                        msg.what = 4;
                    } else if("Download".equals(op)) {
                        msg.what = 2;
                    }
                    handler.sendMessage(msg);
                } else {
                    // Failures are reported here directly rather than through the Handler.
                    Toast.makeText(MainPage.this, result.getRemark(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
                // Cleared on success and on failure alike, so a new download can begin.
                downing = false;
            }

            @Override
            public void onProgress(int progress) {
                Log.e("下载", ""+progress);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = progress;
                msg.getData().putString("filename", localname);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 6.0以上需要动态申请权限
     *
     * @param permission 权限名
     * @return 是否已授权
     */
    public boolean checkPermission(String permission) {
        // Returns true only when the permission is already granted. Otherwise it starts a request
        // and returns false at once, and the answer arrives later in onRequestPermissionsResult.
        boolean result = false;
        int permissionResult = this.getPackageManager().checkPermission(permission, this.getPackageName());
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            result = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
        return result;
    }

    private void showOpenFail(String filePath) {
        // Drops the first 19 characters of the path before showing it in the dialog.
        String fileName = filePath.substring(19);
        final MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.builder();
        dialog.setTitle("预览失败");
        dialog.setMsg("系统不支持预览该类型文件，请使用系统的文件管理工具查看："+fileName);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    public MainPage getPage() {
        return this;
    }
}
