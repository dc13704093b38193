/*
 * Shows a translucent loading dialog with one line of text. Setters fill a private Bundle. show
 * dismisses the loader registered under the static TAG, assigns a new tag, resolves textId into
 * text, sets the Bundle as arguments and adds the fragment at once, so only the latest loader is
 * tracked for dismissCurrent.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * 常用的加载框
 */

public class LoadingDialogFragment extends AppCompatDialogFragment {
    /**
     * Replaced on each show, so it always names the newest loader.
     */
    public static String TAG = "LoadingDialogFragment";

    private Bundle bundle = new Bundle();

    public static LoadingDialogFragment newInstance() {
        LoadingDialogFragment dialog = new LoadingDialogFragment();
        return dialog;
    }

    /**
     * 加载文字
     */
    public LoadingDialogFragment text(CharSequence text) {
        bundle.putCharSequence("text", text);
        return this;
    }

    /**
     * 加载文字
     */
    public LoadingDialogFragment text(@StringRes int id) {
        // show turns textId into text, which overrides any CharSequence set with the other
        // overload.
        bundle.putInt("textId", id);
        return this;
    }

    /**
     * 设置是否可取消
     */
    public LoadingDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    public void show(EasyActivity activity) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        // Must run before TAG changes, so that the loader shown last is the one found and closed.
        dismissCurrent(activity);
        TAG = "" + System.currentTimeMillis();

        // The keys are copied because the Bundle gains entries inside the loop. sId is tested
        // before Id because it is the longer suffix.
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

        setArguments(bundle);

        // Synchronous commit that tolerates saved state; errors are only logged.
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
        AppCompatDialog dialog = new AppCompatDialog(getContext(),R.style.EasyAndroid_Dialog_Translucent);
        // Cancelable by default, by back key and by touching outside.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancelable", true));
        setCancelable(getArguments().getBoolean("cancelable", true));

        View view
            = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog_layout, null);

        TextView text = ViewFindUtils.findView(view, R.id.loading_dialog_text);//文字
        // Falls back to the library's loading string when no text was set, and passes the text
        // through HanziFantiUtils.setTextFt before display.
        HanziFantiUtils.setTextFt(text,getArguments().getCharSequence("text", getString(R.string.loading)));

        dialog.setContentView(view);

        return dialog;
    }

    /**
     * Closes only a showing loader found under the current TAG; a null activity or no match is
     * ignored.
     */
    public static void dismissCurrent(EasyActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null && fragment instanceof LoadingDialogFragment) {
            LoadingDialogFragment dialogFragment = (LoadingDialogFragment) fragment;
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

}
