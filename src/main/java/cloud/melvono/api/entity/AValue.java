/*
 * Wraps one untyped value and converts it on demand to text, numbers, dates, id lists or formatted
 * strings, with most parsing handed to ConvertUtil. An AData value reads as its "key_name" entry
 * when a string is asked for and as its "id" entry when an integer is; an AList reads as those
 * entries of each of its records.
 */
package cloud.melvono.api.entity;

import cloud.melvono.api.util.ConvertUtil;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AValue {
    protected Object value;
	public AValue(){}
	
	public AValue(Object value){
		this.value = value;
	}
	
	public Object getValue(){
		return value;
	}
	
	public AData dataValue() {
		return (AData)value;
	}
	
	public String stringValue(){
		if(value == null)
			return null;
		// The class test is exact, so a subclass of AData or AList falls through to toString().
		if (value.getClass() == AData.class){
			return ((AData)value).getString("key_name");
		}
		else if (value.getClass() == AList.class){
			// Each name is followed by ", ", the last one included: names a and b give "a, b, ".
			String str = "";
			List<AData> list =((AList)value).getList();
			for (AData data:list)
				str += data.getString("key_name") + ", ";
			return str;
		}
		return value.toString();
	}
	
	public List<String> stringValues(){ return ConvertUtil.StringToList(stringValue()); }
	
	public Integer intValue(){
	    if (value.getClass() == AData.class)
	      return ConvertUtil.StringToInteger(((AData)value).get("id"));
	    return ConvertUtil.StringToInteger(value);
	}
	
	public Long longValue(){ /*转换长整型*/
		return value != null ? Long.valueOf(value.toString()) : null;
	}
	
	public Boolean boolValue(){ /*转换为布尔*/
		// Only a Boolean true gives true; the string "true" gives false.
		return value.equals(true);
	}
	
	public List<Integer> intValues(){ /*转为整型列表*/
	    if (value.getClass() == AList.class){
	      AList list = (AList)value;
	      List<Integer> ids =new ArrayList<>();
	      for(AData data : list.getList()){
	        ids.add(data.getInteger("id"));
	      }
	      return ids;
	    }
	    return ConvertUtil.StringToIntegerList(value.toString());
	}
	
	public Date dateValue(){ /*转换时间格式*/
		if (value == null)
			return null;
		else if (value.getClass() == Date.class)
			return (Date)value;
		else if (value.getClass() == String.class)
			return  ConvertUtil.StringToDate((String)value);
		return null;
	}

	public String dateValue(String fmt){ /*转换为字符时间格式*/
	  Class cl = value.getClass();
		// Timestamp is tested by name because its class name lacks "Date"; any class whose name
		// contains "Date" is formatted, and other values keep their own text.
		if(cl == Timestamp.class || cl.toString().contains("Date")){  return ConvertUtil.DateToString((Date)value, fmt); }
		return value.toString();
	}

	public Double doubleValue(){
		if(value == null) return null;
		return ConvertUtil.StringToDouble(value);
	}

  public String doubleValue(String fmt){
		if(value == null) return null;
		if(fmt == null)
      return value.toString();
    else {
			DecimalFormat df = new DecimalFormat(fmt);
			return df.format(Double.valueOf(value.toString()));
		}
	}

	/*百分比*/
  public String percentValue(String fmt){
    if(fmt == null)
      return value.toString();
    else {
      DecimalFormat df = new DecimalFormat(fmt);
      // The value is scaled by 100 first: 0.256 with "0.0" prints "25.6%".
      return df.format(((Double)value) * 100) + "%";
    }
  }

  public List<AData> listValue(){
      return null;
  }

	@Override
	public String toString() {
		return value == null?null:value.toString();
	}
	
	public boolean isEmpty(){ return value == null || value.equals(""); }

	public void add(AValue other){
	    if(other == null) return;
		// Sums in place by the wrapped type: Integer 3 plus a value of 4 becomes 7; other types
		// are left unchanged.
		if(value.getClass() == Integer.class){
			value = (Integer)value + other.intValue();
		}
		else if(value.getClass() == Double.class)
			value = (Double)value + other.doubleValue();
	}

}
