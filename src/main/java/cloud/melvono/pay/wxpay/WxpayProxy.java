/*
 * Building an instance registers the app id with the WeChat SDK and sends a pay request whose
 * fields come from the data map. The outcome arrives later through onResp or the static Resp. Both
 * map a failed pay response (non-zero errCode) to code 301 with the error string, and pass any
 * other response on as a plain result. Both report to the static callback stored by the latest
 * constructor call, so a constructor must have run before either is called.
 */
package cloud.melvono.pay.wxpay;

import android.app.Activity;
import android.util.Log;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxpayProxy implements IWXAPIEventHandler {
    /**
     * Static so that Resp, which has no instance, can reach it; each new instance replaces it.
     */
    private static OnResult onResult;

    public WxpayProxy(Activity activity, AData data, OnResult onResult) {
        WxpayProxy.onResult = onResult;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(data.getString("appId"));
        // Hands the activity's current intent to the SDK with this object as the event handler.
        api.handleIntent(activity.getIntent(), this);
        PayReq request = new PayReq();
        request.appId = data.getString("appId");
        request.partnerId = data.getString("partnerId");
        request.prepayId = data.getString("prepayId");
        // A fixed package value rather than one taken from the data.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = data.getString("nonceStr");
        request.timeStamp = data.getString("timeStamp");
        request.extData = data.getString("extdata");
        request.signType = data.getString("signType");
        request.sign = data.getString("paySign");
        // Both results are only logged; a false checkArgs does not stop the request being sent.
        Log.i("@check", String.valueOf(request.checkArgs()));
        Log.i("@result", String.valueOf(api.sendReq(request)));
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("wxpay<==", baseResp.toString());
        AResult result = new AResult();
        // An errCode of 0 is success in the SDK; non-pay responses and successes both yield a
        // result with no code set.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && baseResp.errCode != 0) {
            result.setRemark(baseResp.errStr);
            result.setCode(301);
        }
        // Throws NullPointerException if no constructor has set the callback yet.
        onResult.onResult(result);
    }

    /**
     * Static twin of onResp with the same mapping, for callers that receive the response without
     * holding this handler.
     */
    public static void Resp(BaseResp baseResp){
        AResult result = new AResult();
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && baseResp.errCode != 0) {
            result.setRemark(baseResp.errStr);
            result.setCode(301);
        }
        onResult.onResult(result);
    }
}
