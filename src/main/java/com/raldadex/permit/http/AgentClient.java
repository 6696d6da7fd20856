/*
 * Builds and sends every server request the app makes, as static methods that each assemble a URL
 * and a body, then hand off to HttpClient. The URL is the configured Environment host and port
 * plus an InterfaceName path; getHost alone uses a fixed main address. JSON bodies come from
 * SerializeUtils, except order creation, which uses HttpParams. GET query strings come from
 * reflecting a request object into a map. Uploads build a multipart FileRequestParams that always
 * carries login_string and user_id from GlobalData's current customer. Results come back through
 * the caller's HttpClientInterface, tagged with the caller's TAG so one listener can tell its
 * requests apart.
 */
package com.raldadex.permit.http;

import android.content.Context;

import com.raldadex.permit.Environment;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.bean.FileData;
import com.raldadex.permit.bean.PushData;
import com.raldadex.permit.http.request.BaseRequest;
import com.raldadex.permit.http.request.Comments;
import com.raldadex.permit.http.request.CreateFile;
import com.raldadex.permit.http.request.CreateOrderWithFile;
import com.raldadex.permit.http.request.FeedBack;
import com.raldadex.permit.http.request.FileRequestParams;
import com.raldadex.permit.http.request.Forget;
import com.raldadex.permit.http.request.Login;
import com.raldadex.permit.http.request.Register;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.utils.ReflectionUtils;
import com.raldadex.permit.utils.SerializeUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import quabelia.architecture.network.utils.NetworkUtils;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

public class AgentClient {

    /**
     * 常用请求 MainHttpAPI
     */
    public static final String getMainHttpAddress(String path) {
        // Fixed scheme, host and port 443; only getHost uses it, so the server address can be
        // fetched before Environment is set.
        return new StringBuilder("https://www.permitapp.example").append(":").append("443").append(path).toString();
    }

    /**
     * 常用请求 HttpAPI
     */
    public static final String getHttpAddress(String path) {
        // For example, the path "/api/login" yields HOST + ":" + PORT + "/api/login"; HOST must
        // already carry the scheme, since none is added here.
        return new StringBuilder(String.valueOf(Environment.HOST)).append(":").append(Environment.PORT).append(path).toString();
    }

    // region 登录注册相关

    /**
     * 用户注册
     *
     * @param inter
     * @param TAG
     * @param register
     */
    public static final void register(HttpClient.HttpClientInterface inter, int TAG, Register register) {
        // Register, login and forget all serialize their request object to JSON and post it with
        // HEAD_JSON.
        HttpClient.postHttp(getHttpAddress(InterfaceName.REGISTER), SerializeUtils.toJson(register), inter, HttpClient.HEAD_JSON, TAG);
    }

    /**
     * 用户登录
     *
     * @param inter
     * @param TAG
     * @param login
     */
    public static final void login(HttpClient.HttpClientInterface inter, int TAG, Login login) {
        HttpClient.postHttp(getHttpAddress(InterfaceName.LOGIN), SerializeUtils.toJson(login), inter, HttpClient.HEAD_JSON, TAG);
    }

    /**
     * 忘记密码
     *
     * @param inter
     * @param TAG
     * @param forget
     */
    public static final void forget(HttpClient.HttpClientInterface inter, int TAG, Forget forget) {
        HttpClient.postHttp(getHttpAddress(InterfaceName.FORGOT_PASSWORD), SerializeUtils.toJson(forget), inter, HttpClient.HEAD_JSON, TAG);
    }

    // endregion

    /**
     * 上传文件
     *
     * @param inter
     * @param path
     * @param TAG
     */
    public static final void uploadFileOrder(Context context, HttpClient.HttpClientInterface inter, String partitionID, String path, int TAG) {
        // MessageFormat replaces {0} in the UPLOAD_FILE path with partitionID, so "7" gives
        // ".../tw_passports/7/upload_file".
        String url = MessageFormat.format(getHttpAddress(InterfaceName.UPLOAD_FILE), partitionID);
        FileRequestParams params = new FileRequestParams();
        // The path can expand to several files, and each becomes one multipart file part.
        List<String> listPath = UnifiedFileUtils.getFilePathList(path);
        // Reads the current customer from GlobalData, so a customer must be logged in before any
        // upload is called.
        params.put("login_string", GlobalData.getCustomer().getLoginString());
        params.put("user_id", GlobalData.getCustomer().getCustomerId());
        for (String str : listPath) {
            FileData file = new FileData("tw_passport_order", str, FileData.UPLOAD_FILE);
            params.put(file.formName, new File(file.pathName));
        }
        // postFile with HEAD_FISH only sets an Accept header and leaves the multipart content type
        // to the library.
        HttpClient.postFile(url, params, inter, HttpClient.HEAD_FISH, TAG);
    }

