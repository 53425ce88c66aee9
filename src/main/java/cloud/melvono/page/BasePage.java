/*
 * Base activity supplying a shared layout with a back button, a title label and a custom container
 * that subclasses fill through addView.
 */
package cloud.melvono.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.page.util.AskPermissionUtil;

public class BasePage extends Activity {
  private static final int REQUEST_PERMISSION = 0;

  public BaseApplication app;
  public Bundle savedInstanceState;
  public String permission;
  public Handler handler;
  public AskPermissionUtil ask;
  public AskPermissionUtil.PermissionCheck result;
  public Button btnBack;
  public TextView labTitle;
  private LinearLayout viewCustom;
  /**
   * The back button finishes the activity through close, so a subclass that overrides close also
   * changes what back does.
   */
  View.OnClickListener backListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      close();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The view fields are looked up only here, so setTitle, addView and the getters work with null
    // before onCreate runs.
    setContentView(R.layout.activity_bos_base);

    this.savedInstanceState = savedInstanceState;
    btnBack = findViewById(R.id.btn_back);
    btnBack.setOnClickListener(backListener);
    labTitle = findViewById(R.id.lab_title);
    viewCustom = findViewById(R.id.view_custom);

    // Throws ClassCastException unless the app's application class extends BaseApplication.
    app = (BaseApplication) getApplicationContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  public TextView getTitleView() {
    return labTitle;
  }

  public void setTitle(String title) {
    labTitle.setText(title);
  }

  public LinearLayout getCustomView() {
    return viewCustom;
  }

  public void addView(View view) {
    // Views are appended in the order of calls.
    viewCustom.addView(view);
  }

  /**
   * 关闭页面
   */
  public void close() {
    finish();
  }
}
