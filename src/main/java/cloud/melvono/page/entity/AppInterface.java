/*
 * Bridges a WebView page to native Android features. JavaScript calls nativeCall with an AURL
 * query string, which is dispatched by type and op to file download, location, payment, page
 * navigation, scanning, preference load and save, media and contact pickers, phone calls, badges
 * and key generation. Replies go through callback, which stamps the request's result id on an
 * AResult and posts a javascript:nativeBack(...) call to the WebView's thread. Activity results
 * arrive through MainPage.OnActivityResult listeners, and picked or captured media are compressed
 * as needed and uploaded via page.upload before the reply. Location state is kept in fields, so a
 * newer Location request replaces the one that onLocationChanged answers.
 */
package cloud.melvono.page.entity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.ACode;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AList;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.api.entity.AURL;
import cloud.melvono.api.util.ConvertUtil;
import cloud.melvono.api.util.MD5;
import cloud.melvono.api.util.SystemUtil;
import cloud.melvono.os.AndroidUtil;
import cloud.melvono.page.MainPage;
import cloud.melvono.page.ScanPage;
import cloud.melvono.page.WebPage;
import cloud.melvono.page.util.ImageUtil;
import cloud.melvono.page.util.LocationUtil;
import cloud.melvono.page.util.PathUtil;
import cloud.melvono.page.util.PrefUtils;
import cloud.melvono.page.video.VideoCompress;
import cloud.melvono.pay.PayProxy;
import cloud.melvono.push.BadgeUtil;
import cloud.melvono.push.PushProxy;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * webview与外部交互的interface
 */

public class AppInterface implements AMapLocationListener {

    // 声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient;
    // 声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Result id of the latest Location request, stamped on each location result; it stays 0 until
     * startLocation runs.
     */
    private int mLocationResultId = 0;
    /**
     * AURL handed to callback from onLocationChanged; it is set together with mLocationResultId,
     * so both carry the same result id.
     */
    private AURL locAurl;

    private MainPage page;
    private WebView webView;
    /**
     * Folder under the external storage root for camera shots and Luban output; the trailing slash
     * lets file names be appended directly.
     */
    private final String mAppPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cloudapps/";

    /**
     * The page serves as Context, permission checker, activity launcher and uploader for every
     * operation, and the WebView receives every reply.
     */
    public AppInterface(MainPage page, WebView webView) {
        this.page = page;
        this.webView = webView;
    }

