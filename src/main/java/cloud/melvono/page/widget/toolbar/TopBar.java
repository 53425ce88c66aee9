/*
 * Inflates the title-bar layout into itself and keeps references to its back button, title label
 * and divider line. Callers get these through getters to change text, handlers or visibility. Each
 * constructor runs init, so the references are set before any getter or setTitle call.
 */
package cloud.melvono.page.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.page.R;

public class TopBar extends RelativeLayout {
    private Button btnBack;
    private TextView labTitle;
    private View widget_titlebar_line;

    public TopBar(Context context) {
        super(context);
        init(context);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with this as root attaches the layout's views as children; the findViewById
     * lookups only work after that step.
     */
    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_titlebar, this);
        btnBack = findViewById(R.id.btn_back);
        labTitle = findViewById(R.id.lab_title);
        // The ids must exist in widget_titlebar, otherwise these fields stay null and later
        // getters return null.
        widget_titlebar_line = findViewById(R.id.widget_titlebar_line);
    }

    public void setTitle(String title) {
        labTitle.setText(title);
    }

    public Button getLeftButton() {
        return btnBack;
    }

    public View getLine() {
        return widget_titlebar_line;
    }

    public TextView getLabTitle() {
        return labTitle;
    }
}
