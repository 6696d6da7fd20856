/*
 * Opens the system chooser to share a message, either as text alone or as text with an image
 * attachment. Both methods put the app name in the subject and the chooser title. If the chooser
 * cannot be started, they show a toast and log the error.
 */
package com.raldadex.permit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * @描述：分享工具类
 * @ClassName ShareUtils
 */
public class ShareUtils {

    /**
     * Read once when the class is first loaded and reused by every share call.
     */
    private static final String title = UnifiedFileUtils.getAppName();

    /**
     * 图片，文本分享
     */
    public static final void shareImageAndText(Context context, String message) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Announces both image and text types in one string so that targets for either kind
            // can appear in the chooser.
            intent.setType("image/*;text/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(UnifiedFileUtils.getImagePath()
                    + "/ic_launcher.jpg")));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // Copies the message under two extra keys as well as EXTRA_TEXT, for receivers that
            // read those keys instead.
            intent.putExtra("Kdescription", message);
            intent.putExtra("sms_body", message);
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            // Reached when starting the chooser throws; the user sees a toast instead of a crash.
            AlertUtils.showToast(context,"没有更多分享方式");
            LogUtils.defaultLog(e);
        }
    }

    /**
     * 文本分享
     */
    public static final void shareText(Context context, String message) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            AlertUtils.showToast(context,"没有更多分享方式");
            LogUtils.defaultLog(e);
        }
    }

}
