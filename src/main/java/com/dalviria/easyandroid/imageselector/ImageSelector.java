/*
 * Builds a single Intent whose extras carry the picker options, then launches
 * ImageSelectorActivity for a result under REQUEST_IMAGE_SELECTOR. Callers use create(), chain the
 * option setters and call start() with an activity or a fragment. Both start variants log an
 * analytics event before launching. The static getSelectList reads the chosen paths back from the
 * returned Intent.
 */
package com.dalviria.easyandroid.imageselector;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;

import java.util.ArrayList;

/**
 * 描述：调用相册（or 相机）选取图片
 */
public class ImageSelector {

    /**
     * 选择图片的请求码
     */
    public final static int REQUEST_IMAGE_SELECTOR = 10041;

    /**
     * One Intent accumulates every option, so calling start again resends the same extras.
     */
    private Intent selectorIntent;

    private ImageSelector() {
        selectorIntent = new Intent();
    }

    public static ImageSelector create() {
        return new ImageSelector();
    }

    /**
     * 是否显示相机按钮
     */
    public ImageSelector showCamera(boolean flag) {
        selectorIntent.putExtra("EXTRA_SHOW_CAMERA", flag);
        return this;
    }

    /**
     * 图片选择模式
     *
     * @param flag 单图|多图
     */
    public ImageSelector multiMode(boolean flag) {
        selectorIntent.putExtra("EXTRA_MULTI_MODE", flag);
        return this;
    }

    /**
     * 图片可选取数量
     */
    public ImageSelector maxCount(int count) {
        selectorIntent.putExtra("EXTRA_MAX_COUNT", count);
        return this;
    }

    /**
     * 默认选择集
     */
    public ImageSelector selectList(ArrayList<String> images) {
        // A null list is ignored, so any list set earlier stays in place.
        if (images != null) {
            selectorIntent.putStringArrayListExtra("EXTRA_SELECTED_LIST", images);
        }
        return this;
    }

    /**
     * 开始选择图片
     * 会把result回传到requestCode：ImageSelector.REQUEST_IMAGE_SELECTOR
     */
    public void start(EasyActivity activity) {
        // The event is recorded before the picker opens, whether or not the user selects anything.
        AppAgentUtils.onEvent(activity, "USER_INFO_CLICK", "AVATAR_EDIT");
        activity.startActivityForResult(getIntent(activity), REQUEST_IMAGE_SELECTOR);
    }

    /**
     * 开始选择图片
     * 会把result回传到requestCode：ImageSelector.REQUEST_IMAGE_SELECTOR
     */
    public void start(Fragment fragment) {
        AppAgentUtils.onEvent(fragment.getContext(), "USER_INFO_CLICK", "AVATAR_EDIT");
        fragment.startActivityForResult(getIntent(fragment.getContext()), REQUEST_IMAGE_SELECTOR);
    }

    private Intent getIntent(Context context) {
        // The target is set at launch time because only then is a Context available.
        selectorIntent.setClass(context, ImageSelectorActivity.class);
        return selectorIntent;
    }

    /**
     * 解析回调中的结果
     */
    public static ArrayList<String> getSelectList(Intent result) {
        // Gives an empty list, never null here, when there is no result Intent or it lacks the
        // result extra.
        ArrayList<String> list = new ArrayList<>();
        if (result != null && result.hasExtra("EXTRA_RESULT")) {
            list = result.getStringArrayListExtra("EXTRA_RESULT");
        }
        return list;
    }
}
