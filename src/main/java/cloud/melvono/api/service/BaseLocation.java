/*
 * Extends the Android Location with a city, an address and an expired flag, built from an AMap fix
 * or from a "longitude,latitude" string. One static last location, set through LastLocation by the
 * location service, is shared by all instances. The AMap constructor falls back on it when a fix
 * has a zero coordinate, and borrows its address when a fix has none. Distances are great-circle
 * meters, which also decide whether that address may be reused.
 */
package cloud.melvono.api.service;

import android.location.Location;
import android.text.TextUtils;

import cloud.melvono.api.entity.AData;
import cloud.melvono.api.util.ConvertUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;

import java.util.Locale;

public class BaseLocation extends Location {
    private static BaseLocation lastLocation;
    private String city;
    private String address;
    private boolean expired = false;

    public BaseLocation() {
        super("lbs");
    }

    public BaseLocation(AMapLocation location){
        super(location.getProvider());
        setAccuracy(location.getAccuracy());
        setProvider(location.getProvider());
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
        setAddress(location.getAddress());
        setCity(location.getCity());
        //定位失败，还是用lastLocation
        if(location.getLatitude() == 0 || location.getLongitude() == 0) {
            if (lastLocation != null) {
                copy(lastLocation);
                setExpired(true);
            }
            else
                setAddress("[定位失败:未开权限或电量不足]");
        }
        else if(TextUtils.isEmpty(location.getAddress())){ //获取不到地址
            // The old address is reused only within 200 meters of the last position.
            if(lastLocation != null && lastLocation.distance(this) < 200)
                setAddress(lastLocation.getAddress());
        }
    }

    public BaseLocation(String lnglat) {
        super("lbs");
        Double longitude,latitude;
        if(lnglat == null) return;
        // Expects longitude first: "116.397,39.908" gives longitude 116.397 and latitude 39.908.
        // Null, or a string with no comma, leaves both coordinates at zero; a part that
        // ConvertUtil returns as null becomes 0.
        String[] lls = lnglat.split(",");
        if(lls.length < 2) return;
        longitude = ConvertUtil.StringToDouble(lls[0]);
        latitude = ConvertUtil.StringToDouble(lls[1]);
        if(latitude == null) latitude = 0d;
        if(longitude == null) longitude = 0d;
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public void copy(BaseLocation location){
        setAccuracy(location.getAccuracy());
        setProvider(location.getProvider());
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
        setAddress(location.getAddress());
    }

    public void setCity(String city) { this.city = city; }
    public String getCity(){ return city; }
    public void setAddress(String address) { this.address = address; }
    public String getAddress(){ return address; }
    public void setExpired(boolean expired) { this.expired = expired; }

    /**
     * 获取距离
     *
     * @param location2
     * @return
     */
    public Double distance(BaseLocation location2){
        if(location2 == null) return null;
        return Distance(getLatitude(), getLongitude(), location2.getLatitude(), location2.getLongitude());
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 获取距离
     *
     * @param lat1
     * @param lng1
     * @param lat2
     * @param lng2
     * @return
     */
    public static Double Distance(Double lat1, Double lng1, Double lat2, Double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine formula on a sphere whose radius is the equatorial Earth radius in meters. One
        // degree of latitude at equal longitude gives a = 0.017453 rad and s ≈ 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * 6378137;
        return s;
    }

    /**
     * 获取经纬度
     *
     * @return
     */
    public String getLnglat(){
        // Longitude first, six decimals with a dot whatever the device locale, matching the order
        // the String constructor parses.
        return String.format(Locale.US, "%.6f,%.6f", getLongitude(), getLatitude());
    }

    /**
     * 刷新位置时调用
     *
     * @param location
     */
    public static void LastLocation(BaseLocation location){
        lastLocation = location;
    }
    public static BaseLocation LastLocation(){
        return lastLocation;
    }

    /**
     * 转成高德坐标
     *
     * @return
     */
    public LatLng getAmapLatLng(){ return new LatLng(getLatitude(), getLongitude()); }

    /**
     * 位置回调
     *
     */
    public interface OnRecodeAddress{
        /**
         * 输出位置及地址回调
         *
         * @param result
         */
        void recodeComplete(AData result);
    }
}
