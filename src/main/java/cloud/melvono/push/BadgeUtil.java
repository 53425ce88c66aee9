package cloud.melvono.push;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Sets the number shown on the launcher icon.
 */
public class BadgeUtil {

    public static void SetBadge(Context con, int count) {
        ShortcutBadger.applyCount(con, count);
    }
}
