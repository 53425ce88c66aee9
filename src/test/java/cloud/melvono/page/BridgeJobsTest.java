/*
 * Exercises the APP commands of MainPage's JavaScript bridge. Each test writes a JSON command,
 * passes it to nativeCall, and checks either the answer the page receives through nativeBack or
 * the activity intent the bridge starts. Save, Load and Key go through stored preferences. Open
 * and Scan start WebPage and ScanPage, which the tests then drive by hand, and Call and Perm check
 * runtime permission requests. The page field gives each test a fresh MainPage, since JUnit makes
 * a new instance for every test method.
 */
package cloud.melvono.page;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import cloud.melvono.api.entity.AData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    MainPage page = Pages.Main();

    /**
     * Lets commands be written with single quotes inside Java strings; every ' becomes ", so a
     * JSON value here cannot itself contain an apostrophe.
     */
    static String j(String s) { return s.replace('\'', '"'); }

    void call(String json) { Pages.Bridge(page).nativeCall(j(json)); }

    /**
     * Waits for and returns the nativeBack argument that answers this command; commands that send
     * no nativeBack must use call instead, or Pages.Back gives up with "timed out" after 15 s.
     */
    AData back(String json) { return Pages.Call(page, j(json)); }

    /**
     * Pops the oldest started activity intent not yet read, or null when none is left.
     */
    Intent next() { return shadowOf(page).getNextStartedActivity(); }

    @Test
    public void saveThenLoad() {
        call("{'type':'APP','op':'Save','key_name':'USER','params':{'username':'ann'}}");
        // result_id is echoed back so the page can match the answer to its request, 3 in this
        // case.
        AData d = back("{'type':'APP','op':'Load','key_name':'USER','result_id':3}");
        assertEquals(3, (int) d.getInteger("result_id"));
        assertEquals("ann", d.getData("data").getString("username"));
    }

    @Test
    public void loadClient() {
        AData d = back("{'type':'APP','op':'Load','key_name':'CLIENT','result_id':4}").getData("data");
        assertEquals("Android", d.getString("os"));
        // The expected sdk of 35 is the API level Robolectric emulates for this test; running
        // under another level changes it.
        assertEquals(35, (int) d.getInteger("sdk"));
        assertEquals("", d.getString("pushid"));
        assertEquals("1.0.0", d.getString("version"));
    }

    @Test
    public void keyFromSavedKeygen() {
        call("{'type':'APP','op':'Save','key_name':'USER','params':{'keygen':'g7'}}");
        AData d = back("{'type':'APP','op':'Key','result_id':5}");
        assertEquals(5, (int) d.getInteger("result_id"));
        assertEquals("g7", cloud.melvono.page.util.PrefUtils.getString("keygen", null));
        // Only the form of the key is checked, 32 lowercase hex digits (128 bits), not its value.
        assertTrue(d.getString("key").matches("[0-9a-f]{32}"));
    }

    @Test
    public void openWebPageOrAction() {
        call("{'type':'APP','op':'Open','key_name':'帮助','url':'https://h.example/a'}");
        // WebPage is built from the intent the bridge started, so its title comes from key_name
        // and its loaded URL from url.
        WebPage w = Robolectric.buildActivity(WebPage.class, next()).setup().get();
        assertEquals("帮助", w.labTitle.getText().toString());
        assertEquals("https://h.example/a", shadowOf((WebView) w.getCustomView().getChildAt(0)).getLastLoadedUrl());
        w.btnBack.performClick();
        assertTrue(w.isFinishing());
        // A key_name with no url is started as an intent action, here the system settings screen.
        call("{'type':'APP','op':'Open','key_name':'android.settings.SETTINGS'}");
        assertEquals("android.settings.SETTINGS", next().getAction());
    }

    @Test
    public void scanReturnsQrCode() throws Exception {
        // The last loaded URL is kept before the call so Pages.Back waits for a later nativeBack
        // rather than reading an earlier one.
        String before = Pages.LastUrl(page);
        call("{'type':'APP','op':'Scan','result_id':6,'params':{'placeholder':'扫设备码'}}");
        Intent i = next();
        ScanPage s = Robolectric.buildActivity(ScanPage.class, i).setup().get();
        assertEquals("扫设备码", ((TextView) s.getCustomView().getChildAt(0)).getText().toString());
        Camera camera = ReflectionHelpers.getField(s, "camera");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) s.getCustomView().getChildAt(1)).getFakeSurfaceHolder();
        // Robolectric does not create the preview surface, so its callbacks are fired here; only
        // after this does the camera preview into the holder.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder); // the host made the surface
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        BitMatrix m = new QRCodeWriter().encode("DEV-42", BarcodeFormat.QR_CODE, 640, 480);
        // A YUV 4:2:0 frame for 640 × 480: 307200 luma bytes plus half as many chroma bytes,
        // 460800 in all; only the luma plane is filled.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // Pixel p sits at column p % 640 and row p / 640; dark QR modules become 0 and light ones
        // 255, so the luma plane is a grayscale picture of the code.
        for (int p = 0; p < 640 * 480; p++) f[p] = (byte) (m.get(p % 640, p / 640) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(f);
        assertTrue(s.isFinishing());
        // The ScanPage result is delivered by hand to the page that started it, as the system
        // would when ScanPage finishes.
        shadowOf(page).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        AData d = Pages.Back(page, before);
        assertEquals(6, (int) d.getInteger("result_id"));
        assertEquals("DEV-42", d.getData("data").getString("code"));
    }

    @Test
    public void scanLeftWithoutCodeAnswers100() {
        String before = Pages.LastUrl(page);
        call("{'type':'APP','op':'Scan','result_id':7}");
        Intent i = next();
        ScanPage s = Robolectric.buildActivity(ScanPage.class, i).setup().get();
        s.btnBack.performClick();
        assertTrue(s.isFinishing());
        shadowOf(page).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        AData d = Pages.Back(page, before);
        assertEquals(7, (int) d.getInteger("result_id"));
        // Leaving without a code answers with code 100 and still echoes result_id 7.
        assertEquals(100, (int) d.getInteger("code"));
    }

    @Test
    @Config(shadows = Pages.Grants.class)
    public void callOnlyWithCallPhone() {
        call("{'type':'APP','op':'Call','key_name':'10086'}");
        // With the Grants shadow, permission checks follow runtime grants, so the first Call only
        // asks for CALL_PHONE and the request is the one intent started.
        assertArrayEquals(new String[]{CALL_PHONE}, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        assertNull(next());
        // Once granted, the same command starts ACTION_CALL on a tel: URI built from key_name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        call("{'type':'APP','op':'Call','key_name':'10086'}");
        Intent i = next();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
    }

    @Test
    public void permRequestsPermissions() {
        call("{'type':'APP','op':'Perm'}");
        // containsAll lets the request hold more permissions than these three.
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(CAMERA, CALL_PHONE, ACCESS_FINE_LOCATION)));
    }
}
