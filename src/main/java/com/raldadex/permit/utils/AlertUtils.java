/*
 * Static helpers that show toasts and dialogs. Standard AlertDialogs are built from string or
 * resource titles, messages and buttons. Custom Dialogs are inflated from the tips layouts in the
 * tips_dialog style and sized to 11/13 of the screen width. The tips dialogs report clicks through
 * OnClickListenerDialog, passing the dialog and the inflated view so the caller decides when to
 * dismiss. showSwitchDialog instead dismisses itself and reports 0 or 1 through
 * OnClickItemListener, and each method sets its own cancelability.
 */
package com.raldadex.permit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldadex.permit.R;
import com.raldadex.permit.view.ScreenUtils;

public class AlertUtils {

    /**
     * One Toast shared by the two-argument showToast, so repeated calls set new text on the same
     * object instead of creating a Toast each time.
     */
    private static Toast mToast = null;

    /**
     * 在UI线程中显示Toast
     */
    public static void showToastUI(final Activity context, final String msg){
        // Lets a caller on any thread show a toast by running showToast on the activity's UI
        // thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(context, msg);
            }
        });
    }

    /**
     * Reuses the shared Toast; the context's application is only used the first time it is created.
     */
    public static void showToast(Context contenxt, String msg) {
        if (mToast == null) {
            // The application context is used instead of the caller's, so the cached Toast keeps
            // no reference to an Activity.
            mToast = Toast.makeText(contenxt.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * Uses the caller's context as given, so the gravity set here never reaches the shared mToast.
     */
    public static void showToast(Context contenxt, String msg, int gravity, int xOffset, int yOffset) {
        //每次新建Toast，不复用上面的mToast
        Toast toast = Toast.makeText(contenxt, msg, Toast.LENGTH_SHORT);
        // A negative gravity keeps the default position; zero or more is passed to setGravity with
        // both offsets.
        if (gravity >= 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }

    //==============================Dialog===============================
    public static boolean showDialog(Context ctx, int title, String[] items,
                                     DialogInterface.OnClickListener doSomething) {
        // title is a string resource id. With no setCancelable call the builder's default applies,
        // so back press can close it, unlike the String-title list below.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title);
        builder.setItems(items, doSomething);
        builder.show();
        // Always returns true; the picked item's index reaches doSomething, not the caller.
        return true;
    }

    /**
     * String-title list that cannot be cancelled, so the user must pick an item.
     */
    public static boolean showDialog(Context ctx, String title, String[] items,
                                     DialogInterface.OnClickListener doSomething) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title);
        builder.setItems(items, doSomething);
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    public static boolean showDialog(Context ctx, int title, int text,
                                     int leftbtnshow, int rightbtonshow, DialogInterface.OnClickListener doOk,
                                     DialogInterface.OnClickListener doNo) {
        // title and text are string resource ids and leftbtnshow labels the positive button. The
        // negative button appears only when doNo is non-null, so passing null gives a
        // single-button dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(text).setCancelable(false)
                .setPositiveButton(leftbtnshow, doOk);
        if (doNo != null) {
            builder.setNegativeButton(rightbtonshow, doNo);
        }
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    public static boolean showDialog(Context ctx, String title, String text,
                                     int leftbtnshow, int rightbtonshow, DialogInterface.OnClickListener doOk,
                                     DialogInterface.OnClickListener doNo) {
        // Same as above with literal title and text; the buttons still take resource ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(text)
                .setPositiveButton(leftbtnshow, doOk);
        if (doNo != null) {
            builder.setNegativeButton(rightbtonshow, doNo);
        }
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    public static boolean showDialog(Context ctx, int title, int text,
                                     String leftbtnshow, String rightbtonshow,
                                     DialogInterface.OnClickListener doOk,
                                     DialogInterface.OnClickListener doNo) {
        // Resource title and text with literal button labels; a null doNo again leaves only the
        // positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(text)
                .setPositiveButton(leftbtnshow, doOk);
        if (doNo != null) {
            builder.setNegativeButton(rightbtonshow, doNo);
        }
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    public static boolean showDialog(Context ctx, String title, String text,
                                     String leftbtnshow, String rightbtonshow,
                                     DialogInterface.OnClickListener doOk,
                                     DialogInterface.OnClickListener doNo) {
        // All-literal version; rightbtonshow is ignored when doNo is null.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(text)
                .setPositiveButton(leftbtnshow, doOk);
        if (doNo != null) {
            builder.setNegativeButton(rightbtonshow, doNo);
        }
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    public static boolean showDialog(Context ctx, String title, String text,
                                     String leftbtnshow, String middlebtonshow, String rightbtonshow,
                                     DialogInterface.OnClickListener doLeft,
                                     DialogInterface.OnClickListener doMiddle,
                                     DialogInterface.OnClickListener doRight) {
        // Left, middle and right map to the positive, neutral and negative buttons. All three are
        // always added, and this one can be cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(text)
                .setPositiveButton(leftbtnshow, doLeft);
        builder.setNeutralButton(middlebtonshow, doMiddle);
        builder.setNegativeButton(rightbtonshow, doRight);
        builder.setCancelable(true);
        builder.show();
        return true;
    }

    /**
     * When customTitle is true the title is drawn as a centered white 22sp sans-serif TextView
     * with 15px padding; otherwise the standard title is used.
     */
    public static final void showDialog(Context context, String title,
                                        String text, String down, DialogInterface.OnClickListener listener,
                                        boolean customTitle, boolean cancle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (customTitle) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(22);
            textView.setPadding(15, 15, 15, 15);
            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setText(title);
            builder.setCustomTitle(textView);
        } else {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        builder.setPositiveButton(down, listener);
        // cancle decides whether back press closes the dialog.
        builder.setCancelable(cancle);
        builder.show();

    }

    /**
     * data must hold at least 8 ints: gravity, text color, background color, text size, then left,
     * top, right and bottom padding. With null, fewer entries or customTitle false, the plain
     * title is used, and the dialog cannot be cancelled.
     */
    public static final void showDialog(Context context, String title,
                                        String text, String down, DialogInterface.OnClickListener listener,
                                        int data[], Typeface typeFace, boolean customTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (customTitle && data != null && data.length >= 8) {
            TextView textView = new TextView(context);
            textView.setGravity(data[0]);
            textView.setTextColor(data[1]);
            textView.setBackgroundColor(data[2]);
            textView.setTextSize(data[3]);
            textView.setPadding(data[4], data[5], data[6], data[7]);
            textView.setTypeface(typeFace);
            textView.setText(title);
            builder.setCustomTitle(textView);
        } else {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        builder.setPositiveButton(down, listener);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Two-button dialog that cannot be cancelled; customTitle picks the custom title as above.
     */
    public static final void showDialog(Context context, String title,
                                        String text, String left, String right,
                                        DialogInterface.OnClickListener listenerLeft, DialogInterface.OnClickListener listenerRight,
                                        boolean customTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (customTitle) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(22);
            textView.setPadding(15, 15, 15, 15);
            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setText(title);
            builder.setCustomTitle(textView);
        } else {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        // left is the positive button and right the negative one.
        builder.setPositiveButton(left, listenerLeft);
        builder.setNegativeButton(right, listenerRight);
        builder.setCancelable(false);
        builder.show();
    }

    //带图片的提示Dialog
    public static final void showDialog(Context context, final int id,
                                        String message, String sure, final OnClickListenerDialog on) {
        // Single-button tips dialog. The button does not dismiss it, so the OnClickListenerDialog
        // must call dismiss on the dialog it receives; the text it gets is always empty.
        final Dialog dialog = new Dialog(context, R.style.tips_dialog);
        View view = View.inflate(context, R.layout.tips, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.bind_iv_tips);
        TextView textViewTips = (TextView) view.findViewById(R.id.bind_tv_tips);
        TextView textViewSure = (TextView) view.findViewById(R.id.bind_tv_sure);
        textViewSure.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (on != null) {
                    on.onClick(dialog, view, "");
                }
            }
        });
        // An id of 0 or less hides the image, giving a text-only tip.
        if (id <= 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(id);
        }
        textViewTips.setText(message);
        textViewSure.setText(sure);
        // Width is 11/13 of the screen after integer division, e.g. 1080 px gives 1080*11/13 = 913
        // px; height wraps the content.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() * 11 / 13, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, lp);
        // Back press can close this one, and then on is not called.
        dialog.setCancelable(true);
        dialog.show();
    }

    //带图片的提示Dialog，不可取消
    public static final Dialog showDialogNo(Context context, final int id,
                                        String message, String sure, final OnClickListenerDialog on) {
        // Same layout and callback as the tips dialog, but not cancelable and returned. Neither
        // back press nor the button closes it, so the caller keeps the handle to dismiss it.
        final Dialog dialog = new Dialog(context, R.style.tips_dialog);
        View view = View.inflate(context, R.layout.tips, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.bind_iv_tips);
        TextView textViewTips = (TextView) view.findViewById(R.id.bind_tv_tips);
        TextView textViewSure = (TextView) view.findViewById(R.id.bind_tv_sure);
        textViewSure.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (on != null) {
                    on.onClick(dialog, view, "");
                }
            }
        });
        if (id <= 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(id);
        }
        textViewTips.setText(message);
        textViewSure.setText(sure);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() * 11 / 13, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, lp);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Two-button dialog on public_tips_double that cannot be cancelled, and neither button
     * dismisses it. isEdit shows the text field; the sure callback gets its text, while cancel
     * gets an empty string.
     */
    public static final void showDialog(Context context, final int id, String message, String cancle, String sure, final OnClickListenerDialog no, final OnClickListenerDialog on, boolean isEdit) {
        final Dialog dialog = new Dialog(context, R.style.tips_dialog);
        View view = View.inflate(context, R.layout.public_tips_double, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.bind_iv_tips);
        TextView textViewTips = (TextView) view.findViewById(R.id.bind_tv_tips);
        TextView textViewSure = (TextView) view.findViewById(R.id.bind_tv_sure);
        TextView textViewCancle = (TextView) view.findViewById(R.id.bind_tv_cancle);
        final EditText editText = (EditText) view.findViewById(R.id.edt_tips_info);
        if (isEdit) {
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
        }
        textViewSure.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (on != null) {
                    // The field is read even when hidden, so with isEdit false the sure callback
                    // still gets the field's current text.
                    on.onClick(dialog, view, editText.getText().toString());
                }
            }
        });
        textViewCancle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (no != null) {
                    no.onClick(dialog, view, "");
                }
            }
        });
        // id also controls the title view: 0 or less hides both the title and the image.
        if (id <= 0) {
            view.findViewById(R.id.tv_tips_title).setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tv_tips_title).setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(id);
        }
        textViewTips.setText(message);
        textViewSure.setText(sure);
        textViewCancle.setText(cancle);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() * 11 / 13, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, lp);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Two-entry chooser. listener.initView gets the title, photo and camera TextViews in that
     * order, so the caller can set their texts.
     */
    public static final Dialog showSwitchDialog(Context activity, final OnClickItemListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.tips_dialog);
        View view = View.inflate(activity, R.layout.tips_which, null);
        TextView textViewTitle = (TextView) view.findViewById(R.id.tv_tips_title);
        TextView textViewPhoto = (TextView) view.findViewById(R.id.tv_tips_photo);
        TextView textViewCamera = (TextView) view.findViewById(R.id.tv_tips_camera);
        if (listener != null) {
            listener.initView(textViewTitle, textViewPhoto, textViewCamera);
        }
        textViewPhoto.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting; the photo entry reports 0 and the camera entry
                // reports 1.
                dialog.dismiss();
                if (listener != null) {
                    listener.choiceItem(0);
                }
            }
        });
        textViewCamera.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.choiceItem(1);
                }
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() * 11 / 13, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, lp);
        // Touching outside or pressing back closes it without calling choiceItem.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * 点击事件回调
     */
    public static interface OnClickListenerDialog {
        /**
         * text is the edit field's content for the sure button of the edit dialog and an empty
         * string in every other call.
         */
        public void onClick(Dialog dialog, View view, String text);
    }

    public static interface OnClickItemListener {
        /**
         * Called before any click listener is set, with the title, photo and camera views in that
         * order.
         */
        void initView(TextView... view);

        void choiceItem(int which);
    }
}
