/*
 * Server endpoint paths that AgentClient appends to the host and port. A {0} marks a MessageFormat
 * slot that the caller fills with an id before sending. Several order paths share the same text.
 */
package com.raldadex.permit.http;

public interface InterfaceName {

    // region 用户相关

    public static final String REGISTER = "/api/register";// 注册

    public static final String LOGIN = "/api/login";// 登录

    public static final String FORGOT_PASSWORD = "/api/forgot_pwd";// 忘记密码

    // endregion

    public static final String CREATE_ORDER_WITH_FILE = "/api/tw_passports/create_order_with_file";// 创建订单

    /**
     * {0} is the partition id passed to uploadFileOrder.
     */
    public static final String UPLOAD_FILE = "/api/tw_passports/{0}/upload_file";// 上传文件

    public static final String SYNCHRONIZED_FILE = "/api/tw_passports/sychronize_file";// 同步更新文件信息

    public static final String CREATE = "/api/tw_passports/create";// 获取订单的报价信息

    public static final String CREATE_FILE = "/api/tw_passports/create_file";// 我的文件，创建文件夹

    public static final String GET_COMMENTS = "/api/rates";// 获取评论内容

    /**
     * {0} is the order id, filled after the query string is attached.
     */
    public static final String SHOW_ORDER = "/api/tw_passports/{0}";// 查询订单的信息

    public static final String BASIC_INFOS = "/api/tw_passports/static_infos";// 基础的信息

    /**
     * {0} is the order id; updateOrderState posts here.
     */
    public static final String FINISH = "/api/tw_passports/{0}/update_finish";// 完成(取消)对一个规划的订单

    public static final String SUGGESTS = "/api/suggests";// 反馈意见

    /**
     * The only path called against the fixed main address instead of Environment.HOST.
     */
    public static final String GET_HOST = "/api/tw_passports/api_addr";// 获取host

    public static final String QUERY_PRICE = "/api/tw_passports";// 获取订单的报价信息

    public static final String UPLOAD = "/api/tw_passports";// 上传新订单

    public static final String QUERY_ORDER = "/api/tw_passports";// 查询自己的订单

    public static final String CREATE_ORDER = "/api/tw_passports";

    // region 广告

    public static final String GET_RECOMMEND = "/api/register/app_single_recommend";// 获取推荐内容

    // endregion

    // region 支付

    public static final String PAY = "/mobile/pay/new";// 获取支付码

    // endregion

    public interface BaiduPush {
        /**
         * Grouped under BaiduPush; bindPushData posts the device binding here with v=2 in the
         * query.
         */
        public static final String CONNECT = "/api/android_devices/connect";// 绑定推送设备
    }
}
