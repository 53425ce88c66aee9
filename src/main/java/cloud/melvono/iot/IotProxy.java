/*
 * Builds the server's "/iot?op=..." paths for login, record operations, upload and download, and
 * sends them through IotHttp, which signs each one. Record operations name their target with a
 * URL-encoded cloud parameter. Results arrive through OnResult, and Login also persists device
 * settings on success.
 */
package cloud.melvono.iot;

import android.content.Context;
import android.content.SharedPreferences;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.ACode;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.net.NetUtil;
import cloud.melvono.os.AndroidUtil;

import com.kymjs.rxvolley.client.HttpParams;

import java.io.File;
import java.net.URLEncoder;

public class IotProxy {
  /**
   * 登录，成功后保存设备信息
   */
  public static AResult Login(AData send, final OnResult response) {
    // Adds the app version and MAC address to the caller's AData before sending, so the object
    // passed in is modified.
    send.put("version", AndroidUtil.getVersionName(BaseApplication.App));
    send.put("device_token", NetUtil.MacAddress());
    return IotHttp.HttpReq("/iot?op=Login", send, new OnResult() {
      @Override
      public void onResult(AResult r) {
        // On success, server, device and secret are copied from config, along with the response
        // data as text, into the private "DEVICE" preferences, and each value is committed
        // separately. The caller's callback runs whether or not login succeeded.
        if (r.getCode() == ACode.SUCCESS) {
          SharedPreferences pref = BaseApplication.App.getSharedPreferences("DEVICE", Context.MODE_PRIVATE);
          String server = BaseApplication.App.config.getString("server");
          pref.edit().putString("server", server).commit();
          String device = BaseApplication.App.config.getString("device");
          pref.edit().putString("device", device).commit();
          String secret = BaseApplication.App.config.getString("secret");
          pref.edit().putString("secret", secret).commit();
          pref.edit().putString("data", r.getData().toString()).commit();
        }
        response.onResult(r);
      }
    });
  }

  /**
   * Sends an arbitrary path; absolute http URLs bypass signing in IotHttp.
   */
  public static AResult Ajax(String lastUrl, AData send, OnResult response) {
    return IotHttp.HttpReq(lastUrl, send, response);
  }

  /**
   * 获取
   */
  public static AResult Get(String ftype, Integer id, OnResult response) {
    // The id is formatted with %s, so a null id is sent as the text null.
    return IotHttp.HttpReq(String.format("/iot?op=Get&cloud=%s&id=%s", URLEncoder.encode(ftype), id), new AData(), response);
  }

  /**
   * 列表
   */
  public static AResult List(String ftype, AData send, OnResult response) {
    return IotHttp.HttpReq(String.format("/iot?op=List&cloud=%s", URLEncoder.encode(ftype)), send, response);
  }

  /**
   * 分页
   */
  public static AResult Page(String ftype, AData send, int page, int rows, OnResult response) {
    // page and rows go in the query string, while send supplies the other parameters.
    return IotHttp.HttpReq(String.format("/iot?op=Page&cloud=%s&page=%s&rows=%s", URLEncoder.encode(ftype), page, rows), send, response);
  }

  /**
   * 添加
   */
  public static AResult Add(String ftype, AData send, OnResult response) {
    return IotHttp.HttpReq(String.format("/iot?op=Add&cloud=%s", URLEncoder.encode(ftype)), send, response);
  }

  /**
   * 修改
   */
  public static AResult Modify(String ftype, AData send, OnResult response) {
    return IotHttp.HttpReq(String.format("/iot?op=Modify&cloud=%s", URLEncoder.encode(ftype)), send, response);
  }

  /**
   * 上传
   *
   * @param file    文件。
   */
  public static AResult Upload(String ftype, File file, OnResult response) {
    // A missing file returns an empty AResult at once, and the callback is never invoked.
    if (!file.exists()) {
      System.err.println("文件不存在：" + file.getAbsolutePath());
      return new AResult();
    }
    System.err.println("文件大小：" + file.length() + " " + file.getAbsolutePath());
    HttpParams params = new HttpParams();
    params.put("filename", file);// 传文件
    params.put("original_name", file.getName());

    String lastUrl = String.format("/iot?op=Upload&cloud=%s", URLEncoder.encode(ftype));
    try {
      return IotHttp.HttpReq(lastUrl, params, response);
    } catch (Exception e) {
      e.printStackTrace();
      return new AResult(301, e.getMessage());
    }
  }

  /**
   * 下载
   *
   * @param path    保存路径。
   */
  public static void Download(String lastUrl, String path, OnResult response) {
    IotHttp.Download(lastUrl, new File(path), response);
  }
}
