/*
 * Catalogue of numeric error codes, each paired with a Chinese message. getMsg(int) maps a code
 * received as a plain int back to its text. Codes fall into bands: negative values, 1 to 13, the
 * 200s to 400s, 500 to 559, 900 to 903, and the SDK's own 1000s and 2000s. Each code appears once
 * in the shown list.
 */
package com.zenmerel.police.auth.sdk;

/**
 * @hide
 */
public enum AuthErrorCode {

    AT_OIP_COMMUNICATION(-20, "进程间通信异常终止"),
    /**
     * Distinct from UNKNOWN_ERROR (559): only the sign differs, so a lookup must use the exact
     * signed value.
     */
    CLIENT_UNKNOWN_ERROR(-559, "未知错误"),

    CLIENT_PARAMS_WRONG(-1, "传递参数有误"),
    CLIENT_NO_NETWORK(-2, "当前无可用网络"),

    CLIENT_START_AUTH_SERVICE_UNKNOWN_ERROR(-12, "首次使用统一认证服务前请先打开应用中心确认服务是否可用"),

    /**
     * 非法参数
     * 缺少必选参数
     * 编码错误
     * 非法的时间戳参数
     * 无效数据格式
     * 非法IP地址
     * 服务不可用
     * 不存在所请求的资源
     * 请求的资源有冲突
     * 用户取消验证
     * 网络数据解析错误
     * 获取token失败，请重新登录
     */
    INVALID_PARAM(1, "非法参数"),
    LACK_REQUIRED(2, "缺少必选参数"),
    CODE_ERR(3, "编码错误"),
    INVALID_TIMESTAMP(4, "非法的时间戳参数"),
    INVALID_FORMAT(5, "无效数据格式"),
    INVALIDE_IP(6, "非法IP地址"),
    SERVER_DISABLED(7, "服务不可用"),
    RESOURCE_UNEXIST(8, "不存在所请求的资源"),
    RESOURCE_CONFLICT(9, "请求的资源有冲突"),
    INITIATIVE_TO_ABOLISH(10, "用户取消验证"),
    DATA_PARSING_ERROR(11, "网络数据解析错误"),
    FAILED_TO_GET_TOKEN(12, "获取token失败，请重新登录"),
    USER_CANCELED(13, "用户主动取消"),

    LOGIN_ERR_CODE(201, "登录失败"),

    USER_FIND_CODE(300, "登录校验错误，用户名或密码错误"),
    PARMS_ERR_CODE(301, "参数不可为空,请核实"),
    PARMS_ENTRY_ERR_CODE(306, "参数对象有误,请核实"),
    USER_ERR(308, "用户不存在"),

    BAD_REQUEST(400, "请求错误或者参数错误"),
    UNAUTHORIZED(401, "没有授权"),
    NOT_FOUND(404, "不能找到资源或接口"),
    SYS_STOP(405, "错误的系统识别码"),
    NOT_FIND_SYS(406, "没有找到该系统"),
    DEVICE_OCCUPY(407, "该设备已绑定了账户"),
    DEVICE_FLG_PS(408, "设备编码不能为空"),
    DEVICE_NO_BIND(409, "该设备没有绑定账号或解绑"),
    POINT_ERROR(410, "手势错误"),
    CA_ERROR(411, "证书有误"),
    CA_OCCUPY(412, "该证书已绑定其他设备"),
    POINT_OCCUPY(413, "该手势已绑定"),
    POINT_NOT_OCCUPY(414, "该设备尚未绑定手势，请前往个人中心绑定"),
    CA_NOT_OCCUPY(415, "该设备尚未绑定证书"),
    CA_UERR_ERR(416, "证书信息与设备信息不一致"),
    FACE_COMPARE_ERR(417, "人脸比对失败"),
    FACE_NO_BIND(418, "人像数据未绑定"),
    FACE_OCCUPY(419, "人像数据已绑定"),
    /**
     * This message holds a %s placeholder; getMsg returns it unformatted, so the caller must apply
     * String.format with the cause.
     */
    FACE_ST_ERR(420, "远程接口请求异常,异常原因：%s"),

    RUN_ERROR(500, "运行错误，请联系系统管理员"),
    ERR(555, "请求错误"),
    UNKNOWN_ERROR(559, "未知错误"),

    MOBILE_CODE(900, "token失效"),
    MOBILE_ERROR_CODE(901, "无效token"),
    MOBILE_ERROR_TYPE_CODE(902, "token类型错误"),
    TOKEN_ERROR_CODE(903, "该token已绑定其他设备"),

    // 自定义的错误
    NOT_INIT(1000, "SDK未初始化"),
    NOT_INSTALL(1001, "客户端未安装"),
    VERSION_ERROR(1002, "客户端版本不匹配"),
    VERSION_IS_TOO_LOW(1003, "SDK版本过低"),
    NOT_SUPPORTED(1004, "认证方式不支持"),
    TIMEOUT(1005, "网络请求超时"),
    NO_NETWORK(1006, "无网络连接"),

    COMMUNICATION_FAILURE(2001, "通信失败"),
    AUTHENTICATION_FAILED(2002, "认证失败"),
    AUTHORIZATION_FAILURE(2003, "授权失败"),
    NOT_CERTIFIED(2004, "未认证"),
    USER_DOES_NOT_EXIST(2005, "用户不存在");


    /**
     * The fields are not final because the setters below change them.
     */
    private int code;
    private String msg;

    AuthErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Scans values() in declaration order and returns the first match, or null for an unlisted
     * code. For example, getMsg(3) gives "编码错误" and getMsg(42) gives null.
     */
    public static String getMsg(int code) {
        String result = null;
        AuthErrorCode[] codes = values();
        int length = codes.length;
        for (int i = 0; i < length; ++i) {
            AuthErrorCode value = codes[i];
            if (value.code == code) {
                result = value.msg;
                break;
            }
        }
        return result;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Enum constants are process-wide singletons, so a changed code is seen by every user and by
     * later getMsg lookups.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * Replaces this constant's message for the whole process.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
