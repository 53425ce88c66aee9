/*
 * Sends a payment request to a provider chosen by its "type" field, either Alipay or WeChat Pay.
 * Any other type, including a missing one, goes straight to the callback as a code-301 result
 * whose remark includes the data.
 */
package cloud.melvono.pay;

import android.app.Activity;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;
import cloud.melvono.pay.alipay.AlipayProxy;
import cloud.melvono.pay.wxpay.WxpayProxy;

public class PayProxy {
    //Data: {"type":"Alipay","token":"orderInfo"}
    //Data: {"type":"Wxpay","appId":"","partnerId":"","prepayId":"","nonceStr":"","timeStamp":"","extdata":"","signType":"","paySign":""}

    public static void Pay(Activity activity, AData data, OnResult onResult) {
        String type = data.getString("type");

        // The constant is the receiver, so a null type falls through to the unknown branch without
        // an exception.
        if ("Alipay".equals(type)) {
            AlipayProxy.Prepay(activity, data, onResult);
        } else if ("Wxpay".equals(type)) {
            // The constructor itself sends the request; the instance is not kept.
            new WxpayProxy(activity, data, onResult);
        } else {
            AResult result = new AResult();
            result.setCode(301);
            result.setRemark("未知操作：" + data.toString());
            onResult.onResult(result);
        }
    }

}
