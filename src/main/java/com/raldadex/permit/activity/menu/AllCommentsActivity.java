/*
 * Lists user comments. onCreate first fills the list from comments cached by
 * SharedPreferencesUtils, so something shows before the network replies. It then requests a fresh
 * list from AgentClient under TAG_GET_COMMENTS. onHttpSuccessUI parses the reply into CommentBean.
 * Only a reply that parses and reports "success" replaces both the cache (with the raw response
 * string) and the list contents, after which the adapter is notified. The adapter and its binder
 * both read the same comments list by position, so that list is refilled in place and never
 * reassigned.
 */
package com.raldadex.permit.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.adapter.BaseSimpleGridAdapter;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.request.Comments;
import com.raldadex.permit.http.response.CommentBean;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;

import java.util.ArrayList;

import quabelia.architecture.annotation.FindViewById;

/**
 * @describe: 全部评论页面
 */
public class AllCommentsActivity extends FishBaseActivity {

    /**
     * Passed with the request and matched in onHttpSuccessUI to recognise the comments reply.
     */
    private static final int TAG_GET_COMMENTS = 1;

    /********************************* sub-element ***************************************/
    @FindViewById(id = R.id.lsv_comments)
    private ListView listView;
    private BaseSimpleGridAdapter<CommentBean.Comment> adapter;

    /**
     * The single list object given to the adapter. Contents are cleared and refilled so the
     * adapter keeps reading the same instance.
     */
    private ArrayList<CommentBean.Comment> comments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopLeftView(R.drawable.btn_back);
        setTitleString(R.string.title_all_comment);
        setTitleBarColor(R.color.fish_title_bar);
        addCenterView(R.layout.all_comments, AllCommentsActivity.class);

        topLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Cached comments are shown at once; the network reply may replace them later.
        comments.clear();
        comments.addAll(SharedPreferencesUtils.getCommentsList());
        listView.setDividerHeight(0);
        // The from-keys are empty strings because rows are filled by the DataBinderLocation below.
        // It indexes comments by row position and sets each of these four views directly.
        adapter = new BaseSimpleGridAdapter<CommentBean.Comment>(this,
                comments,
                R.layout.all_comments_item,
                new String[]{"", "", "", ""},
                new int[]{
                        R.id.rb_comments_score,
                        R.id.tv_comments_name,
                        R.id.tv_comments_date,
                        R.id.tv_comments});
        adapter.setDataBinderLocation(new BaseSimpleGridAdapter.DataBinderLocation() {
            @Override
            public Object getDataValue(View view, Object data, int opition) {
                switch (view.getId()) {
                    case R.id.rb_comments_score:
                        ((RatingBar) view).setRating(StringUtils.getFloat(comments.get(opition).score, 5));
                        break;
                    case R.id.tv_comments_name:
                        ((TextView) view).setText(comments.get(opition).nickname);
                        break;
                    case R.id.tv_comments_date:
                        ((TextView) view).setText(comments.get(opition).date);
                        break;
                    case R.id.tv_comments:
                        ((TextView) view).setText(comments.get(opition).content);
                        break;
                }
                // Each view has already been set inside the switch; the empty string returned
                // carries no data.
                return "";
            }
        });
        // Under SimpleAdapter's ViewBinder contract, returning true means the view is already
        // bound. SimpleAdapter therefore applies no default binding over the values set above.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object o, String s) {
                return true;
            }
        });
        listView.setAdapter(adapter);
        // The request is sent after the adapter is attached, so a successful reply refreshes a
        // live list.
        getComments();
    }

    /**
     * 得到评论信息
     */
    private void getComments() {
        // The progress indicator is hidden in the success branch of onHttpSuccessUI.
        showProgress();
        Comments request = new Comments();
        AgentClient.getCommentsList(this, TAG_GET_COMMENTS, request);
    }

    @Override
    public void onHttpSuccessUI(int tag, String string) {
        switch (tag) {
            case TAG_GET_COMMENTS:
                // The indicator is hidden before parsing, so it goes away even when the reply is
                // rejected.
                hideProgress();
                CommentBean bean = SerializeUtils.fromJson(string, CommentBean.class);

                // A null bean (unparseable reply) or any status other than "success" leaves the
                // previous cache and list untouched.
                if (bean != null && "success".equals(bean.status)) {
                    SharedPreferencesUtils.saveComments(string);
                    comments.clear();
                    comments.addAll(bean.rates);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onHttpFailedUI(int tag, int errorCode) {
        // Transport failures are handled only by the base activity.
        super.onHttpFailedUI(tag, errorCode);
    }

    @Override
    public String getPageName() {
        return "评论列表";
    }
}
