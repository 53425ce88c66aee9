/*
 * Runs the app's launch path as a device would, printing each screen's text and visibility and
 * saving PNGs under target. It resolves the launcher activity from the package manager and accepts
 * the policy. It then builds MainPage from the intent that acceptance started and fires the web
 * view's page-finished event by hand. After that it advances the main looper one second at a time
 * while the welcome image stays visible, for at most 29 steps. NATIVE graphics mode is needed so
 * that drawing into a Bitmap gives real pixels.
 */
package cloud.melvono.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a device would (mvn -B test -Dtest=Launch), prints and saves each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity class is loaded by name, so the test follows whichever activity
        // the manifest marks as launcher.
        Activity policy = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                .asSubclass(Activity.class), start).setup().get();
        Show(policy, "1-policy");
        policy.findViewById(R.id.btn_accept).performClick();
        Intent next = shadowOf(policy).getNextStartedActivity();
        System.out.println("Accept -> " + next.getComponent().getClassName() + ", policy finishing: " + policy.isFinishing());
        MainPage main = Robolectric.buildActivity(MainPage.class, next).setup().get();
        WebView web = main.mWebView; // the engine's part: the page has finished
        // Robolectric's WebView loads nothing, so onPageFinished is called here as the engine
        // would when the page finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(getMainLooper()).idle();
        Show(main, "2-welcome");
        // Each pass idles one simulated second, then prints the screen without saving a PNG.
        for (int s = 1; main.findViewById(R.id.img_welcome).getVisibility() == View.VISIBLE && s < 30; s++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("after " + s + " s:");
            Show(main, null);
        }
        Show(main, "3-page");
    }

    private static void Show(Activity a, String png) throws Exception {
        View decor = a.getWindow().getDecorView();
        StringBuilder s = new StringBuilder(a.getClass().getSimpleName() + " title=\"" + a.getTitle() + "\"");
        Collect(decor, s);
        System.out.println(s);
        if (png == null) return;
        // The bitmap takes the decor view's laid-out size, so the activity must already be set up;
        // a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        // The path is relative to the working directory, so target must exist there; PNG is
        // lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + png + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved target/screen-" + png + ".png");
    }

    /**
     * Walks the view tree depth-first. Web views, text views and the welcome image are printed as
     * leaves, and only other view groups are descended into, so a WebView's own children are never
     * listed.
     */
    private static void Collect(View v, StringBuilder s) {
        String vis = v.getVisibility() == View.VISIBLE ? " visible" : " hidden";
        if (v instanceof WebView) s.append("\n  WebView url=").append(shadowOf((WebView) v).getLastLoadedUrl()).append(vis);
        else if (v instanceof TextView) s.append("\n  ").append(v.getClass().getSimpleName()).append(" \"").append(((TextView) v).getText()).append('"').append(vis);
        else if (v.getId() == R.id.img_welcome) s.append("\n  welcome image").append(vis);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Collect(((ViewGroup) v).getChildAt(i), s);
    }
}
