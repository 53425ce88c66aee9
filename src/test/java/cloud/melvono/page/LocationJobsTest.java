/*
 * Tests location in three parts. The first is the fixes the application's location client makes
 * from simulated GPS readings. The second is how BaseLocation is built, formatted and measured,
 * and the third is the bridge's LBS Location and Navigate commands. Before each test both location
 * permissions are granted, the GPS provider is enabled and BaseLocation's stored last location is
 * cleared. fix feeds one GPS reading two simulated seconds after the previous one and idles every
 * looper around it so client threads deliver their callbacks. lat gives the expected converted
 * latitude, 0.0014° above the fed one at this point.
 */
package cloud.melvono.page;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.service.BaseLocation;

import com.amap.api.location.AMapLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    static final String LOC = "{\"type\":\"LBS\",\"op\":\"Location\",\"result_id\":7}";
    LocationManager lm;
    /**
     * Fix times are t0 plus simulated uptime, so they advance by the same two seconds the main
     * looper is moved.
     */
    long t0 = System.currentTimeMillis() - 60000;

    @Before
    public void gps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Clears the static last location so one test's fix cannot carry into the next.
        BaseLocation.LastLocation(null);
    }

    static boolean idle() {
        // Every looper is idled, not only the main one, since location clients post work on their
        // own loopers.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            try {
                shadowOf(l).idle();
            } catch (IllegalStateException e) {
                // the looper of a location client that was destroyed may be quitting on its own thread
                try {
                    // Waits up to one second for that looper's thread to end; if the looper is
                    // still listed afterwards, the failure is rethrown.
                    l.getThread().join(1000);
                } catch (InterruptedException i) {
                    throw e;
                }
                if (ShadowLooper.getAllLoopers().contains(l)) throw e;
            }
        }
        // Returns true so it can be chained with && inside Pages.Await conditions.
        return true;
    }

    /** The device's GPS, 2 s after the last: a real fix with satellites, i * 11 m north. */
    void fix(int i) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        Location f = new Location(LocationManager.GPS_PROVIDER);
        // Each step of i moves 1e-4 degrees of latitude, about 11 m north.
        f.setLatitude(39.9087 + i * 1e-4);
        f.setLongitude(116.3975);
        f.setAltitude(50);
        f.setSpeed(1);
        f.setBearing(10);
        f.setTime(t0 + SystemClock.elapsedRealtime());
        f.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle b = new Bundle();
        b.putInt("satellites", 8);
        f.setExtras(b);
        shadowOf(lm).simulateLocation(f);
        idle();
    }

    /** Latitude of fix(i) in GCJ-02. */
    static double lat(int i) {
        return 39.9101 + i * 1e-4;
    }

    @Test
    public void appStartLocatesFifthFixThenStartLocationHandsLaterFix() {
        for (int i = 1; i <= 5; i++) fix(i);
        // Waits until a location is stored and no listener remains on LocationManager, which shows
        // the app-start client stopped after its fixes.
        Pages.Await(() -> idle() && BaseLocation.LastLocation() != null && shadowOf(lm).getLocationUpdateListeners().isEmpty());
        BaseLocation first = BaseLocation.LastLocation();
        // 3e-5 degrees, about 3 m, allows for the coordinate conversion.
        assertEquals(lat(5), first.getLatitude(), 3e-5);
        BaseLocation[] got = {null};
        // startLocation must hand over a new location that also replaces the stored one.
        BaseApplication.App.startLocation(l -> got[0] = l);
        Pages.Await(() -> idle() && got[0] != null);
        assertNotSame(first, got[0]);
        assertSame(got[0], BaseLocation.LastLocation());
    }

    @Test
    public void baseLocationFromFix() throws Exception {
        AMapLocation a = new AMapLocation("gps");
        // A fix with no coordinates gives the failure text as its address.
        assertEquals("[定位失败:未开权限或电量不足]", new BaseLocation(a).getAddress());
        a.setLatitude(39.9);
        a.setLongitude(116.4);
        a.setAddress("北京");
        BaseLocation last = new BaseLocation(a);
        // last is stored so that later fixes without coordinates can fall back on it.
        BaseLocation.LastLocation(last);
        BaseLocation lost = new BaseLocation(new AMapLocation("gps"));
        Locale was = Locale.getDefault();
        // Under this locale a default %f would print 116,400000; the expected string checks that a
        // dot is used.
        Locale.setDefault(Locale.GERMANY); // a device whose decimal mark is a comma
        // lost has no coordinates of its own, so the stored location's are returned and its
        // expired flag is set.
        assertEquals("116.400000,39.900000", lost.getLnglat());
        assertEquals("北京", lost.getAddress());
        Field expired = BaseLocation.class.getDeclaredField("expired");
        expired.setAccessible(true);
        assertTrue(expired.getBoolean(lost));
        // An empty address is filled from the last location when the fix lies 0.001° (about 111 m)
        // away, but stays empty at 0.01° (about 1.1 km).
        a.setAddress("");
        a.setLatitude(39.901);
        assertEquals("北京", new BaseLocation(a).getAddress());
        a.setLatitude(39.91);
        assertEquals("", new BaseLocation(a).getAddress());
        BaseLocation north = new BaseLocation("116.4,40.9");
        // One degree of latitude along a meridian is about 111319 m, allowed within 10 m.
        assertEquals(111319, last.distance(north), 10);
        // Distance takes latitude before longitude, the reverse of the lnglat string.
        assertEquals(last.distance(north), BaseLocation.Distance(40.9, 116.4, 39.9, 116.4), 1e-6);
        assertEquals(0, north.distance(new BaseLocation(north.getLnglat())), 1e-6);
        Locale.setDefault(was);
    }

    @Test
    public void bridgeLocationAnswersFailureThenFix() {
        MainPage page = Pages.Main();
        String before = Pages.LastUrl(page);
        Pages.Bridge(page).nativeCall(LOC);
        AMapLocation err = new AMapLocation("gps");
        err.setErrorCode(12); // the SDK's answer when it may not locate
        Pages.Bridge(page).onLocationChanged(err);
        // The failure answer carries the SDK's error text in the address field.
        assertEquals("定位失败：" + err.getErrorInfo(), Pages.Back(page, before).getData("data").getString("address"));
        before = Pages.LastUrl(page);
        Pages.Bridge(page).nativeCall(LOC);
        fix(0);
        AData r = Pages.Back(page, before);
        AData d = r.getData("data");
        assertEquals(7, (int) r.getInteger("result_id"));
        // The fed longitude 116.3975 comes back converted to about 116.4038.
        assertEquals(lat(0), d.getDouble("latitude"), 3e-5);
        assertEquals(116.4038, d.getDouble("longitude"), 1e-4);
        assertEquals("", d.getString("address"));
    }

    @Test
    public void bridgeNavigateStartsGeoIntent() {
        MainPage page = Pages.Main();
        Pages.Bridge(page).nativeCall("{\"type\":\"LBS\",\"op\":\"Navigate\",\"params\":{\"lnglat\":\"116.3975,39.9087\",\"name\":\"天安门\"}}");
        Intent i = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Coordinates are printed with six decimals, latitude first, and the place name is
        // URI-encoded inside the q label.
        assertEquals("geo:39.908700,116.397500?q=39.908700,116.397500(" + Uri.encode("天安门") + ")", i.getDataString());
    }
}
