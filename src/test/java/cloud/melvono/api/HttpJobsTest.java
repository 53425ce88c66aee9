/*
 * Robolectric tests that run the HTTP and IoT calls against a local Backend started for each test.
 * run() turns each callback-style call into a blocking one by waiting until its result arrives,
 * while collecting progress values in prog. Tests then check what the backend echoed, what was
 * saved to preferences or disk, and the codes returned when a server is unreachable or a request
 * is refused.
 */
package cloud.melvono.api;

import android.content.SharedPreferences;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AList;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.backend.Backend;
import cloud.melvono.iot.IotProxy;
import cloud.melvono.page.Pages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    /**
     * A server address expected to be unreachable, used for the failure paths.
     */
    static final String DOWN = "http://127.0.0.1:1";
    Backend be;
    String srv;
    File dir;
    /**
     * JUnit makes a new instance per test method, so each test starts with an empty list; it
     * gathers progress across all run calls within one test.
     */
    List<Integer> prog = new ArrayList<>();

    @Before
    public void up() throws Exception {
        // The second argument, "s3", is the secret that config("s3") passes and that IoT login
        // accepts.
        be = Backend.start(0, "s3");
        srv = "http://127.0.0.1:" + be.port();
        // The app's files folder serves as scratch space for uploads and downloads.
        dir = BaseApplication.App.getFilesDir();
    }

    @After
    public void down() {
        // Stops the backend after each test, so no server outlives it.
        be.stop();
    }

    AResult run(Consumer<OnResult> call) {
        // A one-element array lets the callback set the result from inside the anonymous class.
        AResult[] r = {null};
        call.accept(new OnResult() {
            public void onResult(AResult a) { r[0] = a; }
            public void onProgress(int p) { prog.add(p); }
        });
        // Blocks until the callback has delivered a result.
        Pages.Await(() -> r[0] != null);
        return r[0];
    }

    SharedPreferences pref(String name) {
        // Mode 0 is MODE_PRIVATE.
        return BaseApplication.App.getSharedPreferences(name, 0);
    }

    File file(String name, String text) throws Exception {
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    void config(String secret) {
        // Each put returns the config, so the four settings chain; only the secret changes between
        // tests.
        BaseApplication.App.config.put("server", srv).put("appId", "app 1").put("device", "d1").put("secret", secret);
    }

    @Test
    public void ajaxPostsToSavedServerWithToken() {
        // The saved server and token are what ApiProxy reads; the backend echoes op, token and
        // name.
        pref("USER").edit().putString("server", srv).putString("token", "t1").commit();
        AData d = run(o -> ApiProxy.Ajax("/user?op=Me", new AData().put("name", "张三"), o)).getData();
        assertEquals("Me t1 张三", d.getString("op") + " " + d.getString("token") + " " + d.getString("name"));
        // Pointing the saved server at DOWN should make Ajax report 401.
        pref("USER").edit().putString("server", DOWN).commit();
        assertEquals(401, (int) run(o -> ApiProxy.Ajax("/user?op=Me", new AData(), o)).getCode());
    }

    @Test
    public void uploadSendsFileAndParamsWithProgress() throws Exception {
        // A non-ASCII name checks that the file name survives the upload; "hello" is 5 bytes.
        File f = file("会议纪要-0304.txt", "hello");
        // a comes from the query string and b, with its space, from the params.
        AData d = run(o -> ApiHttp.Upload(srv + "/up?a=1", new AData().put("b", "x y"), f, o)).getData();
        assertEquals("会议纪要-0304.txt 5 1 x y", d.getString("file_name") + " " + d.getString("length") + " " + d.getString("a") + " " + d.getString("b"));
        assertTrue(prog.contains(100));
        // With no params and an unreachable server the reply is 301, with a remark starting
        // "上传失败".
        AResult r = run(o -> ApiHttp.Upload(DOWN + "/up?a=1", null, f, o));
        assertEquals(301, (int) r.getCode());
        assertTrue(r.getRemark().startsWith("上传失败"));
    }

    @Test
    public void downloadWritesFileWithProgress() throws Exception {
        be.putFile("a.bin", new byte[3000]);
        // The folder "d" does not exist yet, so the download must create it.
        File f = new File(dir, "d/a.bin");
        AResult r = run(o -> ApiHttp.Download(srv + "/files/a.bin", f, o));
        assertEquals(f.getAbsolutePath(), r.getData().getString("filename"));
        assertEquals(3000, f.length());
        // 34 is a value between the ends, so progress is reported during the transfer and not only
        // when it finishes.
        assertTrue(prog.contains(34) && prog.contains(100));
        // A missing server file gives 301.
        assertEquals(301, (int) run(o -> ApiHttp.Download(srv + "/files/none", f, o)).getCode());
    }

    @Test
    public void download2WritesFile() {
        be.putFile("b.bin", new byte[2000]);
        File f = new File(dir, "e/b.bin");
        // Download2 has the same contract as Download: the file's absolute path in the data, the
        // full length, and progress reaching 100.
        AResult r = run(o -> ApiHttp.Download2(srv + "/files/b.bin", f, o));
        assertEquals(f.getAbsolutePath(), r.getData().getString("filename"));
        assertEquals(2000, f.length());
        assertTrue(prog.contains(100));
    }

    @Test
    public void iotLoginSavesDeviceOnlyWhenAccepted() {
        config("s3");
        assertEquals(200, (int) run(o -> IotProxy.Login(new AData().put("name", "n"), o)).getCode());
        SharedPreferences p = pref("DEVICE");
        // Accepted login saves server, device and secret into the "DEVICE" preferences.
        assertEquals(srv + " d1 s3", p.getString("server", "") + " " + p.getString("device", "") + " " + p.getString("secret", ""));
        AData d = new AData(p.getString("data", "{}"));
        // The saved data holds the device, the given name, a version and a device token.
        assertEquals("d1 n 1.0.0", d.getString("device") + " " + d.getString("name") + " " + d.getString("version"));
        assertTrue(d.has("device_token"));
        config("bad");
        // A wrong secret gives 402, and the previously saved secret stays in place.
        assertEquals(402, (int) run(o -> IotProxy.Login(new AData(), o)).getCode());
        assertEquals("s3", p.getString("secret", ""));
    }

    @Test
    public void iotOperationsAreSigned() throws Exception {
        config("s3");
        List<AResult> stray = new ArrayList<>();
        // An upload of a missing file must return a non-null value at once; its callback must
        // still not have fired when the test ends.
        assertNotNull(IotProxy.Upload("车", new File(dir, "none"), new OnResult() {
            public void onResult(AResult a) { stray.add(a); }
        }));
        int id = run(o -> IotProxy.Add("车", new AData().put("name", "a"), o)).getData().getInteger("id");
        run(o -> IotProxy.Add("车", new AData().put("name", "b"), o));
        run(o -> IotProxy.Modify("车", new AData().put("id", id).put("name", "c"), o));
        assertEquals("c", run(o -> IotProxy.Get("车", id, o)).getData().getString("name"));
        // An id that does not exist gives 315.
        assertEquals(315, (int) run(o -> IotProxy.Get("车", 99, o)).getCode());
        assertEquals(2, run(o -> IotProxy.List("车", new AData(), o)).getRows().length());
        // Arguments 2 and 1 return one row, b, the second one added.
        AList page = run(o -> IotProxy.Page("车", new AData(), 2, 1, o)).getRows();
        assertEquals("1 b", page.length() + " " + page.get(0).getString("name"));
        File u = file("u.txt", "abc");
        String name = run(o -> IotProxy.Upload("车", u, o)).getData().getString("file_name");
        File got = new File(dir, "g/u.txt");
        // The name returned by the upload is fetched back through a server-relative path, with an
        // extra query, into a new folder.
        assertEquals(200, (int) run(o -> IotProxy.Download("/files/" + name + "?c=1", got.getPath(), o)).getCode());
        assertEquals("abc", new String(Files.readAllBytes(got.toPath())));
        AData echo = run(o -> IotProxy.Ajax(srv + "/echo?x=1", new AData(), o)).getData();
        // A full URL is used as given; the echoed request holds x but neither token nor appid.
        assertTrue(echo.has("x") && !echo.has("token") && !echo.has("appid"));
        assertTrue(stray.isEmpty());
    }
}
