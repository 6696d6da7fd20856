/*
 * Runs the settings screen. onCreate reads four boolean preferences into fields, draws them with
 * initSelectState, and routes every clickable view to onClick. Each toggle flips its field, swaps
 * its yes/no icon and saves it back through SharedPreferencesUtils. The WiFi upload toggle also
 * starts or stops the upload service through ProcessUtils, and the push toggle opens or stops push
 * through Utils. Photo source is a two-way choice handled by selectCamera. The logout row asks for
 * confirmation, then clears the customer, opens login and broadcasts a root update.
 */
package com.raldadex.permit.activity.menu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.push.Utils;
import com.raldadex.permit.utils.AlertUtils;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.LogUtils;

/**
 * @describe: 设置页面
 */
public class SelectActivity extends FishBaseActivity {
    /**
     * These defaults are overwritten from preferences in onCreate before anything reads them.
     */
    private boolean isFromCamera = true;
    private boolean isWifiAuto = true;
    private boolean isReadPhoto = true;
    private boolean isPushMessage = true;


    /********************************* sub-element ***************************************/
    @FindViewById(id = R.id.lly_quit)
    private LinearLayout llyQuit;
    @FindViewById(id = R.id.iv_select_cam)
    private ImageView imageViewCamera;
    @FindViewById(id = R.id.iv_select_photo)
    private ImageView imageViewPhoto;
    @FindViewById(id = R.id.iv_select_wifi)
    private ImageView imageViewWifi;
    @FindViewById(id = R.id.iv_select_ifcamero)
    private ImageView imageViewIfCamera;
    @FindViewById(id = R.id.lly_select_cinema)
    private LinearLayout llyCamera;
    @FindViewById(id = R.id.lly_select_photo)
    private LinearLayout llyPhoto;
    @FindViewById(id = R.id.iv_select_ifpush)
    private ImageView imageViewIfPush;
    @FindViewById(id = R.id.tv_select_email)
    private TextView textViewEmail;
    @FindViewById(id = R.id.tv_select_date)
    private TextView textViewDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopLeftView(R.drawable.btn_back);
        setTitleString(R.string.title_select);
        setTitleBarColor(R.color.fish_title_bar);
        addCenterView(R.layout.select, SelectActivity.class);

        //获取设置状态
        isFromCamera = SharedPreferencesUtils.isPhotoFromCamera();
        isWifiAuto = SharedPreferencesUtils.isWifiAutoUpload();
        isReadPhoto = SharedPreferencesUtils.isCanReadPhoto();
        isPushMessage = SharedPreferencesUtils.isCanPushMessage();
        // This must run after the fields are loaded and after addCenterView, because it reads
        // both.
        initSelectState();

        topLeftView.setOnClickListener(this);
        llyCamera.setOnClickListener(this);
        llyPhoto.setOnClickListener(this);
        imageViewWifi.setOnClickListener(this);
        imageViewIfCamera.setOnClickListener(this);
        imageViewIfPush.setOnClickListener(this);
        llyQuit.setOnClickListener(this);

