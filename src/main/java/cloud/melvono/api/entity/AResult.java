/*
 * Response envelope. "code", "remark", "result_id" and "notify" live in the inherited map, while
 * the payload record and the row list are kept in separate fields. toString copies those fields
 * into the map as "data" and "rows" before serializing. The String constructor does the reverse,
 * pulling them back out of parsed JSON. path and event are never serialized.
 */
package cloud.melvono.api.entity;

import cloud.melvono.api.util.ConvertUtil;

import java.util.Date;

public class AResult extends AData {

	public enum Notify {
		Default, Primary, Success, Warning, Error
	}

	public enum ResultEvent {
		Data, Json, Forword, Redirect
	}

	private ResultEvent event = ResultEvent.Data;
	private String path;
	private AData data;
	private AList rows;

	/**
	 * A new result defaults to code 200 with an empty payload and no rows, so toString emits
	 * "data":{} and "rows":[].
	 */
	public AResult() {
		data = new AData();
		rows = new AList();
		init(ACode.SUCCESS, "操作成功");
	}

	public AResult(Integer code) {
		data = new AData();
		rows = new AList();
		init(code, "");
	}

	public AResult(Integer code, String remark) {
		data = new AData();
		rows = new AList();
		init(code, remark);
	}

	/**
	 * 载入JSON字符串
	 * 
	 * 
	 * @param json
	 */
	public AResult(String json) {
		super(json);
		// rows is null when the JSON does not contain it, so getRows can return null; data is then
		// empty, as in the other constructors.
		data = getData("data");
		if (data == null)
			data = new AData();
		rows = getList("rows");
	}

	public Integer getResultId() {
		return getInteger("result_id");
	}

	public void setResultId(Integer resultId) {
		put("result_id", resultId);
	}

	private void init(Integer code, String remark) {
		put("code", code);
		put("remark", remark);
	}

	public Integer getCode() {
		return getInteger("code");
	}
	
	public void setCode(Integer code){
		put("code", code);
	}

	public void setRemark(String remark) {
		put("remark", remark);
	}

	public String getRemark() {
		return getString("remark");
	}

	public void setData(AData value) {
		data = value;
	}

	public void setNotify(Notify value) {
		// Default is not stored. Setting Default leaves any earlier notify value in place.
		if (value != Notify.Default)
			put("notify", value);
	}

	// region putData

	public AData putData(String key, AList value) {
		// Like the other putData overloads except the Date one, this returns the inner payload
		// record, not the result.
		return data.put(key, value);
	}

	public AData putData(String key, AData value) {
		return data.put(key, value);
	}

	public AData putData(String key, AValue value) {
		return data.put(key, value);
	}

	public AData putData(String key, int value) {
		return data.put(key, value);
	}

	public AData putData(String key, long value) {
		return data.put(key, value);
	}

	public AData putData(String key, String value) {
		return data.put(key, value);
	}

	public AData putData(String key, Boolean value) {
		return data.put(key, value);
	}

	public AData putData(String key, Double value) {
		return data.put(key, value);
	}

	public AData putData(String key, Date value) {
		if (value != null)
			data.put(key, ConvertUtil.DateToString(value, "yyyy-MM-dd HH:mm:ss"));
		// Returns the result itself, unlike the other putData overloads, which return the payload
		// record.
		return this;
	}

	public AData putData(String key, Enum<?> value) {
		return data.put(key, value);
	}
	// endregion

	public AData getData() {
		return data;
	}

	public AList getRows() {
		return rows;
	}

	public void setRows(AList rows) {
		this.rows = rows;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ResultEvent getEvent() {
		return event;
	}

	public void setEvent(ResultEvent event) {
		this.event = event;
	}

	@Override
	public String toString() {
		// Writes the fields into the map as a side effect, so the map keeps these entries after
		// the call. A null data or rows is skipped by putValue.
		put("data", data);
		put("rows", rows);
		return super.toString();
	}

}
