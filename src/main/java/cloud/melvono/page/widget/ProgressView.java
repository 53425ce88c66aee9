/*
 * An empty RelativeLayout subclass with only a single-context constructor.
 */
package cloud.melvono.page.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class ProgressView extends RelativeLayout {

    public ProgressView(Context context) {
        super(context);
    }

}
