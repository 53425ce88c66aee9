/*
 * Tests the FILE commands of the bridge against a local Backend that serves a.txt and a.apk, each
 * holding the bytes of "hello". Before each test the backend is started and the page built, and
 * afterwards the backend is stopped. b.port() gives the port that command URLs point at. Downloads
 * land under cloudapps in external storage and are opened through the content URIs under P. The
 * work runs off the main thread, so results are polled with Pages.Await, which also runs the main
 * looper so that toasts and dialogs appear.
 */
package cloud.melvono.page;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;


import cloud.melvono.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    static final byte[] B = "hello".getBytes();
    static final String P = "content://cloud.melvono.page.FileProvider/cloudapps/";
    Backend b;
    MainPage page;

    @Before
    public void up() throws Exception {
        // FileProvider keeps storage roots in a static cache, so without this clear a root from an
        // earlier test's storage folder would be reused.
        Pages.ForgetFileRoots();
        b = Backend.start(0, "secret");
        b.putFile("a.txt", B);
        b.putFile("a.apk", B);
        page = Pages.Main();
    }

    @After
    public void down() { b.stop(); }

    void file(String op, String name, String file) {
        Pages.Bridge(page).nativeCall(BridgeJobsTest.j("{'type':'FILE','op':'" + op + "','key_name':'" + name
                + "'" + (file == null ? "" : ",'url':'http://127.0.0.1:" + b.port() + "/files/" + file + "'") + "}"));
    }

    /**
     * Returns null when the file is missing or unreadable, so callers can compare without handling
     * exceptions.
     */
    static byte[] read(String name) {
        try {
            return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "cloudapps/" + name).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    static void toast(String text) { Pages.Await(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    Intent started() {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda keep the intent it popped, since a lambda cannot
        // assign a local variable.
        Pages.Await(() -> (i[0] = shadowOf(page).getNextStartedActivity()) != null);
        return i[0];
    }

    @Test
    public void downloadBusyAndFailures() {
        file("Download", "a.txt", null);
        toast("文件地址为空");
        file("Download", "b.txt", "none");
        // A file the backend does not have gives HTTP 404, which the toast reports.
        toast("下载失败：404");
        file("Download", "a.txt", "a.txt");
        assertEquals("文件名：a.txt", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // A second download while the first is running is refused with the busy toast rather than
        // started again.
        file("Download", "a.txt", "a.txt");
        assertEquals("下载中请稍后...", ShadowToast.getTextOfLatestToast());
        Pages.Await(() -> Arrays.equals(B, read("a.txt")) && "文件下载已经完成".equals(ShadowToast.getTextOfLatestToast()));
        // When the download ends, its progress dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openInViewerOrFailDialog() throws Exception {
        // With checkActivities on, starting an intent no activity handles throws, and Open must
        // answer that with the 预览失败 dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        file("Open", "a.txt", "a.txt");
        Pages.Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "预览失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ComponentName v = new ComponentName("com.viewer", "com.viewer.View");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        // Registers a viewer for text/plain so that the second Open resolves and starts it.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(v);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(v, f);
        file("Open", "a.txt", "a.txt");
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(P + "a.txt", i.getDataString());
        assertEquals("text/plain", i.getType());
        // The viewer needs read permission on the content URI, since the file is served by this
        // app's provider.
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installStartsInstaller() {
        file("Install", "应用", "a.apk");
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(P + "a.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertArrayEquals(B, read("a.apk"));
    }
}
