/*
 * Starts navigation in another app by sending a geo: URI for the destination in the action's
 * params.
 */
package cloud.melvono.page.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AURL;
import cloud.melvono.api.service.BaseLocation;

public class LocationUtil {

    /**
     * 导航到 params 中的目的地：lnglat 为 "经度,纬度"，name 为可选的名称
     */
    public static void StartNav(Activity activity, AURL aurl) {
        AData params = aurl.getParams();
        BaseLocation dest = new BaseLocation(params.getString("lnglat"));
        String name = params.getString("name");
        // Locale.US keeps a dot as the decimal separator; latitude goes before longitude, the
        // order a geo URI uses, with six decimals.
        String ll = String.format(Locale.US, "%.6f,%.6f", dest.getLatitude(), dest.getLongitude());
        String q = name == null ? ll : ll + "(" + name + ")";
        // ",()" stay literal, so the query reads like "lat,lng(name)", and the name is shown as
        // the label.
        Uri uri = Uri.parse("geo:" + ll + "?q=" + Uri.encode(q, ",()"));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
