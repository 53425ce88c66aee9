/*
 * Bound Android service that runs the AMap location client and hands one BaseLocation to a caller
 * per startLocation call. startLocation creates the client once, with continuous high-accuracy
 * fixes every 2000 ms, and restarts it. The listener skips early fixes and wraps the next one in a
 * BaseLocation. locationComplete records that as the shared last location, calls back and stops
 * the client. Callers reach the instance through LocalBinder.
 */
package cloud.melvono.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;

public class LocationService extends Service implements LocationSource {
  private AMapLocationClientOption mLocationOption;
  private AMapLocationClient mlocationClient;
  private LocationService.OnLocationComplete onLocationComplete;
  
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

  /**
   * START_STICKY asks the system to recreate the service after it is killed.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId){ return Service.START_STICKY; }

    /**
     * 启动定位
     *
     * @param onLocationComplete
     */
  public void startLocation(LocationService.OnLocationComplete onLocationComplete) {
    this.onLocationComplete = onLocationComplete;
    if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(mAMapLocationListener);
            // 设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置是否需要显示地址信息
            mLocationOption.setNeedAddress(true);
            // 设置为连续定位
            mLocationOption.setOnceLocation(false);
            //设置是否开启wifi扫描
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置,不允许模拟位置
            mLocationOption.setMockEnable(false);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
    }
    // Stopping first lets a repeated call restart the client with the newly stored callback.
    mlocationClient.stopLocation();
    mlocationClient.startLocation();
  }

    /**
     * 停止
     *
     */
    public void stopLocation() {
    if(mlocationClient != null)
      mlocationClient.stopLocation();
  }

  @Override
  public IBinder onBind(Intent intent) {
      return new LocalBinder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if(mlocationClient != null)
      mlocationClient.onDestroy();
  }

  @Override
  public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {}

  @Override
  public void deactivate() {}
    /**
     * 地理位置 BaseLocation定位完成监听
     */
  public interface OnLocationComplete{
        /**
         * 定位完成
         *
         * @param location 定位结果
         */
        void locationComplete(BaseLocation location);
    }
    /**
     * 定位完成
     *
     * @param location 位置
     */
  public void locationComplete(BaseLocation location){
        //记录最后的位置
        BaseLocation.LastLocation(location);
        // Only both coordinates zero trigger the permission hint, which replaces any address
        // BaseLocation set.
        if(location.getLatitude() == 0 && location.getLongitude() == 0){
            Toast.makeText(this, "请开启定位权限", Toast.LENGTH_SHORT).show();
            location.setAddress("未开启定位权限");
        }
        if(onLocationComplete != null)
            onLocationComplete.locationComplete(location);
        // Stopping after the first delivered fix turns the continuous client into one result per
        // startLocation call.
        stopLocation();
    }

    /**
     * count is never reset, so only the first four fixes over the service's life are skipped;
     * after a later startLocation, the first fix is delivered.
     */
    int count = 0;
    // 前几次定位结果忽略，从第5次开始回调
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
      @Override
      public void onLocationChanged(AMapLocation aMapLocation) {
        count ++;
        if(count < 5)
          return;
        if(onLocationComplete != null){
          BaseLocation location = new BaseLocation(aMapLocation);
          locationComplete(location);
        }
      }
    };
}