    /**
     * 同步更新持证人的附件
     *
     * @param inter
     * @param twp_order_id 订单的id
     * @param twp_att_id   持证人id
     * @param TAG
     * @param isEmergency  是否是紧急联系人的文件
     */
    public static final void synchronizedFileAttendence(HttpClient.HttpClientInterface inter, String twp_order_id, String twp_att_id, String path, int TAG, boolean isEmergency, WriteOrders.Dict.People people) {
        // Posts to a fixed path; the order and attendee ids travel as form fields rather than in
        // the URL.
        String url = getHttpAddress(InterfaceName.SYNCHRONIZED_FILE);
        FileRequestParams params = new FileRequestParams();
        List<String> listPath = UnifiedFileUtils.getFilePathList(path);
        params.put("login_string", GlobalData.getCustomer().getLoginString());
        params.put("user_id", GlobalData.getCustomer().getCustomerId());
        params.put("twp_order_id", twp_order_id);
        params.put("twp_att_id", twp_att_id);
        for (String str : listPath) {
            // The form prefix depends on isEmergency, so an emergency contact's files and an
            // attendee's files are sent under different field names.
            FileData file = new FileData(isEmergency ? "emergency_contact" : "tw_passport_attendence", str, FileData.SYNCHRONIZED);
            // 已上传过的文件不再重复上传
            if (!people.UploadedTaskItems.contains(file.fileName)) {
                LogUtils.print(file.fileName);
                params.put(file.formName, new File(file.pathName));
            }
        }
        HttpClient.postFile(url, params, inter, HttpClient.HEAD_FISH, TAG);
    }

    /**
     * 同步更新持证人的附件
     *
     * @param inter
     * @param twp_order_id 订单的id
     * @param twp_att_id   持证人id
     * @param TAG
     * @param isEmergency  是否是紧急联系人的文件
     */
    public static final void synchronizedFileAttendenceOne(HttpClient.HttpClientInterface inter, String twp_order_id, String twp_att_id, String path, int TAG, boolean isEmergency) {
        // Single-file variant: it takes path as one file, with no list expansion and no skipping
        // of files already uploaded.
        String url = getHttpAddress(InterfaceName.SYNCHRONIZED_FILE);
        FileRequestParams params = new FileRequestParams();
        params.put("login_string", GlobalData.getCustomer().getLoginString());
        params.put("user_id", GlobalData.getCustomer().getCustomerId());
        params.put("twp_order_id", twp_order_id);
        params.put("twp_att_id", twp_att_id);
        FileData file = new FileData(isEmergency ? "emergency_contact" : "tw_passport_attendence", path, FileData.SYNCHRONIZED);
        LogUtils.print(file.fileName);
        params.put(file.formName, new File(file.pathName));
        HttpClient.postFile(url, params, inter, HttpClient.HEAD_FISH, TAG);
    }

    /**
     * 我的文件，创建文件夹
     *
     * @param inter
     * @param TAG
     * @param createFile
     */
    public static final void createFileMine(HttpClient.HttpClientInterface inter, int TAG, CreateFile createFile) {
        HttpClient.postHttp(getHttpAddress(InterfaceName.CREATE_FILE), SerializeUtils.toJson(createFile), inter, HttpClient.HEAD_JSON, TAG);
    }

    /**
     * 创建带文件的订单
     *
     * @param inter
     * @param createOrderWithFile
     * @param TAG
     */
    public static final void createOrderWithFile(HttpClient.HttpClientInterface inter, CreateOrderWithFile createOrderWithFile, int TAG) {
        // The body is built by HttpParams.getOrderString, which splices the attendee array into
        // the JSON by hand.
        HttpClient.postHttp(getHttpAddress(InterfaceName.CREATE_ORDER_WITH_FILE), HttpParams.getOrderString(createOrderWithFile), inter, HttpClient.HEAD_JSON, TAG);
    }

    // region 通用

