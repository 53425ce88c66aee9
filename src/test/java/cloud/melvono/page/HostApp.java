package cloud.melvono.page;

import android.content.ComponentName;
import android.content.Intent;

import cloud.melvono.api.service.LocationService;
import cloud.melvono.service.MqttService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part only: Robolectric answers bindService without creating the service, so before
 * AStackApp binds, hand it the binders of the real services that the manifest declares.
 */
public class HostApp extends AStackApp {

    @Override
    public void onCreate() {
        Hand(LocationService.class);
        Hand(MqttService.class);
        super.onCreate();
    }

    private void Hand(Class<? extends android.app.Service> type) {
        Intent intent = new Intent(this, type);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, type), Robolectric.setupService(type).onBind(intent));
    }
}
