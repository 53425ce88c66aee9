/*
 * Plain data holder that describes a button by title, an optional icon name or resource id, a
 * badge, a tag and a click listener; it builds no view itself.
 */
package cloud.melvono.page.widget.button;

import android.view.View;

public class FastButton {
    private String title;
    public String icon;
    /**
     * -1 means no resource icon; only the Integer-icon constructor changes it.
     */
    public int iconRid = -1;
    public Integer badge;
    public Object tag;
    private View.OnClickListener listener;

    public FastButton(String title) {
        this.title = title;
    }

    public FastButton(String title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    /**
     * The Integer is unboxed into the int field, so passing null here throws NullPointerException.
     */
    public FastButton(String title, Integer iconRid, View.OnClickListener listener) {
        this.title = title;
        this.iconRid = iconRid;
        this.listener = listener;
    }

    public FastButton(String title, String icon, View.OnClickListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public View.OnClickListener getOnClickListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconRid() {
        return iconRid;
    }

}
