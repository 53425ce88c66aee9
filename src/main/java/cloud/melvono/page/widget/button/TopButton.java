/*
 * A Button styled for a top bar, with 16sp blue text on a transparent background, 40dp height,
 * content width and 10px margins; setIcon turns it into a square icon button.
 */
package cloud.melvono.page.widget.button;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cloud.melvono.page.R;
import cloud.melvono.page.util.DensityUtil;

public class TopButton extends Button {
    /**
     * Pixel size of 40dp, worked out once in the constructor and reused by setIcon for both sides
     * of the square.
     */
    int size = 0;

    public TopButton(Context context) {
        super(context);
        size = DensityUtil.dip2px(context, 40);
        setTextSize(16);
        setTextColor(getResources().getColor(R.color.textBlue));
        setBackgroundColor(getResources().getColor(R.color.transparent));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        // These margins are raw pixels, not dp.
        params.setMargins(10, 10, 10, 10);
        setLayoutParams(params);
    }

    public void setIcon(int id) {
        setBackgroundResource(id);
        // The new params carry no margins, so an icon button loses the 10px margins set in the
        // constructor.
        setLayoutParams(new LinearLayout.LayoutParams(size, size));
    }

}