    /**
     * 获取评论列表
     *
     * @param inter
     * @param TAG
     * @param params
     */
    public static final void getCommentsList(HttpClient.HttpClientInterface inter, int TAG, Comments params) {
        // Reflects the Comments fields into a map and URL-encodes it as the query string after
        // "?".
        String url = new StringBuilder(getHttpAddress(InterfaceName.GET_COMMENTS)).append("?").append(NetworkUtils.handlerURLParams(ReflectionUtils.getSerializeFromObject(params))).toString();
        HttpClient.getHttp(url, inter, HttpClient.HEAD_JSON, TAG);
    }

    public static final void getOrderState(HttpClient.HttpClientInterface inter, int TAG, String twp_order_id) {
        // A bare BaseRequest supplies the query parameters.
        String params = NetworkUtils.handlerURLParams(ReflectionUtils.getSerializeFromObject(new BaseRequest()));
        String url = new StringBuilder(getHttpAddress(InterfaceName.SHOW_ORDER)).append("?").append(params).toString();
        // Formatting runs on the whole URL after the query is appended, so query values must not
        // contain braces or single quotes, which MessageFormat reads as pattern syntax.
        url = MessageFormat.format(url, twp_order_id);
        HttpClient.getHttp(url, inter, HttpClient.HEAD_JSON, TAG);
    }

    public static final void getBasicInfos(HttpClient.HttpClientInterface inter, int TAG) {
        String params = NetworkUtils.handlerURLParams(ReflectionUtils.getSerializeFromObject(new BaseRequest()));
        String url = new StringBuilder(getHttpAddress(InterfaceName.BASIC_INFOS)).append("?").append(params).toString();
        HttpClient.getHttp(url, inter, HttpClient.HEAD_JSON, TAG);
    }

    /**
     * 获取动态的ip地址
     *
     * @param inter
     * @param TAG
     */
    public static final void getHost(HttpClient.HttpClientInterface inter, int TAG) {
        // Uses the fixed main address, not Environment, because this call fetches the host the
        // other requests use.
        HttpClient.getHttp(getMainHttpAddress(InterfaceName.GET_HOST), inter, HttpClient.HEAD_JSON, TAG);
    }

    /**
     * 更新订单状态
     *
     * @param inter
     * @param TAG
     */
    public static final void updateOrderState(HttpClient.HttpClientInterface inter, int TAG, String twp_order_id) {
        // The order id fills {0} in the FINISH path, and the body is just a serialized
        // BaseRequest.
        String url = MessageFormat.format(getHttpAddress(InterfaceName.FINISH), twp_order_id);
        HttpClient.postHttp(url, SerializeUtils.toJson(new BaseRequest()), inter, HttpClient.HEAD_JSON, TAG);
    }

    /**
     * 反馈意见
     *
     * @param inter
     * @param TAG
     */
    public static final void feedBack(HttpClient.HttpClientInterface inter, int TAG, FeedBack feedBack) {
        HttpClient.postHttp(getHttpAddress(InterfaceName.SUGGESTS), SerializeUtils.toJson(feedBack), inter, HttpClient.HEAD_JSON, TAG);
    }

    // endregion

    /**
     * 获取推荐的内容
     *
     * @param inter
     */
    public static final void getRecommend(HttpClient.HttpClientInterface inter) {
        StringBuilder builder = new StringBuilder(getHttpAddress(InterfaceName.GET_RECOMMEND)).append("?v=");
        builder.append(2);
        // TAG is always 0 here, so the listener cannot tell this request from others sent with tag
        // 0.
        HttpClient.getHttp(builder.toString(), inter, HttpClient.HEAD_JSON, 0);
    }

    /**
     * 获取支付链接
     *
     * @param map
     * @return
     */
    public static final String getPayUrl(HashMap<String, Object> map) {
        // Only builds the URL, with the map URL-encoded as the query; no request is sent.
        return new StringBuilder(getHttpAddress(InterfaceName.PAY)).append("?").append(NetworkUtils.handlerURLParams(map)).toString();
    }

    /**
     * 百度推送：绑定百度推送数据
     *
     * @param inter
     * @param TAG
     */
    public static final void bindPushData(HttpClient.HttpClientInterface inter, int TAG, PushData pushData) {
        StringBuilder builder = new StringBuilder(getHttpAddress(InterfaceName.BaiduPush.CONNECT)).append("?v=");
        builder.append(2);
        // HEAD_ALL makes HttpClient send plain application/json headers rather than the vendor
        // media type.
        HttpClient.postHttp(builder.toString(), SerializeUtils.toJson(pushData), inter, HttpClient.HEAD_ALL, TAG);
    }
}
