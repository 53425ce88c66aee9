/*
 * Application entry that runs the base setup, then initializes push through PushProxy once per
 * process start.
 */
package cloud.melvono.page;

import android.content.IntentFilter;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.push.PushProxy;

public class AStackApp extends BaseApplication {
  public static String PUSH_ACTION = "push_tag";

  @Override
  public void onCreate() {
    super.onCreate();

    IntentFilter filter = new IntentFilter();
    filter.addAction(PUSH_ACTION);

    //推送初始化
    PushProxy.InitPush(this);
  }
}
