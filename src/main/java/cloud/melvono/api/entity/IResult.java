package cloud.melvono.api.entity;

/**
 * Callback that receives an AResult once a service call finishes.
 */
public interface IResult {
    /**
     * 服务响应
     *
     * @param result
     */
    void handleResult(AResult result);
}
