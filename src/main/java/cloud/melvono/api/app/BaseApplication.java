/*
 * Application base that publishes itself as the static App on creation and immediately binds
 * LocationService. When the binder arrives, the connection keeps the service and starts a location
 * request whose result goes to BaseLocation.LastLocation. Later calls to startLocation reuse the
 * bound service. The class also holds a push id, a push handler, shared config data and an app
 * icon id that subclasses set.
 */
package cloud.melvono.api.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cloud.melvono.api.entity.AData;
import cloud.melvono.api.service.BaseLocation;
import cloud.melvono.api.service.LocationService;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate. ApiProxy reads its preferences through it, so it is null until the
     * application has been created.
     */
    public static BaseApplication App;
    private String pushid;
    private IPush onPush;
    public AData config = new AData();
    private LocationService locationService;
    private int appIcon;

    @Override
    public void onCreate() {
        super.onCreate();
        App = this;
        bindService();
    }

    public IPush getOnPush() {
        return onPush;
    }

    public void setOnPush(IPush onPush) {
        this.onPush = onPush;
    }


    /**
     *
     * @return token格式：pushid@brand
     */
    public String getPushid() {
        if (pushid==null)
            return "";
        else {
            // Appends the device brand, so a pushid of "abc" gives "abc@" followed by Build.BRAND.
            return pushid+"@"+android.os.Build.BRAND;
        }
    }

    public void setPushid(String pushid) {
        Log.i("push token",pushid+"@"+android.os.Build.BRAND);
        this.pushid = pushid;
    }

    protected void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public void startLocation(LocationService.OnLocationComplete complete){
        // Does nothing until the service has connected, so requests made earlier in start-up are
        // dropped.
        if(locationService!=null) locationService.startLocation(complete);
    }

    public void bindService(){
        Intent intent = new Intent(BaseApplication.this, LocationService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        BaseApplication.this.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(){
        unbindService(serviceConnection);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The class must match exactly, so only the service's LocalBinder is accepted. Any
            // other binder leaves locationService null.
            if (iBinder.getClass()== LocationService.LocalBinder.class) {
                LocationService.LocalBinder binder = (LocationService.LocalBinder) iBinder;
                locationService = binder.getService();
                locationService.startLocation(new LocationService.OnLocationComplete() {
                    @Override
                    public void locationComplete(BaseLocation location) {
                        BaseLocation.LastLocation(location);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


    /**
     * Handler the app can register for push payloads, which arrive as AData.
     */
    public interface IPush {
        void handler(AData data);
    }

}
