// Stand-in for a video re-encoding library (not served by any registry, and re-encoding is beyond
// this host): it only copies src to dst off the main thread. Callbacks come on the main looper.
package cloud.melvono.page.video;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public static void compressVideoLow(final String src, final String dst, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
                File in = new File(src);
                File out = new File(dst);
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                long total = in.length();
                long done = 0;
                int lastPercent = -1;
                // The bytes are copied unchanged, so dst ends up exactly as large as src. The
                // library re-encodes the video instead, so it usually writes a smaller file.
                try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 100;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(percent);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        }).start();
    }

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }
}
