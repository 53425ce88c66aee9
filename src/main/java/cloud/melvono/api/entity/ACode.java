/*
 * Numeric result codes exchanged with the server in the "code" field of an AResult. Success is
 * 200, and SAVE_OK shares that value. The 10x values mark redirects and authorization, the 3xx
 * values mark business and validation failures, and 401 to 403 mark transaction, device and action
 * errors.
 */
package cloud.melvono.api.entity;

/**
 * ApiHttp reports every transport failure as 401. Compared against these constants, such a failure
 * reads as TRANSACTION_EXPIRED.
 */
public class ACode {

	/** 操作成功*/
	public static int SUCCESS = 200;

	/** 操作失败*/
	public static int OPERATION_FAILURE = 300;

	/** 重定向 */
	public static int REDIRECT = 102;
	
	/** 继续处理 */
	public static int PROCEEDING = 103;
	
	/** 需要授权*/
	public static int RESET_AUTH = 101;
	
	/** 登录账号不存在*/
	public static int ACCOUNT_NOT_EXIST = 302;

	/** 登陆验证码不正确*/
	public static int VERIFY_CODE_ERROR = 301;
	
	/** 登陆账号已禁用*/
	public static int ACCOUNT_DISABLE = 303;

	/** 登陆密码错误*/
	public static int PASSWORD_ERROR = 304;

	/** 服务不提供*/
	public static int SERVICE_NOT_PROVIDE = 305;
	
	/** 系统错误*/
	public static int SYSTEM_FAILURE = 306;
	
	/** 超过最多用户数*/
	public static int USER_EXCEED = 307;

	/** 未知的卡片*/
	public static int UNKNOWN_CARD = 308;
	
	/** 用户名称被锁定*/
	public static int ACCOUNT_LOCK = 309;
	
	/** 记录重复*/
	public static int RECORD_REPEAT = 310;
	
	/** 状态不匹配*/
	public static int STATE_MISMATCH = 311;
	
	/**你无权执行此操作*/
	public static int NO_OP_RIGHT = 312;

	/**不能删除关键记录*/
	public static int CAN_NOT_DEL_KEY_RECORD = 313;
	
	/**提交的参数必填项为空*/
	public static int FIELD_REQUIRED = 314;

	/**关联的记录不存在*/
	public static int RECORD_NOT_EXIST = 315;

	/**字段长度超过最大允许*/
	public static int LENGTH_EXCEED = 316;

	/**字段值与格式不匹配*/
	public static int FORMAT_MISMATCH = 317;

	/***保存成功**/
	public static int SAVE_OK = 200;

	/***存在同名的文件**/
	public static int FILE_NAME_REPEAT = 320;

	/***文件保存失败**/
	public static int FILE_SAVE_ERROR = 321;


	/***sql执行错误**/
	public static int SQL_EXEC_ERROR= 331;

	/***导入文件不存在**/
	public static int IMPORT_FILE_NOT_EXIST= 340;

	/***导入记录过多**/
	public static int IMPORT_RECORD_MUCH = 341;

	/***导入文件不是Excel**/
	public static int IMPORT_FILE_NOT_EXCEL= 342;

	/***部分导入成功**/
	public static int IMPORT_PART_SUCCESS= 343;

	/** 交易过期*/
	public static int TRANSACTION_EXPIRED = 401;

	/** 无效的设备*/
	public static int INVALID_DEVICE = 402;

	/** 未知的服务*/
	public static int UNKNOWN_ACTION = 403;
}
