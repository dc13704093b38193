/*
 * Builds an AlertDialog with a title, an optional network image, text content and up to two
 * buttons, where the positive button can also start an EasyTypeAction jump. Setters write texts,
 * resource ids and jump data into a private Bundle and keep the button callbacks in fields. show
 * resolves the Id keys to strings, installs the Bundle as arguments and adds the fragment under a
 * new static TAG. onCreateDialog then builds everything from the arguments. A click runs the
 * caller's callback, then any jump, then dismisses.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

import java.util.HashSet;
import java.util.Set;

/**
     String title;//标题
     String content;//内容
     String positiveText;//确定按钮文字
     String type;//确定按钮跳转类型
     String action;//确定按钮跳转动作
     String args;//确定按钮跳转参数
     String negativeText;//取消按钮文字
     String img;//图片地址
 *
 * 有图片如何执行跳转等动作的dialog
 */

public class EasyTypeDialogFragment extends AppCompatDialogFragment {
    /**
     * Shared by all instances and replaced on every show, so dismissCurrent can reach only the
     * latest dialog.
     */
    public static String TAG = "EasyTypeDialogFragment";

    /**
     * Holds every setter value until show passes this object to setArguments; values set after
     * show are not read back.
     */
    private Bundle bundle = new Bundle();
    /**
     * The callbacks live only on this instance and not in the arguments, so an instance the system
     * recreates has them null. The click handlers check for that.
     */
    private OnClickListener positiveClickListener;
    private OnClickListener negativeClickListener;

    public static EasyTypeDialogFragment newInstance() {
        EasyTypeDialogFragment dialog = new EasyTypeDialogFragment();
        return dialog;
    }

    /**
     * 标题
     */
    public EasyTypeDialogFragment title(CharSequence text) {
        bundle.putCharSequence("title", text);
        return this;
    }

    /**
     * 标题
     */
    public EasyTypeDialogFragment title(@StringRes int id) {
        // Stored as titleId; show resolves it into a string under title, which replaces text from
        // the other overload whatever the call order.
        bundle.putInt("titleId", id);
        return this;
    }

    /**
     * 内容
     */
    public EasyTypeDialogFragment content(CharSequence text) {
        bundle.putCharSequence("content", text);
        return this;
    }

    /**
     * 内容
     */
    public EasyTypeDialogFragment content(@StringRes int id) {
        bundle.putInt("contentId", id);
        return this;
    }

    /**
     * 设置图片
     */
    public EasyTypeDialogFragment img(String img) {
        bundle.putString("img", img);
        return this;
    }

    /**
     * 设置类型
     */
    public EasyTypeDialogFragment type(String type) {
        bundle.putString("type", type);
        return this;
    }

    /**
     * 设置动作
     */
    public EasyTypeDialogFragment action(String action) {
        bundle.putString("action", action);
        return this;
    }

    /**
     * 设置参数
     */
    public EasyTypeDialogFragment args(String args) {
        bundle.putString("args", args);
        return this;
    }

    /**
     * 设置是否可取消
     */
    public EasyTypeDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * 设置确认文字
     */
    public EasyTypeDialogFragment positiveText(CharSequence text) {
        bundle.putCharSequence("positiveText", text);
        return this;
    }

    /**
     * 设置确认文字
     */
    public EasyTypeDialogFragment positiveText(@StringRes int id) {
        // show resolves positiveTextId into positiveText. For example, the 14-character key loses
        // its last two characters.
        bundle.putInt("positiveTextId", id);
        return this;
    }

    /**
     * 设置确认
     */
    public EasyTypeDialogFragment positiveButton(CharSequence text, OnClickListener onClickListener) {
        // Uses the same key as positiveText(CharSequence) and replaces any earlier positive
        // callback.
        bundle.putCharSequence("positiveText", text);
        this.positiveClickListener = onClickListener;
        return this;
    }

    /**
     * 设置确认
     */
    public EasyTypeDialogFragment positiveButton(@StringRes int id, OnClickListener onClickListener) {
        // The resolved resource string takes precedence over any CharSequence stored under
        // positiveText.
        bundle.putInt("positiveTextId", id);
        this.positiveClickListener = onClickListener;
        return this;
    }

    /**
     * 设置取消
     */
    public EasyTypeDialogFragment negativeButton(CharSequence text, OnClickListener onClickListener) {
        bundle.putCharSequence("negativeText", text);
        this.negativeClickListener = onClickListener;
        return this;
    }

