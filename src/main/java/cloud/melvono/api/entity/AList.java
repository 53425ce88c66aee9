/*
 * Ordered list of AData rows, parsed from or serialized to a JSON array. Objects become AData
 * rows, and any other element is wrapped in a single-value AData, so every row is an AData. The
 * field helpers read one field from each row or pivot the rows into one keyed AData.
 */
package cloud.melvono.api.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AList {
	List<AData> rows = new ArrayList<>();

	public AList() {
	}

	/**
	 * Malformed text only prints a stack trace and leaves the list empty.
	 */
	public AList(String data){
		try {
			init(new JSONArray(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public AList(JSONArray json) throws JSONException {
		init(json);
	}

	private void init(JSONArray json) throws JSONException {
		for (int i = 0; i < json.length(); i++) {
			Object obj = json.get(i);
			if(obj.getClass() == JSONObject.class)
				add(new AData((JSONObject) obj));
			else if(obj.getClass() == JSONArray.class)
				add(new AList((JSONArray) obj));
			else
				add(obj);
		}
	}

	/**
	 * Builds a new list on each call, so adding to it does not change this AList. The row objects
	 * themselves are shared.
	 */
	public List<AData> getList(){
		List<AData> result = new ArrayList<>();
		for (int i = 0; i < length(); i++) result.add(get(i));
		return result;
	}

	public int length() {
		return rows.size();
	}

	public AData get(int index) {
		return rows.get(index);
	}

	public AList add(AData data) {
		rows.add(data);
		return this;
	}

	public AList add(int index,AData data) {
		rows.add(index,data);
		return this;
	}

	public AList addAll(AList list) {
		// A null list is ignored, leaving this list unchanged.
		if(list==null) return this;
		rows.addAll(list.getList());
		return this;
	}

	public AList add(Object value) {
		add(new AData(value));
		return this;
	}

	public void remove(int index){
		rows.remove(index);
	}

	@Deprecated
	public AList put(AData data) {
		return add(data);
	}

	@Deprecated
	public AList put(Object value) {
		return add(value);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < rows.size(); i++) {
			sb.append(rows.get(i).toString());
			if (i < rows.size() - 1)
				sb.append(",");
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * 获取Data
	 *
	 * @param keyField
	 *            key字段名
	 * @param valueField
	 *            value字段名
	 * @return
	 */
	public AData getData(String keyField, String valueField) {
		// Pivots rows into one record, so rows {k:"a",v:1} and {k:"b",v:2} give {"a":1,"b":2} for
		// getData("k","v"). A later duplicate key overwrites an earlier one.
		AData res = new AData();
		for (AData data : getList()) {
			String key = data.getString(keyField);
			// All rows without the key field land under "-", each one overwriting the previous.
			if (null == key) key = "-";
			res.put(key, data.get(valueField));
		}
		return res;
	}

	/**
	 * 取字段值的列表
	 * 
	 * @param field
	 *            字段
	 * @return
	 */
	public List<AValue> getValues(String field) {
		List<AValue> result = new ArrayList<>();
		for (AData data : getList()) {
			// A row missing the field adds null, so the result always has one entry per row.
			result.add(data.get(field));
		}
		return result;
	}
	
	/**
	 * 取字段值的列表
	 * 
	 * @param field
	 *            字段
	 * @return
	 */
	public List<String> getStringValues(String field) {
		List<String> result = new ArrayList<>();
		for (AData data : getList()) {
			result.add(data.getString(field));
		}
		return result;
	}
}
