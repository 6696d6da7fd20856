/*
 * Sends user feedback. The title bar's right button reads the text field and trims it. Blank text
 * is rejected with a toast; otherwise submitFeedback shows progress and posts the text through
 * AgentClient.feedBack under SUBMIT_FEEDBACK. onHttpSuccessUI parses the reply as AllBean and
 * shows a thank-you or a failure toast. Transport failures go to the base class.
 */
package com.raldadex.permit.activity.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.request.FeedBack;
import com.raldadex.permit.http.response.AllBean;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.SerializeUtils;

import quabelia.architecture.annotation.FindViewById;

/**
 * @describe:意见反馈页面
 */
public class FeedbackActivity extends FishBaseActivity {
    /**
     * Request tag matched in onHttpSuccessUI to recognise the feedback reply.
     */
    private static final int SUBMIT_FEEDBACK = 1;

    /********************************* sub-element ***************************************/
    @FindViewById(id = R.id.edt_feedback)
    private EditText editTextFeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopLeftView(R.drawable.btn_back);
        setTitleString(R.string.title_feedback);
        setTitleBarColor(R.color.fish_title_bar);
        setTopRightViewText(getResources().getString(R.string.fish_submit));
        addCenterView(R.layout.feedback, FeedbackActivity.class);

        topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means input of only spaces counts as empty and is not sent.
                String feedback = editTextFeedBack.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    AlertUtils.showToast(FeedbackActivity.this, "反馈不能为空！");
                } else {
                    submitFeedback(feedback);
                }
            }
        });
    }

    /**
     * 提交反馈信息
     */
    private void submitFeedback(String feedback) {
        showProgress();
        FeedBack bean = new FeedBack();
        // Only the trimmed text is set on the request.
        bean.content = feedback;
        AgentClient.feedBack(this, SUBMIT_FEEDBACK, bean);
    }

    @Override
    public void onHttpSuccessUI(int tag, String string) {
        switch (tag) {
            case SUBMIT_FEEDBACK:
                AllBean bean = SerializeUtils.fromJson(string, AllBean.class);
                // A reply that cannot be parsed (null bean) is treated the same as a status other
                // than "success": the failure toast is shown.
                if (bean != null && "success".equals(bean.status)) {
                    AlertUtils.showToast(this, "大鱼已收到您的反馈，谢谢您提出的宝贵意见！");
                } else {
                    AlertUtils.showToast(this, "提交失败");
                }
                break;
        }

    }

    @Override
    public void onHttpFailedUI(int tag, int errorCode) {
        // Network-level failures are left to the base activity.
        super.onHttpFailedUI(tag, errorCode);
    }

    @Override
    public String getPageName() {
        return "反馈页面";
    }
}
