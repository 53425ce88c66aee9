/*
 * Checks the application's start-up under Robolectric. The application object must be the
 * AStackApp that is registered as BaseApplication.App. It must also have bound LocationService and
 * created a notification channel named "channel", and that service's location client must end up
 * started. The last check polls with Pages.Await because the client may start only after the main
 * looper has run more work.
 */
package cloud.melvono.page;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.service.LocationService;

import com.amap.api.location.AMapLocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartBindsLocationStartsLocatingAndInitsPush() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.App);
        assertTrue(app instanceof AStackApp);
        // getNextStartedService pops the oldest recorded service intent, so LocationService must
        // be the first service intent the application sent.
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), bound.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("channel"));
        Pages.Await(() -> { // the bound LocationService has its AMap client locating
            // Both fields are read by name through reflection, so renaming locationService or
            // mlocationClient breaks this check at run time, not at build time.
            Object ls = ReflectionHelpers.getField(app, "locationService");
            return ls != null && ReflectionHelpers.<AMapLocationClient>getField(ls, "mlocationClient").isStarted();
        });
    }
}
