/*
 * Shows images full-screen in a looping, swipeable banner built from intent extras: "image" is one
 * path and "list" is a JSON string array, with "index" choosing the first page. The single path
 * comes first, followed by the array entries. If both extras are empty, or nothing is collected,
 * the activity finishes before setting a layout. Tapping a page or the back control finishes with
 * a hold and fade-out animation. The download control passes the whole list to ShareUtils for
 * saving.
 */
package com.dalviria.easyandroid.imageselector;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.statusbar.StatusBarUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.share.ShareUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.ArrayList;

/**
 * 描述：图片详情加载页面（支持左右滑动）
 */
public class ImageDetailListActivity extends EasyActivity {
    /**
     * Combined image list, read later by the download listener as well as the banner.
     */
    protected ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("image");
        String jsonList = getIntent().getStringExtra("list");
        int index = getIntent().getIntExtra("index", 0);

        // Leaves before parsing when neither extra is present.
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(jsonList)) {
            finish();
            return;
        }

        list = new ArrayList<>();
        if (!TextUtils.isEmpty(path)) {
            list.add(path);
        }
        if (!TextUtils.isEmpty(jsonList)) {
            ArrayList<String> jsonArray = GsonUtils.fromJsonArray(jsonList, String.class);
            list.addAll(jsonArray);
        }
        // Covers a JSON array that parses to no entries.
        if (list.isEmpty()) {
            finish();
            return;
        }
        // A negative index becomes 0, and one past the end wraps around, e.g. index 5 with 3
        // images becomes 2.
        if (index < 0) {
            index = 0;
        }
        if (index >= list.size()) {
            index = index % list.size();
        }
        setContentView(R.layout.image_detail_list_activity);
        EasyBannerLayout banner = ViewFindUtils.findView(this, R.id.image_detail_list_image_banner);
        // Sizes each page to the screen width and to the screen height minus the status bar.
        banner.setSquareWeight(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels - StatusBarUtils.getStatusBarHeight(this));
        banner.setEasyBannerAdapter(new CommonLoopAdapter<String>(this, R.layout.image_detail_list_item) {
            @Override
            public void convert(ViewHolder holder, final String item, int position) {
                // A null entry leaves the page's image view without a load request.
                if (item != null) {
                    GlideUtils.with(activity).load(item).into((ImageView) holder.findView(R.id.image_detail_list_item_image));
                }
                holder.setOnClickListener(R.id.image_detail_list_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageDetailListActivity.this.finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                });
            }
        });
        banner.setItems(list);
        // Items are set first so that the target position exists when scrolling.
        banner.getEasyBannerView().scrollToPosition(index);
        ViewFindUtils.setOnClickListener(this, R.id.image_detail_list_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        });
        ViewFindUtils.setOnClickListener(this, R.id.image_detail_list_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载
                ShareUtils.saveImageToPictures(ImageDetailListActivity.this, list);
            }
        });
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.black), 0);//始终黑色背景
    }
}
