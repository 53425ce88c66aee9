/*
 * Describes an action target read from an AData record: its type, url, op, params and some labels.
 * loadJson fills the fields once from keys such as "key_name", "url", "type", "result_id" and
 * "params". Missing keys leave the fields null, except type.
 */
package cloud.melvono.api.entity;

public class AURL {

	public enum TYPE{
		APP,HTTP,LBS,FILE,PAGE,RTC,PAY,BLE;

		/**
		 * valueOf is case sensitive, and it throws on null. So "HTTP" gives HTTP, while "http" or
		 * a missing type falls back to APP.
		 */
		public static TYPE getValue(String name){
			try {
				return valueOf(name);
			}catch (Exception e){
				return APP;
			}
		}
	}

	private TYPE type = TYPE.APP;
	private String op;
	private String url;
	private AData params;
	private String remark;
	private String cloud;

	private String keyName;
	private Integer resultId;


	public AURL(){}

	public AURL (AData data){
		loadJson(data);
	}

	public AURL(String json){
		// Malformed JSON parses to an empty record, giving type APP and null fields.
		loadJson( new AData(json));
	}

	private void loadJson(AData data) {
		keyName = data.getString("key_name");
		url = data.getString("url");
		type = TYPE.getValue(data.getString("type"));
		op = data.getString("op");
		cloud = data.getString("cloud");
		remark = data.getString("remark");
		resultId = data.getInteger("result_id");
		// Null when the record has no "params" object, in which case putParam has nothing to write
		// into.
		params = data.getData("params");
	}

	public String getRemark() {
		return remark;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		url  = value;
	}

	public TYPE getType() {
		return type;
	}

	public String getOp() {
		return op;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void putParam(String name,String value) {
		params.put(name,value);
	}

	public AData getParams(){
		return params;
	}

	public void setResultId(Integer value) {
		resultId = value;
	}

	public int getResultId() {
		return resultId;
	}

	public String getCloud() {
		return cloud;
	}

	public String toJson(){
		return null;
	}

}
