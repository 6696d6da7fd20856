/*
 * Polls the shared local order data every two seconds on a background thread. When auto upload is
 * on and Wi-Fi is connected, it uploads each person's files that are not yet recorded as uploaded.
 * Each pending file goes through a chain: createSynOrderId, then createSynAttendenceId, then the
 * private four-argument upload. Each step first asks the server for a missing TwpOrderId or
 * TwpAttId and saves it to the orders plist. The flags isCreateOrderId, isCreateAttId and isUpload
 * keep to one request of each kind in flight; a file turned away because a flag was set is found
 * again on a later poll, while uploadPath holds paths whose upload is running so queryFile does
 * not start them twice.
 */
package com.raldadex.permit.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.http.request.CreateFile;
import com.raldadex.permit.http.response.CreateFileBean;
import com.raldadex.permit.http.response.UploadFile;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quabelia.architecture.utils.HttpUtils;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

public class MyService extends Service {
    /**
     * Pause in milliseconds between two polls of the local data.
     */
    private static final long sleep = 2000 ;
    /**
     * Each instance's own flag: onDestroy stops that instance's polling loop, and a service
     * created again polls anew.
     */
    private volatile boolean isRunning = true;
    /**
     * Read once when the class loads; public and non-final so other code can switch auto upload
     * while the service runs, and the poll thread reads it on each pass.
     */
    public static boolean isAutoUpload = SharedPreferencesUtils.isWifiAutoUpload();
    /**
     * Handed to bound clients so they can reach this instance through getService.
     */
    private final IBinder binder = new MyBinder();
    // Shared by the polling thread and the main-thread callbacks.
    private List<String> uploadPath = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean isUpload = false;
    /**
     * Set while a TwpOrderId request is in flight; a file that needs one meanwhile is dropped
     * until the next poll.
     */
    private volatile boolean isCreateOrderId = false;
    /**
     * Set while a TwpAttId request is in flight, with the same effect for files that need an
     * attendance id.
     */
    private volatile boolean isCreateAttId = false;

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public class MyBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public void onCreate() {
        // 创建Serivce时启动一个子线程实现上传
        new Thread(new Runnable() {
            public void run() {
                while (isRunning) {
                    try {
                        // All three checks must pass; otherwise the thread only sleeps and checks
                        // again.
                        if (isAutoUpload && HttpUtils.isWifiConnected() && HttpUtils.isNetworkConnected()){
                            upload();
                        }
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        LogUtils.defaultLog(e);
                    }
                }
            }
        }).start();
    }

    // 停止线程
    @Override
    public void onDestroy() {
        // The thread sees this at its next loop test, so after destroy it may still finish one
        // upload pass and one 2000 ms sleep.
        isRunning = false;
        super.onDestroy();
    }

    /**
     * 1 : 查看是否需要上传
     * 2 : 上传
     */
    private void upload(){
        // Nothing is done until the shared order data and its dict list exist.
        if (PListData.writeOrders != null && PListData.writeOrders.dict != null){
            //获取到本地的所有档期的具体的数据
            int size = PListData.writeOrders.dict.size();
            for(int i = 0;i < size;i++){
                //获取到对应的个人信息
                WriteOrders.Dict dict = PListData.writeOrders.dict.get(i);
                int dSize = dict.People.size();
                for (int j = 0;j < dSize; j++){
                    WriteOrders.Dict.People people = dict.People.get(j);
                    // The order id is "order-" plus the dict's TimeStamp, so TimeStamp 42 gives
                    // "order-42". i is the dict's index and j the person's index; the later steps
                    // use them to look the entries up again.
                    queryFile(people ,"order-" + dict.TimeStamp , i ,  j , dict);
                }
            }
        }
    }

    /**
     * 查找未上传的文件并同步
     */
    public void queryFile(WriteOrders.Dict.People people , String orderId, int dictId , int dictIndex , WriteOrders.Dict dict){
        // Lists the files in this person's folder under that order.
        String path = ProcessUtils.getOrdersPersonPath(orderId , people.LocalId);
        List<String> listPath = UnifiedFileUtils.getFilePathList(path);
        for(String p : listPath){
            // .plist files are skipped; every other file counts as an upload item.
            if(!p.endsWith(".plist")){
                // A file is pending when the end of its path, as StringUtils.getEndString returns
                // it, is not in UploadedTaskItems and no upload of that path is in flight.
                if(!people.UploadedTaskItems.contains(StringUtils.getEndString(p))){
                    if(!uploadPath.contains(p)){
                        createSynOrderId(dict , dictId , dictIndex , p);
                    }
                }
            }
        }
    }

