/*
 * Shows an AppCompat dialog holding one EditText, driven by a chained builder. Setters put texts,
 * resource ids and the cancel flag in a Bundle and keep the two button listeners in fields. show()
 * resolves the ids to strings and adds the fragment under a fresh tag, and onCreateDialog()
 * inflates the input layout from the arguments. Buttons hand the EditText to their listener so the
 * caller reads the typed text itself, and the keyboard is raised once the dialog is on screen.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

import java.util.HashSet;
import java.util.Set;

public class EasyInputDialogFragment extends AppCompatDialogFragment {
    /**
     * Static and rewritten by each show(), so dismissCurrent() reaches only the latest shown input
     * dialog; it is separate from the alert dialog's tag.
     */
    public static String TAG = "EasyInputDialogFragment";

    /**
     * Kept in fields rather than the arguments, so they are null in a fragment recreated from
     * saved state.
     */
    private OnClickListener positiveClickListener;
    private OnClickListener negativeClickListener;
    private Bundle bundle=new Bundle();

    public static EasyInputDialogFragment newInstance() {
        return new EasyInputDialogFragment();
    }

    public EasyInputDialogFragment title(CharSequence title){
        bundle.putCharSequence("title",title);
        return this;
    }
    public EasyInputDialogFragment title(@StringRes int titleId){
        bundle.putInt("titleId",titleId);
        return this;
    }
    /**
     * The content text becomes the EditText's initial value, not a message line.
     */
    public EasyInputDialogFragment content(CharSequence content){
        bundle.putCharSequence("content",content);
        return this;
    }
    public EasyInputDialogFragment content(@StringRes int contentId){
        bundle.putInt("contentId",contentId);
        return this;
    }
    public EasyInputDialogFragment hint(String hint){
        bundle.putCharSequence("hint",hint);
        return this;
    }
    public EasyInputDialogFragment hint(@StringRes int hintId){
        bundle.putInt("hintId",hintId);
        return this;
    }
    public EasyInputDialogFragment cancelable(boolean cancelable){
        bundle.putBoolean("cancelable",cancelable);
        return this;
    }
    public EasyInputDialogFragment positiveButton(CharSequence positiveText,OnClickListener clickListener){
        bundle.putCharSequence("positiveText",positiveText);
        this.positiveClickListener=clickListener;
        return this;
    }
    public EasyInputDialogFragment positiveButton(@StringRes int positiveId,OnClickListener clickListener){
        bundle.putInt("positiveTextId",positiveId);
        this.positiveClickListener=clickListener;
        return this;
    }
    public EasyInputDialogFragment negativeButton(CharSequence negativeText,OnClickListener clickListener){
        bundle.putCharSequence("negativeText",negativeText);
        this.negativeClickListener=clickListener;
        return this;
    }
    public EasyInputDialogFragment negativeButton(@StringRes int negativeId,OnClickListener clickListener){
        bundle.putInt("negativeTextId",negativeId);
        this.negativeClickListener=clickListener;
        return this;
    }
    public void show(EasyActivity easyActivity){
        if(!ActivityUtils.isDestroyed(easyActivity)){
            TAG=""+System.currentTimeMillis();
            Set<String> tempKeys=new HashSet<>(bundle.keySet());
            for(String key:tempKeys){
                // None of the keys these setters write end in "sId", so only the second branch
                // runs here. "hintId" becomes "hint" and "positiveTextId" becomes "positiveText",
                // each loaded as a string that overwrites any text set directly.
                if(!TextUtils.isEmpty(key) && key.endsWith("sId")){
                    String realKey=key.substring(0,key.length()-2);
                    bundle.putCharSequenceArray(realKey,easyActivity.getResources().getStringArray(bundle.getInt(key,0)));
                }else if(!TextUtils.isEmpty(key) && key.endsWith("Id")){
                    String realKey=key.substring(0,key.length()-2);
                    bundle.putCharSequence(realKey,easyActivity.getString(bundle.getInt(key,0)));
                }
            }
            this.setArguments(bundle);
            //使用commitNowAllowingStateLoss防止状态保存后提交导致崩溃
            try{
                FragmentTransaction transaction = easyActivity.getSupportFragmentManager().beginTransaction();
                transaction.add(this, TAG);
                // Any failure during the immediate commit is only logged, leaving the dialog
                // unshown.
                transaction.commitNowAllowingStateLoss();
            }catch(Exception e){
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView=LayoutInflater.from(getContext()).inflate(R.layout.easy_input_dialog_layout,null);
        EditText editText=(EditText) ViewFindUtils.findView(dialogView,R.id.easy_input_dialog_edit);
        // Prefilled content and hint default to empty when not set.
        editText.setText(getArguments().getCharSequence("content",""));
        editText.setHint(getArguments().getCharSequence("hint",""));
        // Focusable in touch mode so requestFocus() in showKeyboard() can take effect.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(getContext());
        // The title is set even when empty, unlike the buttons, which are left out when their text
        // is missing or empty.
        dialogBuilder.setTitle(getArguments().getCharSequence("title",""));
        dialogBuilder.setView(dialogView);
        CharSequence positiveText=getArguments().getCharSequence("positiveText","");
        if(!TextUtils.isEmpty(positiveText)){
            dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(positiveClickListener!=null){
                        // Receives the EditText itself, not its text, so the listener reads the
                        // current input with getText() before dismiss() runs.
                        positiveClickListener.onClick(EasyInputDialogFragment.this,editText);
                    }
                    dismiss();
                }
            });
        }
        CharSequence negativeText=getArguments().getCharSequence("negativeText","");
        if(!TextUtils.isEmpty(negativeText)){
            dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(negativeClickListener!=null){
                        negativeClickListener.onClick(EasyInputDialogFragment.this,editText);
                    }
                    dismiss();
                }
            });
        }

        AlertDialog alertDialog=dialogBuilder.create();
        // Cancelable defaults to true; with no cancel listener here, a cancel just closes the
        // dialog.
        setCancelable(getArguments().getBoolean("cancelable",true));
        alertDialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancelable",true));

        // Waits for the dialog to be shown so the EditText is in a visible window when focus and
        // the keyboard are requested.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showKeyboard(editText);
            }
        });
        return alertDialog;
    }

    /**
     * SHOW_IMPLICIT is a request the input method may decline; a null EditText does nothing.
     */
    public void showKeyboard(EditText editText) {
        if(editText != null) {
            //请求焦点
            editText.requestFocus();
            //获取焦点后弹出
            InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Dismisses the fragment under the current TAG only while its dialog is showing, allowing
     * state loss; a null activity or no match does nothing.
     */
    public static void dismissCurrent(EasyActivity easyActivity){
        if(easyActivity!=null) {
            Fragment fragment = easyActivity.getSupportFragmentManager().findFragmentByTag(TAG);
            if(fragment!=null && fragment instanceof EasyInputDialogFragment){
                EasyInputDialogFragment current= (EasyInputDialogFragment) fragment;
                if(current.getDialog()!=null && current.getDialog().isShowing()){
                    current.dismissAllowingStateLoss();
                }
            }
        }
    }

    public interface OnClickListener {
        /**
         * The same EditText is passed for both buttons, so either listener can read or clear the
         * input.
         */
        void onClick(EasyInputDialogFragment dialog, EditText editText);
    }
}
