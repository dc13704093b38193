/*
 * Builds and shows an AppCompat alert dialog from a chained builder. Setter calls record text,
 * resource ids, choice lists and flags in a Bundle and keep listeners in fields. show() turns
 * every resource-id entry into its text, hands the Bundle over as the fragment's arguments and
 * adds the fragment under a fresh tag. onCreateDialog() then reads only the arguments to assemble
 * the AlertDialog and routes each click to the stored listener. Setters must therefore run before
 * show(), and the static dismissCurrent() finds the dialog through the tag show() last wrote.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;

import java.util.HashSet;
import java.util.Set;

public class EasyAlertDialogFragment extends AppCompatDialogFragment {
    /**
     * Static and shared by every instance of this class: each show() overwrites it with the
     * current time in milliseconds, so dismissCurrent() can only reach the most recently shown
     * dialog.
     */
    public static String TAG = "EasyAlertDialogFragment";
    /**
     * Listeners live only in fields, never in the arguments, so a fragment recreated from saved
     * state has them all null and its buttons then just dismiss.
     */
    private OnClickListener cancelListener;
    private OnClickListener positiveClickListener;
    private OnClickListener negativeClickListener;
    private OnClickListener neutralClickListener;
    private OnMultiChoiceClickListener multiChoiceClickListener;
    private OnClickListener itemClickListener;

    /**
     * Collects the settings until show() makes it the arguments. Resource ids are stored under the
     * text key plus "Id" (for example "titleId" for "title"), which is the convention show()
     * relies on to resolve them.
     */
    private Bundle bundle=new Bundle();

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    public EasyAlertDialogFragment title(CharSequence title){
        bundle.putCharSequence("title",title);
        return this;
    }
    public EasyAlertDialogFragment title(@StringRes int titleId){
        bundle.putInt("titleId",titleId);
        return this;
    }
    public EasyAlertDialogFragment content(CharSequence content){
        bundle.putCharSequence("content",content);
        return this;
    }
    public EasyAlertDialogFragment content(@StringRes int contentId){
        bundle.putInt("contentId",contentId);
        return this;
    }
    public EasyAlertDialogFragment message(CharSequence content){
        return content(content);
    }
    public EasyAlertDialogFragment message(@StringRes int contentId){
        return content(contentId);
    }
    public EasyAlertDialogFragment cancelable(boolean cancelable){
        bundle.putBoolean("cancelable",cancelable);
        return this;
    }
    /**
     * A non-null cancelListener forces the dialog to be cancelable in onCreateDialog, whatever
     * cancelable() was given.
     */
    public EasyAlertDialogFragment cancelListener(OnClickListener cancelListener){
        this.cancelListener=cancelListener;
        return this;
    }
    public EasyAlertDialogFragment positiveButton(CharSequence positiveText,OnClickListener clickListener){
        bundle.putCharSequence("positiveText",positiveText);
        this.positiveClickListener=clickListener;
        return this;
    }
    public EasyAlertDialogFragment positiveButton(@StringRes int positiveId,OnClickListener clickListener){
        bundle.putInt("positiveTextId",positiveId);
        this.positiveClickListener=clickListener;
        return this;
    }
    public EasyAlertDialogFragment negativeButton(CharSequence negativeText,OnClickListener clickListener){
        bundle.putCharSequence("negativeText",negativeText);
        this.negativeClickListener=clickListener;
        return this;
    }
    public EasyAlertDialogFragment negativeButton(@StringRes int negativeId,OnClickListener clickListener){
        bundle.putInt("negativeTextId",negativeId);
        this.negativeClickListener=clickListener;
        return this;
    }
    public EasyAlertDialogFragment neutralButton(CharSequence neutralText,OnClickListener clickListener){
        bundle.putCharSequence("neutralText",neutralText);
        this.neutralClickListener=clickListener;
        return this;
    }
    public EasyAlertDialogFragment neutralButton(@StringRes int neutralId,OnClickListener clickListener){
        bundle.putInt("neutralTextId",neutralId);
        this.neutralClickListener=clickListener;
        return this;
    }

    /**
     * Plain items and single-choice items share itemClickListener, so whichever of these setters
     * was called last supplies the listener for both lists.
     */
    public EasyAlertDialogFragment items(CharSequence[]items,OnClickListener clickListener){
        bundle.putCharSequenceArray("items",items);
        this.itemClickListener=clickListener;
        return this;
    }

    public EasyAlertDialogFragment items(@ArrayRes int itemsId,OnClickListener clickListener){
        bundle.putInt("itemsId",itemsId);
        this.itemClickListener=clickListener;
        return this;
    }

    /**
     * checkedItem is the index shown as selected at first; -1, the default read back in
     * onCreateDialog, selects nothing.
     */
    public EasyAlertDialogFragment singleChoiceItems(CharSequence items[],int checkedItem, OnClickListener clickListener){
        bundle.putCharSequenceArray("singleChoiceItems",items);
        bundle.putInt("checkedItem",checkedItem);
        this.itemClickListener=clickListener;
        return this;
    }

    public EasyAlertDialogFragment singleChoiceItems(@ArrayRes int itemsId,int checkedItem, OnClickListener clickListener){
        bundle.putInt("singleChoiceItemsId",itemsId);
        bundle.putInt("checkedItem",checkedItem);
        this.itemClickListener=clickListener;
        return this;
    }

    /**
     * checkedItems gives the initial state of each item and is stored under a key without "Id", so
     * show() leaves it alone; null leaves every item unchecked.
     */
    public EasyAlertDialogFragment multiChoiceItems(CharSequence items[],boolean[]checkedItems, OnMultiChoiceClickListener multiChoiceClickListener){
        bundle.putCharSequenceArray("multiChoiceItems",items);
        bundle.putBooleanArray("checkedItems",checkedItems);
        this.multiChoiceClickListener=multiChoiceClickListener;
        return this;
    }

    public EasyAlertDialogFragment multiChoiceItems(@ArrayRes int itemsId,boolean []checkedItems, OnMultiChoiceClickListener multiChoiceClickListener){
        bundle.putInt("multiChoiceItemsId",itemsId);
        bundle.putBooleanArray("checkedItems",checkedItems);
        this.multiChoiceClickListener=multiChoiceClickListener;
        return this;
    }
    /**
     * Does nothing if the activity is destroyed. Otherwise it refreshes the tag, resolves id keys
     * with the activity's resources and commits the fragment at once; any failure during the
     * commit is only logged, leaving the dialog unshown.
     */
    public void show(EasyActivity easyActivity){
        if(!ActivityUtils.isDestroyed(easyActivity)){
            TAG=""+System.currentTimeMillis();
            // Iterates a copy because the loop adds resolved keys to the same Bundle it reads.
            Set<String> tempKeys=new HashSet<>(bundle.keySet());
            for(String key:tempKeys){
                // The "sId" test must come first, since every such key also ends in "Id".
                // Stripping two characters maps "itemsId" to "items" and "singleChoiceItemsId" to
                // "singleChoiceItems", each loaded as a text array. It maps "positiveTextId" to
                // "positiveText", loaded as a string. A resolved id overwrites text set directly
                // under the same key.
                if(!TextUtils.isEmpty(key) && key.endsWith("sId")){
                    String realKey=key.substring(0,key.length()-2);
                    bundle.putCharSequenceArray(realKey,easyActivity.getResources().getTextArray(bundle.getInt(key,0)));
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
                transaction.commitNowAllowingStateLoss();
            }catch(Exception e){
                LogUtils.e(e,e.getMessage());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(getContext());
        // Missing or empty text skips that part, so a dialog with no positiveButton call has no
        // positive button.
        CharSequence title=getArguments().getCharSequence("title","");
        if(!TextUtils.isEmpty(title)){
            dialogBuilder.setTitle(title);
        }
        CharSequence content=getArguments().getCharSequence("content","");
        if(!TextUtils.isEmpty(content)){
            dialogBuilder.setMessage(content);
        }
        CharSequence positiveText=getArguments().getCharSequence("positiveText","");
        if(!TextUtils.isEmpty(positiveText)){
            dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(positiveClickListener!=null){
                        positiveClickListener.onClick(EasyAlertDialogFragment.this,which);
                    }
                    // Each button and each plain item click dismisses after notifying its
                    // listener. dismiss() does not count as a cancel, so onCancel and
                    // cancelListener are not reached this way.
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
                        negativeClickListener.onClick(EasyAlertDialogFragment.this,which);
                    }
                    dismiss();
                }
            });
        }
        CharSequence neutralText=getArguments().getCharSequence("neutralText","");
        if(!TextUtils.isEmpty(neutralText)){
            dialogBuilder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(neutralClickListener!=null){
                        neutralClickListener.onClick(EasyAlertDialogFragment.this,which);
                    }
                    dismiss();
                }
            });
        }

        CharSequence[]items=getArguments().getCharSequenceArray("items");
        if(items!=null && items.length>0){
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(itemClickListener!=null){
                        itemClickListener.onClick(EasyAlertDialogFragment.this,which);
                    }
                    dismiss();
                }
            });
        }

        CharSequence[]singleChoiceItems=getArguments().getCharSequenceArray("singleChoiceItems");
        if(singleChoiceItems!=null && singleChoiceItems.length>0){
            // Tapping a single-choice item closes the dialog at once, so the first tap is the
            // final choice.
            dialogBuilder.setSingleChoiceItems(singleChoiceItems, getArguments().getInt("checkedItem",-1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(itemClickListener!=null){
                        itemClickListener.onClick(EasyAlertDialogFragment.this,which);
                    }
                    dismiss();
                }
            });
        }

        CharSequence[]multiChoiceItems=getArguments().getCharSequenceArray("multiChoiceItems");
        if(multiChoiceItems!=null && multiChoiceItems.length>0){
            dialogBuilder.setMultiChoiceItems(multiChoiceItems, getArguments().getBooleanArray("checkedItems")==null?null:getArguments().getBooleanArray("checkedItems"), new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Multi-choice toggles only report; the dialog stays open until a button or a
                    // cancel closes it.
                    if(multiChoiceClickListener!=null){
                        multiChoiceClickListener.onClick(EasyAlertDialogFragment.this,which,isChecked);
                    }
                }
            });
        }

        AlertDialog alertDialog=dialogBuilder.create();
        // Cancelable defaults to true, and a cancelListener overrides cancelable(false). For
        // example, cancelable(false) plus cancelListener(l) still lets back presses and outside
        // taps close the dialog and call l.
        setCancelable(cancelListener!=null||getArguments().getBoolean("cancelable",true));
        alertDialog.setCanceledOnTouchOutside(cancelListener!=null||getArguments().getBoolean("cancelable",true));
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs for back presses and outside taps, not for button clicks; the listener gets 0 as
        // which since no button was pressed.
        if(cancelListener!=null){
            cancelListener.onClick(EasyAlertDialogFragment.this,0);
        }
    }

    /**
     * Looks up the fragment under the current TAG and dismisses it only while its dialog is
     * showing. It allows state loss so it can run after the activity saved its state; a null
     * activity or no match does nothing.
     */
    public static void dismissCurrent(EasyActivity easyActivity){
        if(easyActivity!=null) {
            Fragment fragment = easyActivity.getSupportFragmentManager().findFragmentByTag(TAG);
            if(fragment!=null && fragment instanceof EasyAlertDialogFragment){
                EasyAlertDialogFragment current= (EasyAlertDialogFragment) fragment;
                if(current.getDialog()!=null && current.getDialog().isShowing()){
                    current.dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * which is the DialogInterface button constant for button clicks, the item index for list
     * clicks and 0 for a cancel.
     */
    public interface OnClickListener {
        void onClick(EasyAlertDialogFragment dialog, int which);
    }

    /**
     * which is the toggled item's index and isChecked its new state.
     */
    public interface OnMultiChoiceClickListener {
        void onClick(EasyAlertDialogFragment dialog, int which, boolean isChecked);
    }
}
