package cloud.melvono.page.util;

/**
 * 权限申请工具，BasePage 只持有它和它的回调类型。
 */
public class AskPermissionUtil {

    /**
     * 权限检查回调
     */
    public interface PermissionCheck {
    }
}
