/*
 * Checks that PAY bridge requests get an answer with code 301 and their own result_id. This holds
 * for Alipay, for Wxpay with its full set of fields, and for an unknown payment type, which gets a
 * different remark.
 */
package cloud.melvono.pay;

import cloud.melvono.api.entity.AData;
import cloud.melvono.page.MainPage;
import cloud.melvono.page.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    @Test
    public void payRequestsComeBackUnpaid() {
        MainPage page = Pages.Main();
        AData ali = Pages.Call(page, "{\"type\":\"PAY\",\"result_id\":1,\"params\":{\"type\":\"Alipay\",\"token\":\"order=1\"}}");
        assertEquals(Integer.valueOf(301), ali.getInteger("code"));
        assertEquals(Integer.valueOf(1), ali.getInteger("result_id"));
        assertEquals("支付未完成", ali.getString("remark"));

        // Even with every Wxpay field supplied, the reply is the same unpaid 301 as for Alipay.
        AData wx = Pages.Call(page, "{\"type\":\"PAY\",\"result_id\":2,\"params\":{\"type\":\"Wxpay\",\"appId\":\"wx1\",\"partnerId\":\"p\","
                + "\"prepayId\":\"pp\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"signType\":\"MD5\",\"paySign\":\"s\"}}");
        assertEquals(Integer.valueOf(301), wx.getInteger("code"));
        assertEquals(Integer.valueOf(2), wx.getInteger("result_id"));
        assertEquals("支付未完成", wx.getString("remark"));

        // An unrecognised payment type keeps code 301, but its remark starts with the
        // unknown-operation prefix instead of the unpaid text.
        AData unknown = Pages.Call(page, "{\"type\":\"PAY\",\"result_id\":3,\"params\":{\"type\":\"Card\"}}");
        assertEquals(Integer.valueOf(301), unknown.getInteger("code"));
        assertTrue(unknown.getString("remark").startsWith("未知操作："));
    }
}
