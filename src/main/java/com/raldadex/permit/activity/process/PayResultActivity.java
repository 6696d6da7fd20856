/*
 * Shows the result of a payment for one stored order. The order is picked from
 * PListData.writeOrders by an index passed in the intent. The activity asks the server for the
 * order state, copies the returned progress, status, expected date and errors into that local
 * order, and writes the whole order list back to storage. The back arrow broadcasts a go-to-home
 * request; the order button simply finishes.
 */
package com.raldadex.permit.activity.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.raldadex.permit.Constant;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.http.HttpParams;
import com.raldadex.permit.http.response.OrderStateBean;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;

import quabelia.architecture.annotation.FindViewById;

public class PayResultActivity extends FishBaseActivity {
    /**
     * Intent key for the position of the order in PListData.writeOrders.dict.
     */
    public static final String DICT_INDEX_ID = "dict_index_id";

    @FindViewById(id = R.id.btn_ps_order)
    private Button buttonOrder;

    private WriteOrders.Dict dict;
    private int dictId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColor(R.color.fish_title_bar);
        setTitleTextColor(R.color.fish_color_white);
        setTopLeftView(R.drawable.btn_back);
        setTitleString(R.string.title_order_pay);
        addCenterView(R.layout.pay_result, PayResultActivity.class);

        // A missing extra falls back to 0, which selects the first stored order.
        dictId = getIntent().getIntExtra(DICT_INDEX_ID, 0);//订单list的index
        dict = PListData.writeOrders.dict.get(dictId);// 得到订单
        getOrderState();// 更新订单状态
        topLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Constant.Activity.ROOT_FILTER);
                intent.putExtra("root_update", Constant.Activity.ROOT_GO_TO_HOMEPAGE);
                sendBroadcast(intent, Constant.Activity.ROOT_PERMISSION);
            }
        });
        buttonOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取订单状态并更新本地订单
     */
    private void getOrderState() {
        // The progress indicator is hidden in both the success and failure callbacks.
        showProgress();
        AgentClient.getOrderState(new HttpClient.HttpClientInterface() {
            @Override
            public void onHttpSuccess(int tag, String response) {
                hideProgress();
                String json = HttpParams.hashToJson(response);
                OrderStateBean orderStateBean = SerializeUtils.fromJson(json, OrderStateBean.class);
                // A null parse result or a "failed" status leaves the local order and stored file
                // unchanged.
                if (orderStateBean != null && !"failed".equals(orderStateBean.status)) {
                    if ("need_user_info".equals(orderStateBean.progress)) {
                        orderStateBean.progress = "dayu_check";
                    }
                    dict.SuccessTime = ProcessUtils.getTheExpectDate(orderStateBean);
                    dict.OrderStatus = orderStateBean.order_status;
                    dict.Progress = orderStateBean.progress;
                    // Errors are replaced only when the raw JSON text contains "errors"; otherwise
                    // the previous list is kept.
                    if (json.contains("errors")) {
                        dict.Errors = orderStateBean.errors;
                    }
                    int state = ProcessUtils.getPhotoState(dict.Progress);
                    // States -1 and 0 clear the errors. States 3 and 4 change nothing more. Any
                    // other state, for example 2, appends a timestamped "paid" progress entry and
                    // clears the errors.
                    switch (state) {
                        case -1:
                        case 0:
                            dict.Errors.clear();
                            break;
                        case 3:
                        case 4:
                            break;
                        default:
                            dict.DictProgress.add(new WriteOrders.Dict.Progress(StringUtils.getTenDateString(), "您成功支付了订单"));
                            dict.Errors.clear();// 错误恢复
                            break;
                    }
                    // Writes the whole order list, not just this order, so every change made above
                    // is saved together.
                    ParserPListUtils.writeOrdersPList(PListData.writeOrders);
                }
            }

            @Override
            public void onHttpFailed(int tag, int errorCode) {
                hideProgress();
            }

            @Override
            public void onProgress(int progress, int length) {

            }
        }, 0, dict.OrderId);
    }

    @Override
    public String getPageName() {
        return "支付结果";
    }
}
