/*
 * Sends HTTP requests through RxVolley and delivers each outcome to an OnResult callback. HttpReq
 * posts the fields of an AData as form parameters, reports progress as a percentage, and parses
 * the response body into an AResult. A failure arrives as an AResult with code 401 instead. Upload
 * and Download build task objects and start them at once. Download2 saves a file through
 * RxVolley.download and reports the saved path.
 */
package cloud.melvono.api;

import android.util.Log;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.api.task.DownloadTask;
import cloud.melvono.api.task.UploadTask;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.FileRequest;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.client.ProgressListener;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;

import java.io.File;
import java.net.URLEncoder;

public class ApiHttp {

	/**
	 * Every value is sent as text through getString. A nested AData is therefore sent as its
	 * "key_name" field.
	 */
	public static HttpParams HttpParams(AData data) {
		HttpParams params = new HttpParams();
		for (String key:data.getKeys())
			params.put(key, data.getString(key));
		return params;
	}

	public static AResult HttpReq(final String url, AData data, final OnResult onResult) {
		return HttpReq(url, HttpParams(data), onResult);
	}

	/**
	 * The returned AResult is a fresh default success result, built before any response exists.
	 * The real outcome reaches the caller only through onResult.
	 */
	public static AResult HttpReq(final String url, HttpParams params, final OnResult onResult) {
		Log.i("==>",url);

		RxVolley.Builder builder = new RxVolley.Builder();

				builder.url(url)
						.httpMethod(RxVolley.Method.POST)
						.cacheTime(6).timeout(3000).delayTime(1000).contentType(RxVolley.ContentType.FORM)
						.params(params) //请求参数
						.shouldCache(false) //不保存至本地
						.retryPolicy(new DefaultRetryPolicy()) //默认超时与重复策略
						.useServerControl(false) //不根据服务器返回的http code, 控制请求的有效性
						.progressListener(new ProgressListener() {
							@Override
							public void onProgress(long progress, long total) {
								// Percentage from bytes, e.g. 512 of 2048 gives 25; an unknown
								// total (zero or -1) reports 0.
								long l = total > 0 ? (progress * 100) / total : 0;
								if(onResult!=null) onResult.onProgress((int)l); //进度值
							}
						})
						.callback(new HttpCallback() {
							@Override
							public void onSuccess(String t) {
								// The body is parsed as JSON. Text that is not a JSON object gives
								// an empty result with no code.
								Log.i("<==",t);
								AResult result = new AResult(t);
								if(onResult!=null) onResult.onResult(result);
							}

							@Override
							public void onFailure(int errorNo, String strMsg) {
								// errorNo is not passed on: every failure reaches the callback as
								// code 401 with the library's message.
								if(onResult!=null) onResult.onResult(new AResult(401,strMsg));
							}
						})
						.encoding("UTF-8")
						.doTask(); //执行请求

		return new AResult();

	}

	/**
	 * Parameters go into the query string, not the body. Each one is appended as "&key=value" with
	 * the value URL-encoded, so "name"="a b" adds "&name=a+b". A null params leaves the URL
	 * unchanged.
	 */
	public static UploadTask Upload(String url, AData params, File file, OnResult onResult){
		if(params!=null)
		for (String key:params.getKeys())
			url +="&"+key+"="+ URLEncoder.encode(params.getString(key));

		UploadTask task = new UploadTask(url,file,onResult);
		task.execute();
		return task;
	}

	public static DownloadTask Download(final String url, final File file, final OnResult onResult) {
		Log.i("DOWNLOAD","startTime="+System.currentTimeMillis());
		// The parent folder is created first so the task can write the file. mkdirs just returns
		// false when the folder already exists.
		file.getParentFile().mkdirs();
		DownloadTask task = new DownloadTask(url, file,onResult);
		task.execute();
		return task;
	}

	/**
	 * Unlike Download, this returns the RxVolley request itself. On success the result carries the
	 * file's absolute path under the data key "filename".
	 */
	public static FileRequest Download2(final String url, final File file, final OnResult onResult) {
		Log.i("DOWNLOAD","startTime="+System.currentTimeMillis());
		file.getParentFile().mkdirs();
		return RxVolley.download(file.getAbsolutePath(), url,
								 new ProgressListener() {
									 @Override
									 public void onProgress(long transferredBytes, long totalSize) {
										 // An unknown total size (zero or -1) reports 0.
										 long l = totalSize > 0 ? (transferredBytes * 100) / totalSize : 0;
										 // This callback and onSuccess call onResult without a
										 // null check, unlike onFailure.
										 onResult.onProgress((int)l); //进度值
									 }
								 },
								 new HttpCallback() {

									 @Override
									 public void onSuccess(String t) {
										 super.onSuccess(t);
										 AResult result = new AResult();
										 result.putData("filename", file.getAbsolutePath());
										 onResult.onResult(result);
									 }

									 @Override
									 public void onFailure(int i, String s) {
										 if(onResult!=null) onResult.onResult(new AResult(401,s));
									 }
								 });

	}
}
