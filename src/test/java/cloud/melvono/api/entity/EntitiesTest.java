/*
 * Plain JUnit checks, with no Android runtime, of how AResult, AData, AValue and AURL read JSON
 * and print it back, and of ConvertUtil's date and number readers.
 */
package cloud.melvono.api.entity;

import cloud.melvono.api.util.ConvertUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.*;

public class EntitiesTest {

    @Test
    public void replyIsReadAndPrintedBack() {
        // owner is an object with id and key_name, and tags is a list of such objects.
        String json = "{\"code\":315,\"remark\":\"不存在\",\"data\":{\"id\":3,\"owner\":{\"id\":9,\"key_name\":\"张三\"},\"tags\":[{\"key_name\":\"a\"},{\"key_name\":\"b\"}]},"
                + "\"rows\":[{\"id\":1,\"price\":2.5},{\"id\":2,\"price\":0.125}]}";
        AResult result = new AResult(json);
        assertEquals(Integer.valueOf(315), result.getCode());
        assertEquals("不存在", result.getRemark());
        // Read as an integer, an object gives its id 9; read as a string it gives its key_name.
        assertEquals(Integer.valueOf(9), result.getData().getInteger("owner"));
        assertEquals("张三", result.getData().getString("owner"));
        assertEquals(2, result.getRows().length());
        // 0.125 with pattern "0.0" prints as "12.5%".
        assertEquals("12.5%", result.getRows().get(1).get("price").percentValue("0.0"));
        // Printing and reading again must give the same data.
        AResult again = new AResult(result.toString());
        assertEquals(result.getData().toString(), again.getData().toString());
        assertEquals(2.5, again.getRows().get(0).getDouble("price"), 0);
        // A list of objects joins their key_names, each followed by ", ".
        assertEquals("a, b, ", again.getData().get("tags").stringValue());
    }

    @Test
    public void actionFallsBackToAppAndReadsParams() {
        AURL aurl = new AURL("{\"type\":\"NOPE\",\"op\":\"Save\",\"url\":\"/x\",\"key_name\":\"USER\",\"result_id\":4,\"params\":{\"a\":\"1\"}}");
        // The unknown type "NOPE" falls back to APP, while "PAY" below is recognised.
        assertEquals(AURL.TYPE.APP, aurl.getType());
        assertEquals("Save", aurl.getOp());
        assertEquals("/x", aurl.getUrl());
        assertEquals("USER", aurl.getKeyName());
        assertEquals(4, aurl.getResultId());
        assertEquals("1", aurl.getParams().getString("a"));
        assertEquals(AURL.TYPE.PAY, new AURL("{\"type\":\"PAY\"}").getType());
    }

    @Test
    public void datesGoOutAndComeBack() {
        Calendar c = Calendar.getInstance();
        // Milliseconds keep the current time's value, so dates are compared as text formatted to
        // the second.
        c.set(2026, Calendar.MARCH, 5, 7, 8, 9);
        AData data = new AData().put("at", c.getTime());
        // A stored Date prints as "yyyy-MM-dd HH:mm:ss".
        assertEquals("2026-03-05 07:08:09", data.getString("at"));
        assertEquals(ConvertUtil.DateToString(c.getTime(), "yyyy-MM-dd HH:mm:ss"),
                ConvertUtil.DateToString(data.getDate("at"), "yyyy-MM-dd HH:mm:ss"));
        // A date-only string parses through the second pattern.
        assertEquals("2026-03-05", ConvertUtil.DateToString(ConvertUtil.StringToDate("2026-03-05"), "yyyy-MM-dd"));
        assertNull(ConvertUtil.StringToDate("5 March"));
        assertEquals("03/05", new AValue(c.getTime()).dateValue("MM/dd"));
    }

    @Test
    public void numbersAndListsConvert() {
        // Numbers arrive as strings; big is beyond the int range.
        AData data = new AData("{\"n\":\"12\",\"d\":\"1.5\",\"x\":\"abc\",\"big\":12345678901,\"ids\":\"1, 2,x,3\"}");
        assertEquals(Integer.valueOf(12), data.getInteger("n"));
        assertEquals(1.5, data.getDouble("d"), 0);
        // Text that is not a number gives null, both as an integer and as a double.
        assertNull(data.getInteger("x"));
        assertNull(data.get("x").doubleValue());
        assertEquals(12345678901L, data.getLong("big", 0));
        // intValues drops "x", while stringValues trims each piece and keeps it.
        assertEquals(Arrays.asList(1, 2, 3), data.get("ids").intValues());
        assertEquals(Arrays.asList("1", "2", "x", "3"), data.get("ids").stringValues());
        assertEquals(3, ConvertUtil.StringToInt("3"));
    }

    @Test
    public void longsAndStringArraysPrintAsJsonAndAReplyWithoutDataTakesData() {
        // Longs print as JSON numbers, and string arrays as JSON arrays.
        assertEquals("{\"length\":12345678901}", new AData().put("length", 12345678901L).toString());
        assertEquals("{\"tags\":[\"a\",\"b\"]}", new AData().put("tags", new String[]{"a", "b"}).toString());
        assertEquals("5", new AData(5L).toString());
        AResult r = new AResult("{\"code\":301}");
        // putData on a reply that had no data creates it, and the value survives printing and
        // reading back.
        r.putData("length", 3L);
        assertEquals(3, (int) new AResult(r.toString()).getData().getInteger("length"));
    }
}
