/*
 * Runs the Alipay SDK's blocking payV2 call on a new thread, using the "token" field as the order
 * string. The reply is turned into an AResult that carries the memo, with code 301 unless the
 * status is "9000", and is passed to a callback held in a static field. handleAliPayResult is a
 * separate helper that shows a toast for a parsed result.
 */
package cloud.melvono.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayProxy {
    public static String ALIPAY_SUCCESS = "9000";
    /**
     * Static and overwritten by each Prepay, so if a second payment starts before the first
     * finishes, both results go to the newer callback.
     */
    private static OnResult onResult;

    public static void Prepay(final Activity activity, AData data, OnResult onResult) {
        AlipayProxy.onResult = onResult;
        //Data: String  {"type":"Alipay","token":"orderInfo"}
        final String orderInfo = data.getString("token");
        // payV2 blocks until the user finishes, so it runs off the calling thread; the callback is
        // therefore invoked on this worker thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PayResult payResult = new PayResult(result);

                AResult aResult = new AResult();
                aResult.setRemark(payResult.getMemo());
                // On status "9000" no code is set, so success is whatever AResult holds by
                // default.
                if (!TextUtils.equals(payResult.getResultStatus(), ALIPAY_SUCCESS)) {
                    aResult.setCode(301);
                }
                AlipayProxy.onResult.onResult(aResult);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Toast needs a thread with a Looper, so this should be called on the main thread, not from
     * the payment worker.
     */
    public static void handleAliPayResult(Activity activity, PayResult aliPayResult) {
        String resultInfo = aliPayResult.getResult();
        aliPayResult.getMemo();

        if (TextUtils.equals(aliPayResult.getResultStatus(), ALIPAY_SUCCESS)) {
            // 支付成功
            Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            // 支付失败
            Toast.makeText(activity, "支付失败:" + resultInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
