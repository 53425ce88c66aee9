/*
 * Tests MainPage and PolicyPage as the user meets them. That covers the policy screen's permission
 * request and buttons, the welcome countdown and skip button, and push payloads handed to the
 * page. It also covers the back key, full-screen video and the routing of followed links. Shown
 * builds MainPage from a push intent whose aurl extra is Base64 JSON, then fires the page-finished
 * event by hand. WebCall parses the last javascript:webCall URL loaded and checks its type and op.
 * Timing is driven by idling the main looper in simulated seconds.
 */
package cloud.melvono.page;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import cloud.melvono.api.entity.AData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import static android.Manifest.permission.*;
import static android.content.pm.ActivityInfo.*;
import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void policyShowsAsksRejectsAccepts() {
        PolicyPage p = Robolectric.buildActivity(PolicyPage.class).setup().get();
        // The policy text is a bundled asset page.
        assertEquals("file:///android_asset/static/policy.html", shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(Arrays.asList(shadowOf(p).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION)));
        p.findViewById(R.id.btn_reject).performClick();
        assertTrue(p.isFinishing());
        // Rejecting finishes the screen, and the one activity it starts is the permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(p).getNextStartedActivity().getAction()); // and no page
        p = Robolectric.buildActivity(PolicyPage.class).setup().get();
        p.findViewById(R.id.btn_accept).performClick();
        assertEquals(MainPage.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    /** Opened from a push; plays the engine: the page finished. */
    private static MainPage Shown(String aurl) {
        // The payload travels Base64 encoded under aurl, as a push would deliver it.
        Intent i = new Intent().putExtra("aurl", Base64.getEncoder().encodeToString(aurl.getBytes()));
        MainPage m = Robolectric.buildActivity(MainPage.class, i).setup().get();
        assertEquals("file:///android_asset/index.html", Pages.LastUrl(m));
        assertNotNull(Pages.Bridge(m));
        // onPageFinished is called by hand because Robolectric's WebView never finishes loading.
        shadowOf(m.mWebView).getWebViewClient().onPageFinished(m.mWebView, Pages.LastUrl(m));
        return m;
    }

    private static void WebCall(MainPage m, String op) {
        String u = Pages.LastUrl(m);
        assertTrue(u, u.startsWith("javascript:webCall(") && u.endsWith(");"));
        // 19 is the length of "javascript:webCall(" and the 2 dropped at the end are ");", leaving
        // the JSON argument.
        AData a = new AData(u.substring(19, u.length() - 2));
        assertEquals("APP", a.getString("type"));
        assertEquals(op, a.getString("op"));
    }

    @Test
    public void welcomeCountsDownThenPageHandlesPushByNativeCall() {
        MainPage m = Shown("{\"type\":\"FILE\",\"op\":\"Open\"}");
        View img = m.findViewById(R.id.img_welcome);
        TextView skip = m.findViewById(R.id.btn_skip);
        // The label counts 3, 2, 1, one second apart, and no toast appears before the count ends.
        for (int n = 3; n > 0; n--) {
            assertEquals("跳过 " + n, skip.getText().toString());
            assertTrue(img.getVisibility() == VISIBLE && skip.getVisibility() == VISIBLE);
            assertNull(ShadowToast.getTextOfLatestToast());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(img.getVisibility() == INVISIBLE && skip.getVisibility() == INVISIBLE);
        // The FILE Open push is run natively once the countdown ends; with no url it shows the
        // empty-address toast.
        assertEquals("文件地址为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipShowsPageAndSendsAppPushToPage() {
        MainPage m = Shown("{\"type\":\"APP\",\"op\":\"Open\"}");
        m.findViewById(R.id.btn_skip).performClick();
        assertTrue(m.findViewById(R.id.img_welcome).getVisibility() == INVISIBLE && m.findViewById(R.id.btn_skip).getVisibility() == INVISIBLE);
        // Idling runs what the skip click posted, and that is when the APP push reaches the page
        // as a webCall Open.
        shadowOf(getMainLooper()).idle();
        WebCall(m, "Open");
        m.mWebView.loadUrl("about:blank"); // the countdown stopped: no second webCall, no 跳过
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("about:blank", Pages.LastUrl(m));
        assertEquals(INVISIBLE, m.findViewById(R.id.btn_skip).getVisibility());
    }

    @Test
    public void backKeyAndFullScreenVideo() {
        MainPage m = Pages.Main();
        shadowOf(m.mWebView).setCanGoBack(true);
        // With history to go back, the key is consumed and the page gets an APP Back webCall.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(getMainLooper()).idle();
        WebCall(m, "Back");

        boolean[] hidden = {false};
        View video = new View(m);
        WebChromeClient c = shadowOf(m.mWebView).getWebChromeClient();
        // The video view goes into the body layout in place of the hidden web view and the screen
        // turns landscape; the callback must run on hide.
        c.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(m.findViewById(R.id.body), video.getParent());
        assertEquals(GONE, m.mWebView.getVisibility());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
        c.onHideCustomView();
        // Hiding removes the video, runs the callback, shows the web view again and returns to
        // portrait.
        assertNull(video.getParent());
        assertTrue(hidden[0] && m.mWebView.getVisibility() == VISIBLE);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, m.getRequestedOrientation());
    }

    /** A link the page follows, as the engine asks about it. */
    private static boolean Follow(MainPage m, String url) {
        // The proxy answers every WebResourceRequest method with the Uri, so only getUrl gives a
        // usable value.
        WebResourceRequest r = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (o, method, a) -> Uri.parse(url));
        return shadowOf(m.mWebView).getWebViewClient().shouldOverrideUrlLoading(m.mWebView, r);
    }

    @Test
    public void filePageKeepsItsOriginAndOuterLinksOpenWithoutBridge() {
        MainPage m = Pages.Main();
        // Universal access from file URLs is expected off, so the asset page keeps its file
        // origin.
        assertFalse(m.mWebView.getSettings().getAllowUniversalAccessFromFileURLs());
        // An outside https link is taken over and opened in WebPage, while the main web view stays
        // on index.html.
        assertTrue(Follow(m, "https://example.com/a"));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(WebPage.class.getName(), i.getComponent().getClassName());
        assertEquals("https://example.com/a", i.getStringExtra("url"));
        assertEquals("file:///android_asset/index.html", Pages.LastUrl(m));
        // An asset file link is also taken over, but it is loaded in the same web view.
        assertTrue(Follow(m, "file:///android_asset/static/policy.html"));
        assertEquals("file:///android_asset/static/policy.html", Pages.LastUrl(m));
    }
}
