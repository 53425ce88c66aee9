package cloud.melvono.push;

import android.os.Build;

/**
 * Tells the phone maker apart by Build.MANUFACTURER or Build.BRAND, ignoring case.
 */
public class RomUtils {

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isMiui() {
        return is("xiaomi") || is("redmi");
    }

    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