    /**
     * 解析aurl协议，处理相应的内容，分发到其他的函数再回调
     *
     * @param aurlQuery
     */
    @JavascriptInterface
    public void nativeCall(String aurlQuery) {
        // Parsed once and final, so the anonymous listeners below can still read it when results
        // arrive later.
        final AURL aurl = new AURL(aurlQuery);
        if (aurl.getType() == AURL.TYPE.FILE) {
            if (aurl.getUrl() == null) {
                // FILE requests never reach callback, so the page gets no nativeBack reply for
                // them in either branch.
                Toast.makeText(page, "文件地址为空", Toast.LENGTH_SHORT).show();
                new AResult(301).setRemark("文件地址为空");
            } else {
                // The download itself is delegated to the page, with op, key name and url passed
                // through unchanged.
                page.download(aurl.getOp(), aurl.getKeyName(), aurl.getUrl());
                new AResult(ACode.SUCCESS).setRemark("");
            }
        } else if (aurl.getType() == AURL.TYPE.LBS) {
            // getOp() must be non-null here; ops other than Location and Navigate are ignored.
            if (aurl.getOp().equals("Location")) {
                // Answered asynchronously: onLocationChanged later sends the reply.
                startLocation(aurl);
            } else if (aurl.getOp().equals("Navigate")) {
                LocationUtil.StartNav(page, aurl);
            }

        } else if (aurl.getType() == AURL.TYPE.BLE) {
            handleBlueTooth(aurl);
        } else if (aurl.getType() == AURL.TYPE.PAY) {
            // The payment result is relayed as is; callback stamps it with this request's result
            // id.
            PayProxy.Pay(page, aurl.getParams(), new OnResult() {
                @Override
                public void onResult(AResult result) {
                    callback(aurl, result);
                }
            });
        } else if (aurl.getType() == AURL.TYPE.RTC) {

        } else if (aurl.getType() == AURL.TYPE.APP) {
            if (aurl.getOp().equals("Exit")) {
                // System.exit(0) ends the whole process right after the activity is asked to
                // finish, so nothing after this line runs.
                page.finish();
                System.exit(0);
            } else if (aurl.getOp().equals("Open")) {
                //跳转 在线或者本地页面
                {
                    // With a url, an in-app WebPage is opened, titled by the key name; without
                    // one, the key name is used as an Intent action.
                    if (aurl.getUrl() != null) {
                        Intent intent = new Intent(page, WebPage.class);
                        intent.putExtra("title", aurl.getKeyName());
                        intent.putExtra("url", aurl.getUrl());
                        page.startActivity(intent);
                    } else {
                        //跳转 应用页面
                        try {
                            // An action that no activity handles makes startActivity throw; the
                            // exception is caught and printed, so nativeCall returns normally
                            // without a reply.
                            Intent intent = new Intent(aurl.getKeyName());
                            page.startActivity(intent);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }


            } else if (aurl.getOp().equals("Play")) {

            } else if (aurl.getOp().equals("Perm")) {
                //权限申请
                page.requestPermissions();
            } else if (aurl.getOp().equals("Scan")) {
                Intent intent = new Intent(page, ScanPage.class);
                //自定义提示文案
                if (aurl.getParams() != null) {
                    // The optional placeholder parameter becomes the scan page's prompt text,
                    // passed as the "content" extra.
                    intent.putExtra("content", aurl.getParams().getString("placeholder"));
                }
                //jump to scan activity
                page.startActivityForResult(intent, new MainPage.OnActivityResult() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // data is read without a null check, so the scan page has to return an
                        // Intent; a barcode becomes the "code" field, otherwise the "code" extra
                        // is used as the result code, defaulting to 100.
                        String code = data.getStringExtra("barcode");
                        AResult result = new AResult();
                        if (code != null) {
                            result.putData("code", code);
                        } else {
                            result.setCode(data.getIntExtra("code", 100));
                        }
                        callback(aurl, result);
                    }
                });
            } else if (aurl.getOp().equals("Load")) {
                //读取sharedpref数据并回调
                loadData(aurl);
            } else if (aurl.getOp().equals("Save")) {
                /**
                 * 保存 mainpage的数据到sharedpref
                 */
                SharedPreferences pref = page.getSharedPreferences(aurl.getKeyName(), Context.MODE_PRIVATE);
                // Save needs non-null params; each key is stored as a string with its own
                // synchronous commit, and keys not in params are left untouched.
                Iterator<String> keys = aurl.getParams().getKeys().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pref.edit().putString(key, aurl.getParams().getString(key)).commit();
                }
                pref.edit().commit();
                // Saving into the "USER" preferences file starts MQTT push setup, and only after
                // every value above has been committed.
                if ("USER".equals(aurl.getKeyName())) {
                    PushProxy.InitMqtt();
                }
            } else if (aurl.getOp().equals("Picker")) {
                //图片，文件选择

                picker(aurl);
            } else if (aurl.getOp().equals("Call")) {
                //电话
                callTel(aurl.getKeyName());
            } else if (aurl.getOp().equals("Badge")) {
                // A key name that is not an integer throws NumberFormatException out of
                // nativeCall.
                BadgeUtil.SetBadge(page, Integer.parseInt(aurl.getKeyName()));
            } else if (aurl.getOp().equals("Key")) {
                /**
                 * 获取key
                 */
                getKey(aurl);
            }
        } else {
            new AResult(301).setRemark("未知操作：" + aurl.getOp());
        }
    }


    /**
     * The key is the 32-char MD5 of the MMddHH time stamp, the stored "keygen" preference and 12
     * random hex chars; for example, 15:xx on 14 March gives "031415" + keygen + rand. The key
     * stays "" only if getString returns null.
     */
    private void getKey(AURL aurl) {
        AResult result = new AResult();
        String hour = ConvertUtil.DateToString(new Date(), "MMddHH");
        String rand = SystemUtil.RandomHex(12);
        String key = "";

        String keygen = PrefUtils.getString("keygen", "");
        if (keygen != null) {
            String src = hour + keygen + rand;
            key = MD5.MD32(src);
            PrefUtils.putString("keygen", keygen);
        }
        result.put("key", key);
        callback(aurl, result);
    }

    /**
     * Every reply to a request goes through here, so the page can match it by result id. The
     * result's string form is inserted unquoted as the nativeBack argument. Because
     * JavascriptInterface methods run off the UI thread and WebView must be used on its own
     * thread, loadUrl is posted.
     */
    private void callback(AURL aurl, AResult result) {
        result.setResultId(aurl.getResultId());
        final String url = String.format("javascript:nativeBack(%s);", result.toString());
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }


    /**
     * Same delivery as callback, but calls the page's webCall function without a result id, for
     * messages the page did not request, such as Back.
     */
    public void webCall(AData a) {
        final String url = String.format("javascript:webCall(%s);", a.toString());
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }


    private void picker(final AURL aurl) {
        // Upper-casing makes matching case-insensitive; FILE also goes to pickerImage, which
        // branches on the type again, and unknown types get no reply.
        String type = aurl.getKeyName().toUpperCase();
        if (type.equals("IMAGE")) {
            pickerImage(aurl);
        } else if (type.equals("VIDEO")) {
            pickerVideo(aurl);
        } else if (type.equals("AUDIO")) {
            pickerAudio(aurl);
        } else if (type.equals("FILE")) {
            pickerImage(aurl);
        } else if (type.equals("CONTACT")) {
            pickerContact(aurl);
        }
    }


    /**
     * 选择图片
     *
     * @param aurl
     */
    private void pickerImage(final AURL aurl) {
        // Only the exact string "true" turns a pick into a camera capture.
        if ("true".equals(aurl.getParams().getString("capture"))) {
            //获取摄像头
            capture(aurl);
            return;
        }
        // A missing permission ends the request here with no reply to the page.
        if (!page.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        } else if (!page.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        String type = aurl.getKeyName().toUpperCase();
        Intent intent;
        if (type.equals("IMAGE")) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request codes 0 (gallery image) and 1 (any openable file) let the single listener
            // below tell the two flows apart.
            page.startActivityForResult(intent, 0);
        } else if (type.equals("FILE")) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            page.startActivityForResult(Intent.createChooser(intent, "Choose"), 1);
        }

        // One listener handles both request codes; results other than RESULT_OK are dropped
        // without a reply.
        page.setOnActivityResult(new MainPage.OnActivityResult() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = null;

                    if (requestCode == 0) {
                        uri = data.getData();
                        // Gallery images are compressed with type 1, so the watermark step writes
                        // to a new temp file and leaves the picked original untouched.
                        String path = PathUtil.getFilePathByUri(page, uri);
                        File f = new File(path);
                        compressPic(aurl, f, 1);
                    } else if (requestCode == 1) {
                        uri = data.getData();
                        String path = PathUtil.getFilePathByUri(page, uri);
                        Log.e("TAG", "onResult: " + uri.toString());
                        Log.e("TAG", "onResult: " + path);
                        // A URI that resolves to no file path ends the flow without a reply.
                        if (TextUtils.isEmpty(path))
                            return;
                        File f = new File(path);
                        handleFile(aurl, f);
                    }
                }
            }
        });
    }


    /**
     * 启动摄像机
     *
     * @param aurl
     */
    private void capture(final AURL aurl) {
        if (!page.checkPermission(Manifest.permission.CAMERA)) {
            return;
        }

        // Named by the current millisecond in mAppPath; the parent folder is created first so the
        // camera app can write the file there.
        final File mFile = new File(mAppPath + System.currentTimeMillis() + ".jpg");
        File dir = mFile.getParentFile();
        dir.mkdirs();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The authority is the package name plus ".FileProvider", which has to match a provider
        // declared for this app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(page, page.getApplicationContext().getPackageName() + ".FileProvider", mFile));
        page.startActivityForResult(intent, new MainPage.OnActivityResult() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // Type 2 makes handleImage overwrite the Luban output in place before upload.
                    compressPic(aurl, mFile, 2);
                }
            }
        });
    }


    /**
     * 选择视频
     *
     * @param aurl
     */
    private void pickerVideo(final AURL aurl) {
        // Both branches end in videoIntent; capture mode needs only CAMERA, while the other path
        // also needs both storage permissions.
        if ("true".equals(aurl.getParams().getString("capture"))) {
            //录像
            if (page.checkPermission(Manifest.permission.CAMERA)) {
                videoIntent(aurl);
            }
            return;
        }
        if (!page.checkPermission(Manifest.permission.CAMERA)) {
            return;
        } else if (!page.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        } else if (!page.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        videoIntent(aurl);
    }


    private void pickerAudio(final AURL aurl) {
        // capture="true" records new audio; otherwise an existing audio file is picked.
        if ("true".equals(aurl.getParams().getString("capture"))) {
            //录音
            audioIntent(aurl, new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
            return;
        } else {
            //选择音频文件
            audioIntent(aurl, new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"));
        }
    }

    /**
     * 启动录音或音频选择，返回的音频上传
     */
    private void audioIntent(final AURL aurl, Intent intent) {
        page.startActivityForResult(intent, new MainPage.OnActivityResult() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // The result code is not checked; a null or unresolvable URI giving an empty path
                // ends the flow without a reply.
                String path = PathUtil.getFilePathByUri(page, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    handleFile(aurl, new File(path));
                }
            }
        });
    }

    private void videoIntent(final AURL aurl) {
        Intent intent;
        // The camera writes to getOutputMediaFile(), whose name depends only on the date.
        Uri localUri = FileProvider.getUriForFile(page, page.getApplicationContext().getPackageName() + ".FileProvider", getOutputMediaFile());
        // 申请视频
        intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, localUri);

        // 限制时长
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        // 视频质量，1为高画质
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // 不全屏显示
        intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, false);

        page.startActivityForResult(intent, new MainPage.OnActivityResult() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // 压缩录制的视频
                page.showProgress();
                // The compressed copy goes to the public Downloads folder, named with a
                // second-resolution time stamp formatted in the system locale.
                String outPutPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator
                        + "out_VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", getLocale()).format(new Date()) + ".mp4";
                // The input path is rebuilt by calling getOutputMediaFile again; it matches the
                // file given to the camera as long as both calls fall on the same date.
                VideoCompress.compressVideoLow(getOutputMediaFile().getAbsolutePath(), outPutPath, new VideoCompress.CompressListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {
                        // On success the progress view is hidden and the compressed file is
                        // uploaded; onFail only hides the progress, so the page gets no reply.
                        page.hideProgress();
                        File file = new File(outPutPath);
                        handleFile(aurl, file);
                    }

                    @Override
                    public void onFail() {
                        page.hideProgress();
                    }

                    @Override
                    public void onProgress(float percent) {

                    }
                });


            }
        });
    }


    // Create a File for saving an image or video
    private File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Returns null when external storage is not mounted, after a toast.
            Toast.makeText(page, "请检查SDCard！", Toast.LENGTH_SHORT).show();
            return null;
        }
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The yyyyMMdd stamp gives one name per day (VID_<date>.mp4), so each recording that day
        // reuses the same file.
        String filePath = mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4";
        return new File(filePath);
    }

    /*
     * 获取系统当前语系
     * @return
     */
    private Locale getLocale() {
        // Uses the first configured locale on Android N and later, and the single legacy locale
        // field before that.
        Configuration config = page.getResources().getConfiguration();
        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }
        return sysLocale;
    }

    @SuppressWarnings("deprecation")
    private static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    private void compressPic(final AURL aurl, File file, final int type) {
        // Luban leaves files under the ignoreBy threshold of 50 uncompressed and writes its output
        // to mAppPath; listener callbacks then drive watermarking and upload.
        Luban.with(page.getPage())
                .load(file)
                .ignoreBy(50)
                .setTargetDir(mAppPath)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        String path = handleImage(file.getAbsolutePath(), type);
                        handleFile(aurl, new File(path));

                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        Log.e("TAG", "onError: " + e.getMessage());
                        // Compression failure reaches the page as code 301 with the exception
                        // message.
                        callback(aurl, new AResult(301, "压缩失败：" + e.getMessage()));
                    }
                }).launch();    //启动压缩
    }

    /**
     * 上传文件，必须传入url
     *
     * @param aurl
     * @param file
     */
    private void handleFile(final AURL aurl, final File file) {
        // The upload target comes from the request's url; original_name is added to the request's
        // own params, so it is sent along with the file.
        String url = aurl.getUrl();
        aurl.getParams().put("original_name", file.getName());
        page.upload(url, aurl.getParams(), file, new OnResult() {


            @Override
            public void onProgress(int p) {
            }

            @Override
            public void onResult(AResult result) {
                // On success the local file's byte length and name are added; success and failure
                // results both go back to the page.
                if (result.getInteger("code") == ACode.SUCCESS) {
                    result.putData("length", file.length());
                    result.putData("file_name", file.getName());

                    callback(aurl, result);
                } else {
                    //上传失败
                    callback(aurl, result);
                }
            }
        });
    }


    /**
     * Returns the path of the processed image: for type 1 a new temp file, otherwise the same path
     * overwritten. A null path, a missing or empty file, or an OutOfMemoryError all fall back to
     * returning the input path.
     */
    private String handleImage(String pathName, int type) {
        if (pathName != null) {
            File f = new File(pathName);
            if (f.exists() && f.length() > 0) {
                String fPathName = pathName;
                try {
                    List<String> marks = ImageUtil.DefaultWaterMark();
                    //类型1写入新的临时文件，否则覆盖原文件
                    if (type == 1) {
                        fPathName = createFile();
                    } else {
                        fPathName = pathName;
                    }
                    //压缩
                    ImageUtil.ImageCompress(pathName, fPathName, marks, 900, 1200, 100);
                    return fPathName;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return pathName;
    }


    /**
     * Builds BaseDir/temp/ + MMddHHmmss + 6 random digits + ".jpg", for example "0314153045" +
     * "482913" + ".jpg", creating the temp folder first.
     */
    private String createFile() {
        String baseDir = SystemUtil.BaseDir() + "temp/";
        SystemUtil.checkFile(baseDir);
        return baseDir + ConvertUtil.DateToString(new Date(), "MMddHHmmss") + SystemUtil.RandomNumber(6) + ".jpg";
    }


    /**
     * Each recognized op is a no-op, and no reply is sent for any of them.
     */
    private void handleBlueTooth(AURL aurl) {
        switch (aurl.getOp()) {
            case "Open":
                break;
            case "Close":
                break;
            case "Search":
                break;
            case "Connect":
                break;
            case "Disconnect":
                break;
            case "NotifyData":
                break;
            case "WriteData":
                break;
            case "ReadData":
                break;
            default:

        }
    }


    /**
     * 读取缓存数据
     *
     * @param aurl
     */
    private void loadData(AURL aurl) {
        String name = aurl.getKeyName();
        AResult result = new AResult();
        // CLIENT is not a preferences file: it returns the OS name, SDK level, push id and app
        // version.
        if (name.equals("CLIENT")) {
            result.putData("os", "Android");
            result.putData("sdk", android.os.Build.VERSION.SDK_INT);
            result.putData("pushid", BaseApplication.App.getPushid());
            result.putData("version", AndroidUtil.getVersionName(page));
        } else {
            SharedPreferences setting = page.getSharedPreferences(name, Context.MODE_PRIVATE);
            // Every stored value is turned into a string with toString; an empty preferences file
            // gives a result with no data fields.
            Map<String, ?> m = setting.getAll();
            for (Map.Entry<String, ?> entry : m.entrySet()) {
                result.putData(entry.getKey(), entry.getValue().toString());
            }
        }
        callback(aurl, result);
    }


    /**
     * 选择联系人的回调
     *
     * @param aurl
     */
    private void pickerContact(final AURL aurl) {
        if (!page.checkPermission(Manifest.permission.READ_CONTACTS)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        page.startActivityForResult(intent, new MainPage.OnActivityResult() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // Neither the result code nor data is checked, so a cancelled pick with no data
                // fails here; an empty cursor sends no reply.
                Uri uri = data.getData();
                Cursor c = page.getContentResolver().query(uri, null, null, null, null);
                String phone = "";
                if (c.moveToFirst()) {
                    AResult result = new AResult();
                    result.setResultId(aurl.getResultId());
                    //获取联系人名称
                    String displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    //获取是否拥有电话
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    //获取联系人ID
                    String phoneId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                    AList list = new AList();
                    // Phone numbers are looked up in a second query keyed by the contact's _ID,
                    // with one {number} entry per row.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phoneCursor = page.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + phoneId, null, null);
                        while (phoneCursor.moveToNext()) {
                            phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract
                                    .CommonDataKinds.Phone.NUMBER));
                            AData a = new AData();
                            a.put("number", phone);
                            list.put(a);
                        }
                        phoneCursor.close();
                    }
                    c.close();
                    // The reply holds the display name under key_name and the list of numbers
                    // under phones, which stays empty when the contact has no phone.
                    AData a = new AData();
                    a.put("key_name", displayName);
                    a.put("phones", list);
                    result.setData(a);
                    callback(aurl, result);
                }
            }
        });
    }


    /**
     * ACTION_CALL dials the key name at once instead of opening the dialer, which is why
     * CALL_PHONE is required first.
     */
    private void callTel(String key_name) {
        if (!page.checkPermission(Manifest.permission.CALL_PHONE)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + key_name));
        page.startActivity(intent);
    }


    /**
     * 启动定位
     */
    public void startLocation(AURL aurl) {
        // Any earlier client is destroyed first, so only one client reports to this listener. The
        // 2000 ms interval matters little, because onLocationChanged stops updates after the first
        // fix, making each request one-shot.
        locAurl = aurl;
        mLocationResultId = aurl.getResultId();
        if (mlocationClient != null) mlocationClient.onDestroy();
        mlocationClient = new AMapLocationClient(page);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位参数
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);

        mlocationClient.setLocationOption(mLocationOption);

        mlocationClient.startLocation();
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            AResult result = new AResult();
            result.setResultId(mLocationResultId);
            if (amapLocation.getErrorCode() == 0) {
                // These getters run for their values only; just latitude, longitude and address go
                // into the result.
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                result.putData("latitude", amapLocation.getLatitude());
                result.putData("longitude", amapLocation.getLongitude());
                result.putData("address", amapLocation.getAddress());
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // A failed fix still replies, with zero coordinates and the library's error text
                // in address.
                result.putData("latitude", 0);
                result.putData("longitude", 0);
                result.putData("address", "定位失败：" + amapLocation.getErrorInfo());


            }
            callback(locAurl, result);

        }
        // Stopping after the first report, even a null one, gives each Location request at most
        // one reply.
        mlocationClient.stopLocation();
    }

    /**
     * Tells the page about a back action as an APP/Back message through webCall, which carries no
     * result id.
     */
    public void onBack() {
        AData a = new AData();
        a.put("type", "APP");
        a.put("op", "Back");
        sendAUrl(a);
    }

    /**
     * Passes data straight to webCall.
     */
    public void sendAUrl(AData a) {
        webCall(a);
    }


}