    /**
     * 设置取消
     */
    public EasyTypeDialogFragment negativeButton(@StringRes int id, OnClickListener onClickListener) {
        bundle.putInt("negativeTextId", id);
        this.negativeClickListener = onClickListener;
        return this;
    }

    /**
     * 按钮点击回调
     */
    public interface OnClickListener {
        /**
         * which is the button constant that AlertDialog passes on, for example
         * DialogInterface.BUTTON_POSITIVE for the confirm button.
         */
        void onClick(EasyTypeDialogFragment dialogFragment, int which);
    }

    public void show(EasyActivity activity) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        // Each show gets its own millisecond tag; the previous tag is dropped without being
        // dismissed here.
        TAG = "" + System.currentTimeMillis();

        // The copy lets the loop add keys safely. sId keys become string arrays and other Id keys
        // become strings, each stored under the key minus its last two characters. For example,
        // contentId resolves to content and overwrites any text set for content.
        Set<String> keys = new HashSet<>(bundle.keySet());
        for (String key : keys) {
            if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                //字符串数组资源id
                String newKey = key.substring(0, key.length() - 2);
                bundle.putCharSequenceArray(newKey, activity.getResources().getStringArray(bundle.getInt(key, 0)));
            } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                //字符串资源id
                String newKey = key.substring(0, key.length() - 2);
                bundle.putCharSequence(newKey, activity.getString(bundle.getInt(key, 0)));
            }
        }

        // onCreateDialog reads only getArguments, so this must run before the fragment is added.
        setArguments(bundle);

        // Adds the fragment immediately, even after state is saved. Failures are logged and
        // otherwise ignored.
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, TAG);
            transaction.commitNowAllowingStateLoss();//使用这个
        } catch (Exception e) {
            LogUtils.e(e,e.getMessage());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view
            = LayoutInflater.from(getContext()).inflate(R.layout.easy_type_dialog_layout, null);

        ImageView image = ViewFindUtils.findView(view, R.id.easy_type_dialog_img);//图片
        TextView content = ViewFindUtils.findView(view, R.id.easy_type_dialog_content);//文字内容
        // Missing content shows as empty text rather than null.
        content.setText(getArguments().getCharSequence("content", ""));
        String img = getArguments().getString("img");
        // The image is shown only for a non-empty http or https URL. Null, empty or any other
        // string hides it with GONE, so it takes no space.
        if (!TextUtils.isEmpty(img) && URLUtil.isNetworkUrl(img)) {
            image.setVisibility(View.VISIBLE);
            GlideUtils.with(getContext())
                .load(img)
                .into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A missing title becomes an empty string.
        builder.setTitle(getArguments().getCharSequence("title", ""));//标题
        builder.setView(view);//内容

        CharSequence positiveText = getArguments().getCharSequence("positiveText", "");//确认文字
        // A button is added only when its text, after resource resolution, is non-empty.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The caller's callback runs first, then the jump if type and action are both
                    // non-empty, then the dialog closes. title is read with getString, so it is
                    // null when it was stored as a CharSequence that is not a String.
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(EasyTypeDialogFragment.this, which);
                    }

                    if(!TextUtils.isEmpty(getArguments().getString("type")) && !TextUtils.isEmpty(getArguments().getString("action"))) {
                        EasyTypeAction.startAction(getActivity(), getArguments().getString("title"), getArguments().getString("type"), getArguments().getString("action"), getArguments().getString("args"));
                    }

                    // Closes the dialog after the callback and jump in every case, whatever the
                    // callback did.
                    EasyTypeDialogFragment.this.dismiss();
                }
            });
        }

        CharSequence negativeText = getArguments().getCharSequence("negativeText", "");//取消文字
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button only runs its callback and closes the dialog; it never
                    // starts a jump.
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(EasyTypeDialogFragment.this, which);
                    }
                    EasyTypeDialogFragment.this.dismiss();
                }
            });
        }

        AlertDialog dialog = builder.create();
        // Cancelable by default, unlike the big-image dialog; one flag governs both back and taps
        // outside.
        setCancelable(getArguments().getBoolean("cancelable", true));
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancelable", true));

        return dialog;
    }

    /**
     * Dismisses the fragment registered under the current TAG, but only if its dialog exists and
     * is showing. A null activity or no match does nothing.
     */
    public static void dismissCurrent(EasyActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null && fragment instanceof EasyTypeDialogFragment) {
            EasyTypeDialogFragment dialogFragment = (EasyTypeDialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

}