        // Shows the email address of the customer currently held by GlobalData.
        textViewEmail.setText(GlobalData.getCustomer().getEmailAddress());
    }

    /**
     * 初始化设置状态
     */
    private void initSelectState() {
        // The camera and photo check marks are exclusive: exactly one of the two is visible.
        imageViewCamera.setVisibility(isFromCamera ? View.VISIBLE : View.GONE);
        imageViewPhoto.setVisibility(!isFromCamera ? View.VISIBLE : View.GONE);
        imageViewWifi.setImageResource(isWifiAuto ? R.drawable.icon_yes : R.drawable.icon_no);
        imageViewIfCamera.setImageResource(isReadPhoto ? R.drawable.icon_yes : R.drawable.icon_no);
        imageViewIfPush.setImageResource(isPushMessage ? R.drawable.icon_yes : R.drawable.icon_no);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.lly_select_cinema:
                selectCamera(true);
                break;
            case R.id.lly_select_photo:
                selectCamera(false);
                break;
            case R.id.iv_select_wifi:
                // The field is flipped first, then the icon, the service and the saved preference
                // all follow the new value.
                isWifiAuto = !isWifiAuto;
                imageViewWifi.setImageResource(isWifiAuto ? R.drawable.icon_yes : R.drawable.icon_no);
                if (isWifiAuto) {
                    LogUtils.print("打开自动上传");
                    ProcessUtils.startUploadService();
                } else {
                    LogUtils.print("关闭自动上传");
                    ProcessUtils.stopUploadService();
                }
                // The new WiFi setting is saved only after the upload service has been started or
                // stopped.
                SharedPreferencesUtils.saveWifiAutoUpload(isWifiAuto);
                break;
            case R.id.iv_select_ifcamero:
                isReadPhoto = !isReadPhoto;
                imageViewIfCamera.setImageResource(isReadPhoto ? R.drawable.icon_yes : R.drawable.icon_no);
                // This setting is only stored; nothing is started or stopped here.
                SharedPreferencesUtils.saveCanReadPhoto(isReadPhoto);
                break;
            case R.id.iv_select_ifpush:
                isPushMessage = !isPushMessage;
                imageViewIfPush.setImageResource(isPushMessage ? R.drawable.icon_yes : R.drawable.icon_no);
                SharedPreferencesUtils.saveCanPushMessage(isPushMessage);
                // Push is opened or stopped only after the new setting has been saved.
                if(isPushMessage) {
                    Utils.openPush(this);
                } else {
                    Utils.stopPush(this);

                }

                break;
            case R.id.lly_quit:
                AlertUtils.showDialog(this, 0, "是否注销当前账户？",
                        "取消",
                        "退出",
                        new AlertUtils.OnClickListenerDialog() {
                            @Override
                            public void onClick(Dialog dialog, View v, String string) {
                                dialog.dismiss();
                            }
                        },
                        new AlertUtils.OnClickListenerDialog() {
                            @Override
                            public void onClick(Dialog dialog, View v, String string) {
                                dialog.dismiss();
                                // The customer is cleared before the login screen is opened, so
                                // the app no longer holds the logged-out account.
                                GlobalData.getInstance().setCustomerInfo(null);
                                Intent intent = new Intent(SelectActivity.this, LoginActivity.class);
                                intent.putExtra("is_task_top", true);
                                intent.putExtra("is_show_login", true);
                                // Login is opened with a result request under
                                // LoginActivity.LOGINACTIVITY, together with flags telling it to
                                // act as the top of the task and to show the login form.
                                startActivityForResult(intent, LoginActivity.LOGINACTIVITY);
                                // After login starts, a broadcast on ROOT_FILTER carries
                                // root_update set to ROOT_GO_TO_LOGIN.
                                Intent intent1 = new Intent(Constant.Activity.ROOT_FILTER);
                                intent1.putExtra("root_update", Constant.Activity.ROOT_GO_TO_LOGIN);
                                // Because ROOT_PERMISSION is passed as the receiver permission,
                                // only receivers holding that permission get this broadcast.
                                sendBroadcast(intent1, Constant.Activity.ROOT_PERMISSION);
                            }
                        }, false);

                break;
            default:
                // Ids not handled here fall through to the base activity.
                super.onClick(v);
                break;
        }
    }

    /**
     * 选择照片存储位置
     */
    private void selectCamera(boolean isCamera) {
        // The state, views and preference change only when the choice actually changes. Tapping
        // the camera row while isFromCamera is already true does nothing.
        if (isCamera) {
            if (!isFromCamera) {
                isFromCamera = true;
                imageViewCamera.setVisibility(View.VISIBLE);
                imageViewPhoto.setVisibility(View.GONE);
                SharedPreferencesUtils.savePhotoFromCamera(isFromCamera);
            }
        } else {
            if (isFromCamera) {
                isFromCamera = false;
                imageViewCamera.setVisibility(View.GONE);
                imageViewPhoto.setVisibility(View.VISIBLE);
                SharedPreferencesUtils.savePhotoFromCamera(isFromCamera);
            }
        }
    }

    @Override
    public String getPageName() {
        return "设置页面";
    }

}
