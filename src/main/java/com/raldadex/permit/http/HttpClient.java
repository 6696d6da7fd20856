/*
 * Sends the app's HTTP requests and reports each outcome through HttpClientInterface as either a
 * success string or a failure code. postHttp and getHttp each start a new thread that checks
 * connectivity and runs a blocking Apache DefaultHttpClient call with 30-second timeouts. Only
 * status 200 is treated as success; any other status goes through doHttpResult, which maps it to a
 * failure code. postFile instead uses an AsyncHttpClient with 3-minute timeouts and also forwards
 * upload progress. The HEAD_* constants pick the Accept and Content-type headers, and the same
 * value means slightly different headers in each method.
 */
package com.raldadex.permit.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import quabelia.architecture.utils.HttpUtils;
import quabelia.architecture.utils.LogUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClient {

    /**
     * CODE_* values are the state argument of onHttpFailed: 1 for a 504, 2 for any other non-200
     * status, 3 when there is no network, and 4 when an exception is thrown.
     */
    public static final int CODE_TIME_OUT = 1;

    public static final int CODE_NOT_NETWORK = 3;

    public static final int CODE_SERVICE_EXCEPION = 2;

    public static final int CODE_ACCESS_FAILED = 4;

    /**
     * Header modes; each method maps them to its own header strings, and a mode a method does not
     * list adds no headers there.
     */
    public static final int HEAD_ALL = 0;
    public static final int HEAD_JSON = 1;
    public static final int HEAD_FISH = 2;

    /**
     * Millisecond values: 30 seconds for ordinary requests.
     */
    public static final int CONNECTION_TIMEOUT = 30000;

    public static final int RESPONSE_TIMEOUT = 30000;

    /**
     * 3 minutes for multipart uploads.
     */
    public static final int FILE_CONNECTION_TIMEOUT = 180000;

    public static final int FILE_RESPONSE_TIMEOUT = 180000;

    /**
     * postHttp and getHttp call these methods on their worker thread, so listeners must post UI
     * work to the main thread themselves.
     */
    public interface HttpClientInterface {
        void onHttpFailed(int t, int state);

        void onHttpSuccess(int t, String msg);

        /**
         * Only postFile reports progress, as bytes written out of the total size.
         */
        void onProgress(int progress, int total);
    }

    /**
     * 上传一个文件
     *
     * @param path
     * @param inter
     * @param TAG
     */
    public static final void postFile(final String path, final RequestParams request, final HttpClientInterface inter, final int HEAD_TYPE, final int TAG) {
        // Without a connection the listener gets CODE_NOT_NETWORK right away, on the calling
        // thread, and no request is made.
        if (HttpUtils.isNetworkConnected()) {
            try {
                AsyncHttpClient httpClient = new AsyncHttpClient();
                // HEAD_ALL and unknown values add no headers here; HEAD_JSON sets a JSON content
                // type even though the body is multipart.
                switch (HEAD_TYPE) {
                    case HEAD_JSON:
                        httpClient.addHeader("Accept", "application/json");
                        httpClient.addHeader("Content-type", "application/json");
                        break;
                    case HEAD_FISH:
                        httpClient.addHeader("Accept", "application/json, application/vnd.permitapp.v2");
                        break;
                }
                LogUtils.defaultLog("path\n" + path);
                // 设置连接超时和 Socket 超时
                httpClient.setTimeout(FILE_CONNECTION_TIMEOUT);
                httpClient.setResponseTimeout(FILE_RESPONSE_TIMEOUT);
                AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Any status other than 504, including a failure with no response, is
                        // reported as CODE_SERVICE_EXCEPION.
                        doHttpResult(inter, TAG, statusCode);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Decodes with the platform default charset, unlike the UTF-8 used by
                        // postHttp and getHttp.
                        String returnString = new String(response);
                        LogUtils.defaultLog("response:\n" + returnString);
                        inter.onHttpSuccess(TAG, returnString);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        inter.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        super.onRetry(retryNo);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                };
                // Returns at once; the catch below only covers errors raised while setting up the
                // request, and later errors arrive through onFailure.
                httpClient.post(path, request, handler);
            } catch (Exception e) {
                inter.onHttpFailed(TAG, CODE_ACCESS_FAILED);
                LogUtils.defaultLog(e);
            }
        } else {
            inter.onHttpFailed(TAG, CODE_NOT_NETWORK);
        }
    }

    /**
     * 请求网络和网络验证
     *
     * @param path
     * @param list
     * @param inter
     * @param HEAD_TYPE
     */
    public static final void postHttp(final String path, final List<NameValuePair> list, final HttpClientInterface inter, final int HEAD_TYPE, final int TAG) {
        // One new thread and one new DefaultHttpClient per call, with no pooling or cancellation.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (HttpUtils.isNetworkConnected()) {
                    HttpPost post = new HttpPost(path);
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {
                        // This overload always sends a URL-encoded UTF-8 form, whatever content
                        // type the header mode sets.
                        HttpEntity entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
                        LogUtils.defaultLog("path\n" + path);
                        switch (HEAD_TYPE) {
                            case HEAD_JSON:
                                post.setHeader("Accept", "application/json");
                                post.setHeader("Content-type", "application/json");
                                break;

                            case HEAD_FISH:
                                post.setHeader("Accept", "application/vnd.permitapp.v2");
                                post.setHeader("Content-type", "application/vnd.permitapp.v2");
                                break;
                        }
                        // 设置连接超时和 Socket 超时
                        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
                        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIMEOUT);
                        post.setEntity(entity);
                        HttpResponse response = httpClient.execute(post);
                        int responseCode = response.getStatusLine().getStatusCode();
                        // Only 200 counts as success; a 201 or 204 goes to doHttpResult and is
                        // reported as CODE_SERVICE_EXCEPION.
                        if (responseCode == HttpStatus.SC_OK) {
                            String returnString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            LogUtils.defaultLog("response:\n" + returnString);
                            inter.onHttpSuccess(TAG, returnString);
                        } else {
                            doHttpResult(inter, TAG, responseCode);
                        }
                    } catch (Exception e) {
                        inter.onHttpFailed(TAG, CODE_ACCESS_FAILED);
                        LogUtils.defaultLog(e);
                    }
                } else {
                    inter.onHttpFailed(TAG, CODE_NOT_NETWORK);
                }
            }
        }).start();
    }

    /**
     * 请求网络和网络验证
     *
     * @param path
     * @param request
     * @param inter
     * @param HEAD_TYPE
     */
    public static final void postHttp(final String path, final String request, final HttpClientInterface inter, final int HEAD_TYPE, final int TAG) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (HttpUtils.isNetworkConnected()) {
                    try {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpPost post = new HttpPost(path);
                        // Every listed mode sets a UTF-8 string body; a HEAD_TYPE outside 0 to 2
                        // leaves the entity null and sets no headers.
                        HttpEntity entity = null;
                        switch (HEAD_TYPE) {
                            // In this overload HEAD_ALL means plain JSON, while HEAD_JSON also
                            // lists the vendor media type.
                            case HEAD_ALL:
                                post.setHeader("Accept", "application/json");
                                post.setHeader("Content-type", "application/json");
                                entity = new StringEntity(request, HTTP.UTF_8);
                                break;
                            case HEAD_JSON:
                                post.setHeader("Accept", "application/json, application/vnd.permitapp.v2");
                                post.setHeader("Content-type", "application/json, application/vnd.permitapp.v2");
                                entity = new StringEntity(request, HTTP.UTF_8);
                                break;
                            case HEAD_FISH:
                                post.setHeader("Accept", "application/vnd.permitapp.v2");
                                post.setHeader("Content-type", "application/vnd.permitapp.v2");
                                entity = new StringEntity(request, HTTP.UTF_8);
                                break;
                        }
                        LogUtils.defaultLog("path:\n" + path);
                        // 设置连接超时和 Socket 超时
                        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
                        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIMEOUT);
                        post.setEntity(entity);
                        HttpResponse response = httpClient.execute(post);
                        int responseCode = response.getStatusLine().getStatusCode();
                        if (responseCode == HttpStatus.SC_OK) {
                            String returnString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            LogUtils.defaultLog("response:\n" + returnString);
                            inter.onHttpSuccess(TAG, returnString);
                        } else {
                            doHttpResult(inter, TAG, responseCode);
                        }
                    } catch (Exception e) {
                        inter.onHttpFailed(TAG, CODE_ACCESS_FAILED);
                        LogUtils.defaultLog(e);
                    }
                } else {
                    inter.onHttpFailed(TAG, CODE_NOT_NETWORK);
                }
            }
        }).start();
    }

    /**
     * 请求网络和网络验证
     *
     * @param path
     * @param inter
     * @param HEAD_TYPE
     */
    public static final void getHttp(final String path, final HttpClientInterface inter, final int HEAD_TYPE, final int TAG) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (HttpUtils.isNetworkConnected()) {
                    try {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpGet get = new HttpGet(path);
                        // Every GET asks for a UTF-8 response, whatever the header mode.
                        get.setHeader("Accept-Charset", "UTF-8");
                        // HEAD_ALL adds no further headers on a GET.
                        switch (HEAD_TYPE) {
                            case HEAD_JSON:
                                get.setHeader("Accept", "application/json, application/vnd.permitapp.v2");
                                get.setHeader("Content-type", "application/json, application/vnd.permitapp.v2");
                                break;

                            case HEAD_FISH:
                                get.setHeader("Accept", "application/vnd.permitapp.v2");
                                get.setHeader("Content-type", "application/vnd.permitapp.v2");
                                break;
                        }
                        LogUtils.defaultLog("path:\n" + path);
                        // 设置连接超时和 Socket 超时
                        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
                        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIMEOUT);
                        HttpResponse response = httpClient.execute(get);
                        int responseCode = response.getStatusLine().getStatusCode();
                        if (responseCode == HttpStatus.SC_OK) {
                            // The body is decoded as UTF-8 regardless of any charset the server
                            // declares.
                            String returnString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            LogUtils.defaultLog("response:\n" + returnString);
                            inter.onHttpSuccess(TAG, returnString);
                        } else {
                            doHttpResult(inter, TAG, responseCode);
                        }
                    } catch (Exception e) {
                        inter.onHttpFailed(TAG, CODE_ACCESS_FAILED);
                        LogUtils.defaultLog(e);
                    }
                } else {
                    inter.onHttpFailed(TAG, CODE_NOT_NETWORK);
                }
            }
        }).start();
    }

    /**
     * 验证请求结果，并回调
     *
     * @param inter
     * @param TAG
     * @param responseCode
     */
    public static final void doHttpResult(final HttpClientInterface inter, int TAG, int responseCode) {
        LogUtils.print("code = " + responseCode);
        // Called with 200, this does nothing and no callback fires.
        if (responseCode != HttpStatus.SC_OK) {
            // 504 网关超时
            if (responseCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                inter.onHttpFailed(TAG, CODE_TIME_OUT);
            } else {
                inter.onHttpFailed(TAG, CODE_SERVICE_EXCEPION);
            }
        }
    }
}
