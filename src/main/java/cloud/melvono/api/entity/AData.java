/*
 * Holds a JSON-like record, either as a string-keyed map or as one wrapped scalar when built with
 * the Object constructor. toString turns either form back into JSON text. Parsing from text or a
 * JSONObject turns nested objects into AData and arrays into AList, recursively. The typed put
 * overloads all end in putValue, and the typed getters read values back through AValue wrappers.
 * Getters treat a nested AData specially, reading its "id" for integers and its "key_name" for
 * strings. AResult extends this class, and AList holds rows of it.
 */
package cloud.melvono.api.entity;

import cloud.melvono.api.util.ConvertUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AData {
    /**
     * A HashMap, so insertion order is not kept and serialized key order can vary.
     */
    private Map<String , Object> values;
    /**
     * Set only by AData(Object). When non-null, toString prints just this value and ignores the
     * map.
     */
    private Object value;

    public AData() {
        values = new HashMap<>();
    }

    public AData(Object value) {
        values = new HashMap<>();
        this.value = value;
    }

    /**
     * Malformed text only prints a stack trace, leaving an empty record instead of throwing.
     */
    public AData(String data){
        values = new HashMap<>();
        try {
            init(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AData (JSONObject data) throws JSONException {
        values = new HashMap<>();
        init(data);
    }

    //region init
    @SuppressWarnings("unchecked")
    private void init(JSONObject json) throws JSONException {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object obj = json.get(key);
            // The class checks are exact: arrays become AList, objects become nested AData, and
            // anything else is stored unchanged.
            if(obj.getClass() == JSONArray.class){
                put(key,new AList((JSONArray)obj));
            }else if(obj.getClass() == JSONObject.class){
                put(key,new AData((JSONObject)obj));
            }else {
                putValue(key, obj);
            }
        }
    }
    //endregion

    //region put
    private AData putValue(String key,Object value){
        // Null values are dropped, so putting null never clears an existing key; only remove does
        // that.
        if(value==null) return this;
        values.put(key,value);
        return this;
    }

    public AData put(String key,AList value){
        return putValue(key,value);
    }

    public AData put(String key,AData value){
        return putValue(key,value);
    }

    public AData put(String key,AValue value){
        if(value==null) return this;
        // Unwraps the AValue so the map stores the raw value, not the wrapper.
        return putValue(key, value.getValue());
    }

    public AData put(String key,Integer integer){
        return putValue(key,integer);
    }

    public AData put(String key,Long value){
        return putValue(key,value);
    }

    public AData put(String key,Double value){
        return putValue(key,value);
    }

    public AData put(String key,BigDecimal value){
        return putValue(key,value);
    }

    public AData put(String key,String value){
        return putValue(key,value);
    }

    public AData put(String key,Boolean value){
        return putValue(key,value);
    }

    public AData put(String key,List<String> stringList){
        return putValue(key,stringList);
    }

    public AData put(String key,String[] stringList){
        return putValue(key,stringList);
    }

    public AData put(String key,StringBuffer stringBuffer){
        return putValue(key,stringBuffer);
    }

    public AData put(String key,Date value){
        // Dates are stored as text in the pattern "yyyy-MM-dd HH:mm:ss", not as Date objects.
        if(value!=null) values.put(key,ConvertUtil.DateToString(value,"yyyy-MM-dd HH:mm:ss"));
        return this;
    }

    public AData put(String key,Enum<?> value){
        if(value==null) return this;
        // Enums are stored by their toString name.
        return put(key,value.toString());
    }
    //endregion

    //region get
    public boolean has(String key){
        return values.containsKey(key);
    }

    public AValue get(String key){
        // Returns null for a missing key. A present key yields a new wrapper around its stored
        // value on every call.
        if(has(key))
            return new AValue(values.get(key));
        else
            return null;
    }

    public AData getData(String key){
        // The cast throws ClassCastException when the key holds anything other than an AData;
        // getList below has the same precondition for AList.
        if(has(key))
            return (AData) values.get(key);
        else
            return null;
    }

    public void remove(String key){
        values.remove(key);
    }

    public AList getList(String key){
        if(has(key))
            return (AList) values.get(key);
        else
            return null;
    }

    public Set<String> getKeys(){
        return values.keySet();
    }

    public int length(){
        return values.size();
    }


    public Integer getInteger(String key) {
        if (!has(key)) return null;
        AValue aValue = get(key);
        if(aValue==null) return null;
        // A nested record is read through its "id" field, so {"dept":{"id":7}} gives
        // getInteger("dept") = 7.
        if(aValue.getValue().getClass()== AData.class)
            return getData(key).getInteger("id");
        else
            return get(key).intValue();
    }

    public String getString(String key) {
        if (!has(key)) return null;
        AValue aValue = get(key);
        if(aValue==null) return null;
        // A nested record is read through its "key_name" field, so {"dept":{"key_name":"Sales"}}
        // gives "Sales".
        if(aValue.getValue().getClass()== AData.class)
            return getData(key).getString("key_name");
        else
            return get(key).stringValue();
    }

    public double getDouble(String key){
        // A missing key gives 0.0.
        return getDouble(key,0.0);
    }

    public Double getDouble(String key,Double defaultValue){
        AValue aValue = get(key);
        if(aValue!=null)
            return aValue.doubleValue();
        else
            return defaultValue;
    }

    public Boolean getBoolean(String key,boolean defValue) {
        AValue aValue = get(key);
        if(aValue!=null)
            return aValue.boolValue();
        else
            return defValue;
    }

    public Date getDate(String key) {
        AValue aValue = get(key);
        if(aValue!=null)
            return aValue.dateValue();
        else
            return null;
    }

    public String getDate(String key,String pattern) {
        AValue aValue = get(key);
        if(aValue!=null)
            return aValue.dateValue(pattern);
        else
            return  null;
    }

    public long getLong(String key,long defaultValue) {
        AValue aValue = get(key);
        if(aValue!=null)
            return aValue.longValue();
        else
            return defaultValue;
    }

    public AValue getId(){
        return get("id");
    }

    public String getKeyName(){
        return getString("key_name");
    }

    public Integer getReviewState(){
        return getInteger("review_state");
    }
    //endregion


    // region List

    public static List<Integer> IntegerList(AList list, String field){
        // Rows whose field is missing or null are skipped, so the result can be shorter than the
        // list.
        List<Integer> intList = new ArrayList<>();
        for (AData data:list.getList())
        {
            Integer value = data.getInteger(field);
            if(value!=null) intList.add(value);
        }
        return intList;
    }


    public static List<String> StringList(AList list, String field){
        List<String> stringList = new ArrayList<>();
        for (AData data:list.getList())
        {
            String value = data.getString(field);
            if(value!=null) stringList.add(value);
        }
        return stringList;
    }

    public static Map<Object,Object>  List2Map(List<AData> list,String keyField, String valueField){
        Map<Object,Object> map = new HashMap<>();
        for (AData data:list){
            // When two rows share a key value, the later row overwrites the earlier one.
            map.put(data.get(keyField).getValue(),data.get(valueField).getValue());
        }
        return map;
    }
    //endregion

    //region JSON数据转为字符串
    @Override
    public String toString() {
        // Scalar mode: numbers and booleans are printed bare, and anything else is wrapped in
        // double quotes.
        if(value!=null){
            Class c = value.getClass();
            if(c  == Integer.class || c == Long.class || c == Double.class
                    || c == Boolean.class|| c == BigDecimal.class)
                return value.toString();
            else
                return String.format("\"%s\"",value.toString());
        }else {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            int n = 0;
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Class c = entry.getValue().getClass();
                // Nested AList and AData serialize themselves recursively. A String[] becomes a
                // JSON array such as ["a","b"]. Any other type, including List and StringBuffer,
                // is escaped and quoted as a string, so a list of a and b becomes "[a, b]".
                if (c == AList.class 
                || c == AData.class)
                    sb.append(String.format("\"%s\":%s", entry.getKey(), entry.getValue().toString()));
                else if(c  == Integer.class 
                || c == Long.class
                || c == Double.class
                || c == Boolean.class 
                || c == BigDecimal.class)
                    sb.append(String.format("\"%s\":%s", entry.getKey(), entry.getValue()));
                else if(c == String[].class)
                    sb.append(String.format("\"%s\":%s", entry.getKey(), new JSONArray(Arrays.asList((String[]) entry.getValue()))));
                else
                    sb.append(String.format("\"%s\":\"%s\"", entry.getKey(), String2Json(entry.getValue().toString())));
                // n counts the entries written so far, so a comma follows every entry but the
                // last; three entries give two commas.
                n++;
                if (n < values.size())
                    sb.append(",");
            }
            sb.append("}");
            return sb.toString();
        }
    }
    //endregion

    private static StringBuffer String2Json(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<s.length(); i++) {
            char ch=s.charAt(i);
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb;
    }

}
