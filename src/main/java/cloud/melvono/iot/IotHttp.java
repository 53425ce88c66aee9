/*
 * Signs relative request paths and forwards them to ApiHttp. HttpReq and Download both pass their
 * path through FullUrl, which appends app and device identifiers plus a fresh nonce, timestamp and
 * MD5 token taken from the app config.
 */
package cloud.melvono.iot;

import cloud.melvono.api.ApiHttp;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.api.util.MD5;

import com.kymjs.rxvolley.client.HttpParams;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;

public class IotHttp {

  private static String FullUrl(String lastUrl) {
    // Absolute URLs go out unchanged and unsigned.
    if (lastUrl.startsWith("http")) {
      return lastUrl;
    }
    String server = BaseApplication.App.config.getString("server");
    String appId = BaseApplication.App.config.getString("appId");
    String device = BaseApplication.App.config.getString("device");
    String secret = BaseApplication.App.config.getString("secret");
    String nonce = UUID.randomUUID().toString();
    String time = String.valueOf(new Date().getTime());
    System.out.println("token:" + appId + device + nonce + time);
    String token = MD5.MD32(appId + device + secret + nonce + time);
    // lastUrl is joined to server as is, so it must already contain a query: "/iot?op=Get" becomes
    // server + "/iot?op=Get&appid=…&token=…". The secret appears only inside the token, and the
    // nonce and millisecond time make each URL's token different.
    return String.format("%s%s&appid=%s&device=%s&nonce=%s&time=%s&token=%s",
      server, lastUrl, URLEncoder.encode(appId), device, nonce, time, token);
  }

  public static AResult HttpReq(String lastUrl, AData send, OnResult response) {
    return HttpReq(lastUrl, ApiHttp.HttpParams(send), response);
  }

  public static AResult HttpReq(String lastUrl, HttpParams params, OnResult response) {
    return ApiHttp.HttpReq(FullUrl(lastUrl), params, response);
  }

  public static void Download(String lastUrl, File saveFile, OnResult response) {
    ApiHttp.Download(FullUrl(lastUrl), saveFile, response);
  }
}