    /**
     * 发送消息上传
     */
    private void upload(final WriteOrders.Dict dict , final int dictId , final int dictIndex , final String path){
        // UploadedTaskItems is checked again because a callback may have recorded this file after
        // queryFile looked. While isUpload is set the call does nothing and the file waits for a
        // later poll.
        if(!isUpload && !(dict.People.get(dictIndex).UploadedTaskItems.contains(StringUtils.getEndString(path)))){
            LogUtils.print("同步资料：" + path);
            isUpload = true;
            // Added before the request so that queryFile skips this path until a callback removes
            // it.
            uploadPath.add(path);
            // The request is started from a message on the main looper, so the HTTP call is made
            // on the main thread even when this method runs on the poll thread.
            Handler handler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    // Both ids are read back from PListData by dictId and dictIndex; the last
                    // argument is true only when dictIndex is 1.
                    AgentClient.synchronizedFileAttendenceOne(new HttpClient.HttpClientInterface() {
                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                        }

                        @Override
                        public void onHttpSuccess(int tag, String content) {
                            // Only a "success" status records the file and rewrites the plist; any
                            // other status just frees the path, so the file is retried on a later
                            // poll.
                            if("success".equals((SerializeUtils.fromJson(content,UploadFile.class)).status)){
                                dict.People.get(dictIndex).UploadedTaskItems.add(StringUtils.getEndString(path));
                                ParserPListUtils.writeOrdersPList(PListData.writeOrders);
                            }
                            uploadPath.remove(path);
                            isUpload = false;
                            LogUtils.print("上传成功：" + path);
                        }

                        @Override
                        public void onHttpFailed(int tag, int failureCode) {
                            // On failure the path is freed and the file is tried again on a later
                            // poll.
                            uploadPath.remove(path);
                            isUpload = false;
                            LogUtils.print("上传失败：" + path);
                        }
                    }, PListData.writeOrders.dict.get(dictId).TwpOrderId , PListData.writeOrders.dict.get(dictId).People.get(dictIndex).TwpAttId , path, 0, dictIndex == 1);
                }
            };
            Message message = handler.obtainMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * 创建twp_order_id
     */
    private void createSynOrderId(final WriteOrders.Dict dict , final int dictId , final int dictIndex , final String path){
        // Without a TwpOrderId, one is requested first and the file goes on from the success
        // callback.
        if(TextUtils.isEmpty(dict.TwpOrderId)){
            if(!isCreateOrderId){
                isCreateOrderId = true;
                AgentClient.createFileMine(new HttpClient.HttpClientInterface() {
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                    }

                    @Override
                    public void onHttpSuccess(int tag, String content) {
                        CreateFileBean syIdBean = SerializeUtils.fromJson(content,CreateFileBean.class);
                        // The new id is stored on the dict and written to the plist, so later
                        // passes skip this request.
                        dict.TwpOrderId = syIdBean.twp_order_id;
                        ParserPListUtils.writeOrdersPList(PListData.writeOrders);
                        //创建TwpAttId
                        createSynAttendenceId(dict , dictId , dictIndex , path);
                        // The flag is cleared only after the attendance step has been started.
                        isCreateOrderId = false;
                    }

                    @Override
                    public void onHttpFailed(int tag, int failureCode) {
                        isCreateOrderId = false;
                    }
                }, 0 , new CreateFile());
            }
        }else {
            createSynAttendenceId(dict , dictId , dictIndex , path);
        }
    }

    /**
     * 创建twp_att_id
     */
    private void createSynAttendenceId(final WriteOrders.Dict dict , final int dictId , final int dictIndex , final String path){
        if(TextUtils.isEmpty(dict.People.get(dictIndex).TwpAttId)){
            if(!isCreateAttId){
                isCreateAttId = true;
                CreateFile creatFile = new CreateFile();
                // The attendance id request carries the order's TwpOrderId, while the order id
                // request sends an empty CreateFile.
                creatFile.twp_order_id = dict.TwpOrderId;
                AgentClient.createFileMine(new HttpClient.HttpClientInterface() {
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {

                    }

                    @Override
                    public void onHttpSuccess(int tag, String content) {
                        CreateFileBean syAttIdBean = SerializeUtils.fromJson(content,CreateFileBean.class);
                        // The attendance id is stored on the person at dictIndex and saved before
                        // the file upload starts.
                        dict.People.get(dictIndex).TwpAttId = syAttIdBean.twp_att_id;
                        ParserPListUtils.writeOrdersPList(PListData.writeOrders);
                        //上传文件
                        upload(dict , dictId , dictIndex , path);
                        isCreateAttId = false;
                    }

                    @Override
                    public void onHttpFailed(int tag, int failureCode) {
                        isCreateAttId = false;
                    }
                }, 0 , creatFile);
            }
        }else {
            // Both ids already exist, so the file goes straight to upload.
            upload(dict , dictId , dictIndex , path);
        }
    }
}
