package com.qihoo.livecloud.livekit.api;

/**
 * Result codes passed to onCallback; only AUTHENT_OK means success, and both negative and positive
 * values report failures.
 */
public interface QHVCBeautyInitCallBack {

    /** 鉴权成功*/
    int AUTHENT_OK = 0;
    /** 未知错误*/
    int UNKNOW_ERROR = -1;
    /**
     * Negative codes appear to come from the client side, such as network or encoding problems,
     * while positive codes match the server error list below.
     */
    int NO_NETWORKING = -100;
    /**
     * Kept with the same value as in QHVCFaceUInitCallBack, which declares an identical set of
     * codes.
     */
    int UNSUPPORTEDENCODE = -101;

    /** 连接服务器错误*/
    int CONNECT_SERVER_ERROR = -3000;
    /** 鉴权错误*/
    int AUTHENT_ERROR = -11;
    /** 数据解密失败*/
    int DATA_DECRYPTION_FAILED = 100025;
    /** 数据解析失败*/
    int DATA_PARSING_FAILED = 100026;
    /** vxkit内部错误*/
    int INTERNA_ERROE = 10;
    /** 参数错误*/
    int ARGUMEN_INVALIDT = 11;
    /** 签名不符合根据进行校验,返回此错误*/
    int SIG_INVALID = 12;
    /** 系统错误*/
    int SYSTEM_ERROR = 9;
    /** 操作失败*/
    int OPERATE_FAILES = 1;
    /** 请求失败*/
    int REQUEST_FAILED = 1307;
    /** 系统升级*/
    int SYSTEM_UPGRADING = 9999;
    /** 服务器异常*/
    int SERVER_EXCEPTION = 9997;
    /** 平台信息错误*/
    int WRONG_PLATFORM_INFORMATION = 27;
    /** 参数包含 null*/
    int ARGUMENT_NULL = 28;
    /** 入口签不存在*/
    int PARAMETER_NOT_EXIST = 29;
    /** 入口签不正确*/
    int INCORRECT_ENTRY_SIGNATURE = 30;
    /** 用户信息不存在*/
    int USER_NOT_EXIST = 31;
    /** 参数格式化错误*/
    int PARAMETER_FORMATTING_ERROR = 32;
    /** 请求过于频繁*/
    int FLOOD_REQUEST = 34;
    /** 服务器拒绝*/
    int SERVER_REJECTED = 35;
    /** 站点对应参数不存在*/
    int STATION_PARAMETER_DOES_NOT_EXIST = 39;
    /** 无权访问*/
    int ACCESS_WITHOUT_PERMISSION = 43;
    /** Redis操作失败*/
    int FACE_REDIS_OPERATE_FAILES = 36;
    /** 非法 Base64 数据*/
    int NON_VALID_BASE64_DATA = 100100;
    /** 解密失败*/
    int DECRYPTION_FAILED = 100101;
    /** 解密后不是 json 数据*/
    int DECRYPTION_NOT_JSON = 100102;
    /** 参数不完整*/
	int PARAMETER_INCOMPLETE = 100103;
    /** ak格式错误*/
    int AK_FORMAT_ERROR = 100104;
    /** 包名格式不正确*/
    int PACKAGE_NAME_FORMAT_ERROR = 100105;
    /** 未找到用户信息*/
    int NO_USER_INFORMATION_FOUND = 100106;
    /** 签名验证失败*/
    int SIGN_VALIDATION_FAILED = 100107;
    /** 签名已经使用过*/
    int SIGN_HAS_BEEN_USED = 100108;
    /** 鉴权失败*/
    int AUTHENTICATION_FAILED = 100109;
    /** 时间戳过期*/
    int TIME_STAMP_EXPIRES = 100110;
    /** 接口未授权*/
    int INTERFACE_NOT_AUTHORIZED = 100029;
    /** NFD 配置未开启*/
    int NFD_CONFIGURATION = 100200;
    /** NFD 模块未加载*/
    int NFD_MODULE = 100201;
    /** NFD 模块授权过期*/
    int MODULE_EXPIRED = 100202;

	/**
	 * @param code 这里返回AUTHENT_OK表示鉴权验证成功
	 */
	public void onCallback(int code);
}
