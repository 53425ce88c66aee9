/*
 * Downloads a URL to a file on an AsyncTask worker, reporting whole-percent progress and finally
 * an AResult through OnResult. doInBackground runs a GET and streams the body into the file in
 * 1024-byte reads. On a non-200 reply or an I/O error it records failure code 301 with a message.
 * onProgressUpdate and onPostExecute then relay to the callback on the UI thread, and the result
 * field carries the outcome from the worker to that final callback.
 */
package cloud.melvono.api.task;

import android.os.AsyncTask;
import android.util.Log;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.ACode;
import cloud.melvono.api.entity.AResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {
    private String url;
    private File file;
    private OnResult onResult;
    AResult result = new AResult();

    public DownloadTask(String url, File file, OnResult onResult){
        this.file = file;
        this.url = url;
        this.onResult = onResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... s) {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(50000);
            conn.connect();
            // A non-200 reply never opens the output stream, so no file is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result.setCode(301);
                result.setRemark("下载失败：" + conn.getResponseCode());
            }
            else {
                is = conn.getInputStream();
                os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length = -1;
                int index = 0;  // 已经下载的长度
                int process = 0;// 进度
                int beforeProcess = 0;
                long fileContentLength = conn.getContentLength();
                while ((length = is.read(buffer)) != -1) {
                  Log.i("download ", String.format("%s/%s", index, fileContentLength));
                    index += length;
                    // With no Content-Length the length is -1 and progress stays 0, so nothing is
                    // published. With 2048 bytes, the first 1024-byte read gives 1024 / 2048 × 100
                    // = 50.
                    if (fileContentLength > 0)
                        process = (int) ((float) index / fileContentLength * 100);
                    // Publishes only when the whole percent changes, so there are at most about
                    // 100 updates however many reads occur.
                    if(process != beforeProcess){
                        publishProgress(process);
                        beforeProcess = process;
                    }
                    os.write(buffer, 0, length);
                }
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is caught before IOException because it is a subclass of it.
            result.setCode(301);
            result.setRemark("下载失败：" + e.getMessage());
                e.printStackTrace();
        } catch (IOException e) {
            result.setCode(301);
            result.setRemark("下载失败：" + e.getMessage());
                e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The saved path is added only when no failure code was set.
        if(result.getCode() == ACode.SUCCESS){
            result.putData("filename", file.getAbsolutePath());
        }
        return result.getCode();
    }

    @Override
    protected void onCancelled(Integer integer) {
        super.onCancelled(integer);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        onResult.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        onResult.onResult(result);
    }
}
