/*
 * Shows a dialog with one large image that starts an EasyTypeAction jump, described by type,
 * action and args, when the image is tapped. Callers chain the setters, which only write into a
 * private Bundle, and then call show. show dismisses the instance registered under the static TAG,
 * gives the new one a fresh TAG, turns resource-id keys into strings, installs the Bundle as
 * arguments and adds the fragment synchronously. onCreateDialog later builds the view from those
 * arguments alone, so every setter must run before show.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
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
import com.dalviria.easyandroid.view.squareview.SquareImageView;

import java.util.HashSet;
import java.util.Set;

/**
     String title;//标题
     String type;//跳转类型
     String action;//跳转动作
     String args;//跳转参数
     String img;//图片地址
 *
 * 有图片如何执行跳转等动作的dialog
 */

public class EasyTypeBigImageDialogFragment extends AppCompatDialogFragment {
    /**
     * Shared by all instances and overwritten on each show, so it names only the most recently
     * shown dialog, which is the one dismissCurrent can find.
     */
    public static String TAG = "EasyTypeBigImageDialogFragment";

    /**
     * Collects setter values until show hands this same object to setArguments.
     */
    private Bundle bundle = new Bundle();

    public static EasyTypeBigImageDialogFragment newInstance() {
        EasyTypeBigImageDialogFragment dialog = new EasyTypeBigImageDialogFragment();
        return dialog;
    }

    /**
     * 设置图片
     */
    public EasyTypeBigImageDialogFragment img(String img) {
        bundle.putString("img", img);
        return this;
    }

    /**
     * 设置类型
     */
    public EasyTypeBigImageDialogFragment type(String type) {
        bundle.putString("type", type);
        return this;
    }

    /**
     * 设置动作
     */
    public EasyTypeBigImageDialogFragment action(String action) {
        bundle.putString("action", action);
        return this;
    }

    /**
     * 设置参数
     */
    public EasyTypeBigImageDialogFragment args(String args) {
        bundle.putString("args", args);
        return this;
    }

    /**
     * 设置是否可取消
     */
    public EasyTypeBigImageDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    public void show(EasyActivity activity) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        // Runs while TAG still holds the previous dialog's tag, so the older dialog is found and
        // closed before TAG is replaced.
        dismissCurrent(activity);
        // The current time in milliseconds, as text, gives each shown dialog its own tag.
        TAG = "" + System.currentTimeMillis();

        // Keys are copied because the loop adds entries to the Bundle it walks. The sId test must
        // come first, since any key ending in sId also ends in Id. Dropping the last two
        // characters maps, for example, titleId to title, so a resolved resource string replaces
        // any text stored under that name.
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

        // Must come before the transaction, because onCreateDialog reads every value through
        // getArguments.
        setArguments(bundle);

        // commitNowAllowingStateLoss adds the fragment at once, even after the activity has saved
        // its state. Any exception is only logged, so a failed show returns normally and nothing
        // appears.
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
        // Not cancelable unless cancelable(true) was set; the same flag covers the back key and
        // taps outside.
        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent_BackgroundDimEnabled);
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancelable", false));
        setCancelable(getArguments().getBoolean("cancelable", false));

        View view
            = LayoutInflater.from(getContext()).inflate(R.layout.easy_type_big_image_dialog_layout, null);

        SquareImageView logo = ViewFindUtils.findView(view, R.id.easy_type_big_image_dialog_image);//图片

        // The img argument goes to the loader as is, without the network-URL test used in
        // EasyTypeDialogFragment.
        GlideUtils.with(getContext())
            .load(getArguments().getString("img"))
            .into(logo);

        ViewFindUtils.setOnClickListener(view, R.id.easy_type_big_image_dialog_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyTypeBigImageDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        // The jump starts only when type and action are both non-empty, and the dialog stays open
        // afterwards. No setter of this class stores title, so it is read as null here.
        ViewFindUtils.setOnClickListener(view, R.id.easy_type_big_image_dialog_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(getArguments().getString("type")) && !TextUtils.isEmpty(getArguments().getString("action"))) {
                    EasyTypeAction.startAction(getActivity(), getArguments().getString("title"), getArguments().getString("type"), getArguments().getString("action"), getArguments().getString("args"));
                }
            }
        });

        dialog.setContentView(view);

        return dialog;
    }

    /**
     * Looks up the fragment under the current TAG and dismisses it only if its dialog exists and
     * is showing. A null activity, or no matching fragment, does nothing.
     */
    public static void dismissCurrent(EasyActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null && fragment instanceof EasyTypeBigImageDialogFragment) {
            EasyTypeBigImageDialogFragment dialogFragment = (EasyTypeBigImageDialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

}
