package cloud.melvono.page;

import android.os.Looper;

import cloud.melvono.api.entity.AData;
import cloud.melvono.page.entity.AppInterface;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: start MainPage as the launcher flow does, call its bridge as the page does,
 * and read what comes back through nativeBack.
 */
public class Pages {

    /** Runs the main looper until done holds, while background threads (HTTP, tasks) work. */
    public static void Await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static MainPage Main() {
        return Robolectric.buildActivity(MainPage.class).setup().get();
    }

    public static AppInterface Bridge(MainPage page) {
        return (AppInterface) shadowOf(page.mWebView).getJavascriptInterface("Android");
    }

    /** Android.nativeCall(json) from the page, then the argument of the nativeBack that answers it. */
    public static AData Call(MainPage page, String json) {
        String before = LastUrl(page);
        Bridge(page).nativeCall(json);
        return Back(page, before);
    }

    /** Waits for a nativeBack loaded after the url that was last before, and reads its argument. */
    public static AData Back(final MainPage page, final String before) {
        Await(() -> LastUrl(page) != before && LastUrl(page).startsWith("javascript:nativeBack("));
        String url = LastUrl(page);
        return new AData(url.substring("javascript:nativeBack(".length(), url.length() - 2));
    }

    public static String LastUrl(MainPage page) {
        return shadowOf(page.mWebView).getLastLoadedUrl();
    }

    /** As on a device, the package manager answers the app's runtime grants, not what it declares. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class Grants extends ShadowApplicationPackageManager {
        @Implementation
        protected int checkPermission(String name, String pkg) {
            return RuntimeEnvironment.getApplication().checkSelfPermission(name);
        }
    }

    /** FileProvider keeps the storage roots of an earlier test's folders in a static cache. */
    public static void ForgetFileRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
