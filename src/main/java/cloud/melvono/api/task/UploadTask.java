/*
 * Uploads one file as a multipart/form-data POST on an AsyncTask worker and delivers the server's
 * reply, wrapped in an AResult, to an OnResult callback. doInBackground writes the opening
 * boundary and part headers, then streams the file in chunks of up to 256 KB while publishing
 * percent progress. It writes the closing boundary and reads the whole reply text through
 * Input2String. onProgressUpdate and onPostExecute relay progress and the result on the UI thread,
 * and the result field carries the outcome between them.
 */
package cloud.melvono.api.task;

import android.os.AsyncTask;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UploadTask extends AsyncTask<Object, Integer, Integer> {
  private String uri;
  private OnResult onResult;
  private DataOutputStream outputStream = null;
  private String mLineEnd = "\r\n";
  private String mTwoHyphens = "--";
  private String boundary = "*****";
  File uploadFile;
  long mTotalSize;
  AResult result = new AResult();

  public UploadTask(String uri, File uploadFile, OnResult onResult){
    this.uri = uri;
    this.onResult = onResult;
    this.uploadFile = uploadFile;
    // The total size is taken once here and is the divisor for every progress value.
    mTotalSize = this.uploadFile.length();
  }

  @Override
  protected Integer doInBackground(Object... objects) {
    try {
      FileInputStream fileInputStream = new FileInputStream(uploadFile);
      URL url = new URL(uri);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Chunked streaming sends the body without knowing its length up front and without buffering
      // all of it in memory.
      connection.setChunkedStreamingMode(256 * 1024);// 256KB
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false); //Post 请求不能使用缓存
      //设定请求的方法为"POST"，默认是GET
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Charset", "UTF-8");
      // The boundary declared here must match the "--" + boundary lines written into the body.
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
      outputStream = new DataOutputStream(connection.getOutputStream());

      /**设置文件参数到文件流*/
      outputStream.writeBytes(mTwoHyphens + boundary + mLineEnd);
      /**Content-Disposition: form-data; name="aaa"; filename="aaa.mp4"**/
      outputStream.write(("Content-Disposition: form-data; name=\"filename\"; filename=" +
              "\"" + uploadFile.getName() + "\"" + mLineEnd).getBytes("UTF-8"));
      outputStream.writeBytes("Content-Type:application/octet-stream \r\n");
      outputStream.writeBytes(mLineEnd);
      /**获取文件大小*/
      int bytesAvailable = fileInputStream.available();
      int maxBufferSize = 256 * 1024;// 256KB
      // The chunk size follows available(): a 600 KB file reads 256 KB, 256 KB, then 88 KB. The
      // loop ends when available() drops to 0 and a zero-length read returns 0, so an empty file
      // never enters the loop.
      int bufferSize = Math.min(bytesAvailable, maxBufferSize);//设置缓冲区大小
      /**复制文件到缓冲区*/
      byte[] buffer = new byte[bufferSize];
      /**读取文件数据到buffer*/
      int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
      long transLength = 0;
      while (bytesRead > 0) {

        /**写入文件*/
        outputStream.write(buffer, 0, bytesRead);
        transLength += bytesRead;

        // The long product avoids int overflow: 30 MB sent of 60 MB gives 100 × 31457280 /
        // 62914560 = 50, where the product 3145728000 exceeds the int range.
        publishProgress((int)(100L * transLength / mTotalSize));

        //传完后再次读文件数据
        bytesAvailable = fileInputStream.available();
        bufferSize = Math.min(bytesAvailable, maxBufferSize);
        bytesRead = fileInputStream.read(buffer, 0, bufferSize);

      }
      /**写结束标志*/
      outputStream.writeBytes(mLineEnd);
      // The closing delimiter is "--" + boundary + "--", which ends the multipart body.
      outputStream.writeBytes(mTwoHyphens + boundary + mTwoHyphens + mLineEnd);
      outputStream.flush();
      outputStream.close();

      publishProgress(100);
      InputStream input = connection.getInputStream(); //获取返回的数据
      String resultValue = Input2String(input);//将返回的数据转为字符串
      connection.getResponseCode();
      // Built only when the whole upload succeeds. On any exception the result carries code 301
      // and the message, and the task still returns 100.
      result =  new AResult(resultValue);
      fileInputStream.close();
    } catch (Exception e) {
      result.setCode(301);
      result.setRemark("上传失败：" + e.getMessage());
      e.printStackTrace();
    }

    return 100;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    onResult.onProgress(values[0]);
  }

  @Override
  protected void onPostExecute(Integer integer) {
    super.onPostExecute(integer);
    onResult.onResult(result);
  }

  public String Input2String(InputStream in) {

    ByteArrayOutputStream sb = new ByteArrayOutputStream();
    byte[] bytes = new byte[4096];
    int len = 0;
    try {
      while ((len = in.read(bytes)) > 0) {
        // Bytes are collected and decoded once as UTF-8, so a multibyte character split across a
        // 4096-byte boundary stays whole.
        sb.write(bytes, 0, len);
      }
    } catch (Exception e) {
      // A broken reply is a failed upload, not a shorter reply.
      throw new RuntimeException(e);
    }

    return new String(sb.toByteArray(), StandardCharsets.UTF_8);

  }
}
