/*
 * Composes and submits a circle post: the user enters a title and text, picks up to nine images
 * through ImageSelector and adds goods through a chooser activity started for a result.
 * mChoosenPicList is the shared image state: the selector result replaces it, delete buttons
 * remove entries from it, and refreshImgItem copies it into the image grid with a trailing add
 * tile. Submission runs on an io thread: each image is compressed, given an upload URL and
 * uploaded, and then the text, image URLs and goods ids are sent through CircleHttpClient.postAdd.
 * The result comes back on the main thread, where success sets RESULT_OK and closes the screen.
 */
package cn.drabevex.android.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.android.oss.OssUploadUrl;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.compressor.Compressor;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.imageselector.ImageSelector;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CirclePostAddActivity extends ShareTokenActivity implements View.OnClickListener {

    /**
     * Request code for the goods chooser; onActivityResult matches it and reads the chosen goods
     * as JSON from the "goods" extra.
     */
    public static final int REQUEST_GOODS_SELECTOR = 20031;

    private TitleBar mTitleBar;

    private EditText mTitleEditView;
    private EditText mContentEditView;
    private RecyclerView chooseGoodsRecyclerView;
    private CirclePostAddGoodsListAdapter chooseGoodsAdapter;
    private RecyclerView chooseImageRecyclerView;
    private CirclePostAddImageListAdapter chooseImageAdapter;
    /**
     * Holds local file paths in selection order, and postAdd uploads them in that same order.
     */
    private ArrayList<String> mChoosenPicList = new ArrayList<>();//选中的图片列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_post_add_activity);
        ViewFindUtils.setOnClickListener(this, R.id.circle_post_add_bottom_image, this);
        ViewFindUtils.setOnClickListener(this, R.id.circle_post_add_bottom_goods, this);
        ViewFindUtils.setOnClickListener(this, R.id.titlebar, this);
        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mTitleEditView = ViewFindUtils.findView(this, R.id.circle_post_add_title);
        mContentEditView = ViewFindUtils.findView(this, R.id.circle_post_add_content);
        chooseGoodsRecyclerView = ViewFindUtils.findView(this, R.id.circle_post_add_goods_recyclerview);
        chooseImageRecyclerView = ViewFindUtils.findView(this, R.id.circle_post_add_img_recyclerview);

        //商品列表
        chooseGoodsAdapter = new CirclePostAddGoodsListAdapter(this);
        chooseGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chooseGoodsRecyclerView.setNestedScrollingEnabled(false);
        chooseGoodsRecyclerView.setAdapter(chooseGoodsAdapter);
        //图片列表
        chooseImageAdapter = new CirclePostAddImageListAdapter(this);
        // Shows images three per row.
        chooseImageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        chooseImageRecyclerView.setNestedScrollingEnabled(false);
        chooseImageRecyclerView.setAdapter(chooseImageAdapter);

        mTitleBar.setTitle(R.string.circle_post_add_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));
        // The right-hand title-bar button submits the post through postAdd.
        mTitleBar.setRightAction(new TitleBar.AbstractAction(getString(R.string.button_submit)) {

            @Override
            public void performAction(View view) {
                postAdd();
            }
        });

        // Without a logged-in user the screen closes at once; the views and adapters are already
        // wired at this point, so the return only skips filling the image grid.
        if (UserBaseUtils.getCurUser(this) == null) {
            LoadingDialogFragment.dismissCurrent(this);
            onBackPressed();
            return;
        }

        // Builds the initial image grid; with no selected images it is empty, so no add tile is
        // shown yet.
        refreshImgItem();
    }

    public void postAdd() {
        // Only the title is required; text, images and goods may all be empty.
        if (TextUtils.isEmpty(mTitleEditView.getText())) {
            ToastUtils.show(this, R.string.circle_post_add_title_tips_empty);
            return;
        }

        AppAgentUtils.onEvent(this, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_CONFIRM");

        // The loading dialog stays up until either the success consumer or the error consumer
        // dismisses it.
        LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(this);
        // defer runs the supplier only at subscription, and subscribeOn(Schedulers.io()) places
        // that work on an io thread, so the blocking compress, upload and execute calls stay off
        // the main thread.
        Observable.defer(new Supplier<ObservableSource<EasyBaseEvent>>() {
            @Override
            public ObservableSource<EasyBaseEvent> get() throws Throwable {
                //处理content
                List<ContentInfo> contentInfoList = new ArrayList<>();
                // The text body, if present, becomes the first content entry, ahead of all images.
                if (!TextUtils.isEmpty(mContentEditView.getText())) {
                    ContentInfo contentInfo = new ContentInfo();
                    contentInfo.setDataContent(mContentEditView.getText().toString());
                    contentInfo.setDataType("text");
                    contentInfoList.add(contentInfo);
                }
                //处理图片
                for (int i = 0; mChoosenPicList != null && i < mChoosenPicList.size(); i++) {
                    // Each selected image is recompressed at quality 70 before upload; if the
                    // compressed file does not exist, that image is skipped with no error.
                    File file = Compressor.with(CirclePostAddActivity.this)
                            .quality(70)
                            .compressToFile(new File(mChoosenPicList.get(i)));
                    if (!file.exists()) {
                        continue;
                    }
                    String uploadFilePath = file.getAbsolutePath();

                    //获取上传路径
                    EasyObjectEvent<OssUploadUrl> event = OssHttpClient.authUploadUrl(CirclePostAddActivity.this, "circle", uploadFilePath).executeToEasyObject(OssUploadUrl.class);
                    // A null event or a non-zero code aborts the whole submission: the exception
                    // reaches the error consumer, which shows the server message or "Image upload
                    // failed".
                    if (event == null || event.code != 0) {
                        throw new IllegalStateException(event != null && !TextUtils.isEmpty(event.message) ? event.message : "Image upload failed");
                    }
                    //上传图片
                    String str = OssHttpClient.authUploadFile(CirclePostAddActivity.this, event.data.getUploadUrl(), uploadFilePath).executeToString();
                    // An upload counts as successful only when the response body is empty.
                    if (!TextUtils.isEmpty(str)) {
                        throw new IllegalStateException("Image upload failed");
                    }
                    ContentInfo contentInfo = new ContentInfo();
                    contentInfo.setDataContent(event.data.getFileUrl());
                    contentInfo.setDataType("image");
                    contentInfoList.add(contentInfo);
                }

                //处理商品
                List<BizInfo> bizInfoList = new ArrayList<>();
                // Each selected goods item becomes a "goods" business entry whose id is the item
                // id as a string, in adapter order.
                for (int i = 0; i < chooseGoodsAdapter.getList().size(); i++) {
                    BizInfo bizInfo = new BizInfo();
                    bizInfo.setBizType("goods");
                    bizInfo.setBizId("" + chooseGoodsAdapter.getItem(i).getItemId());
                    bizInfoList.add(bizInfo);
                }

                // Runs the post request synchronously on the io thread and wraps its single result
                // for the main-thread consumers.
                return Observable.just(CircleHttpClient.postAdd(CirclePostAddActivity.this, "10001", mTitleEditView.getText().toString(), contentInfoList, bizInfoList, "", "", "").executeToEasyBase());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent event) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(CirclePostAddActivity.this);
                        // Only code 0 sets RESULT_OK and finishes; with any other code the filled
                        // form stays open, and the server message is shown in both cases.
                        if (event.code == 0) {
                            CirclePostAddActivity.this.setResult(Activity.RESULT_OK);
                            CirclePostAddActivity.this.finish();
                        }
                        ToastUtils.show(CirclePostAddActivity.this, event.message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(CirclePostAddActivity.this);
                        // Shows the message from the upload checks or from any other exception
                        // thrown during submission.
                        ToastUtils.show(CirclePostAddActivity.this, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so the selector or the chooser is not opened twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.circle_post_add_bottom_image) {
            AppAgentUtils.onEvent(this, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_BOTTOM_IMAGE");
            // Opens the multi-select picker capped at nine images with a camera option,
            // preselecting the current mChoosenPicList.
            ImageSelector.create()
                    .multiMode(true)
                    .maxCount(9)
                    .showCamera(true)
                    .selectList(mChoosenPicList)
                    .start(this);
            return;
        }
        if (v.getId() == R.id.circle_post_add_bottom_goods) {
            AppAgentUtils.onEvent(this, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_BOTTOM_GOODS");
            // Starts the goods chooser by class name for a result under REQUEST_GOODS_SELECTOR.
            EasyTypeAction.startAction(this, "", "class", "cn.drabevex.android.circle.CircleGoodsChooseActivity", "", REQUEST_GOODS_SELECTOR);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under request code 10041 are read as an image selection; the returned list
        // replaces mChoosenPicList entirely before the grid is rebuilt.
        if (requestCode == 10041 && resultCode == Activity.RESULT_OK && data != null) {
            mChoosenPicList = ImageSelector.getSelectList(data);
            refreshImgItem();
        }
        // The chosen goods arrive as a JSON string; a missing extra, an empty string or a null
        // parse result leaves the goods list unchanged.
        if (requestCode == REQUEST_GOODS_SELECTOR && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("goods")) {
            String json = data.getStringExtra("goods");
            if (!TextUtils.isEmpty(json)) {
                Goods goods = GsonUtils.fromJson(json, Goods.class);
                if (goods != null) {
                    chooseGoodsAdapter.setItem(goods);
                }
            }
        }
    }

    public void refreshImgItem() {
        // Restores an empty list if the field is null, so the copy below and later removals have a
        // list to work on.
        if (mChoosenPicList == null) {
            mChoosenPicList = new ArrayList<>();
        }
        // The adapter gets a copy, so the trailing "" tile never enters mChoosenPicList and is
        // never uploaded.
        ArrayList<String> picList = new ArrayList<>();
        picList.addAll(mChoosenPicList);
        // The add tile is appended only when images exist: for example, two paths give [p1, p2,
        // ""], while no paths give an empty grid.
        if (picList.size() > 0) {
            picList.add("");
        }
        chooseImageAdapter.setItems(picList, 9);
    }

    class CirclePostAddGoodsListAdapter extends CommonAdapter<Goods> {

        public CirclePostAddGoodsListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_biz_goods_layout);
        }

        @Override
        public void convert(ViewHolder holder, final Goods item, int position) {
            if (item == null) {
                return;
            }

            // Only the first image of the goods item is shown.
            GlideUtils.with(activity).load(item.getImg().get(0))
                    .into((ImageView) holder.getView(R.id.circle_post_biz_img));
            // The title text is built in this order: market-type badge, pre-sale mark, activity
            // icon, then the goods name.
            holder.setText(R.id.circle_post_biz_title, GoodsUtils.getItemMarketTypeSpanny(activity, item));
            holder.append(R.id.circle_post_biz_title, GoodsUtils.getPreSaleSpanny(activity, item));//预售标记
            holder.append(R.id.circle_post_biz_title, GoodsUtils.getActivitySpanny(activity, item));//活动图标
            holder.append(R.id.circle_post_biz_title, item.getGoodsName());
            // Price line: the price tips, then "￥" and the couponed price at 18dp in the coupon
            // colour, a space, and the coupon value formatted into
            // goods_list_item_tips_coupon_info in the same colour.
            Spanny descSpanny = new Spanny(GoodsUtils.getPriceTips(activity, item)).append("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                    .append(GoodsUtils.getCouponedPrice(item), new AbsoluteSizeSpan(18, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                    .append(" ").append(String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponValue(item)), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)));
            holder.setText(R.id.circle_post_biz_desc, descSpanny);

            // Every goods row shows a delete button; removeItem drops the item from this adapter,
            // whose list is what postAdd reads for business entries.
            holder.setVisibility(R.id.circle_post_biz_delete, View.VISIBLE);
            holder.setOnClickListener(R.id.circle_post_biz_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    removeItem(item);
                }
            });
        }
    }

    class CirclePostAddImageListAdapter extends CommonAdapter<String> {

        public CirclePostAddImageListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, final String item, int position) {
            if (item == null) {
                return;
            }

            // Every tile, whether a photo or the add tile, reopens the selector with the current
            // selection.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    AppAgentUtils.onEvent(activity, "CIRCLE_POST_ADD_CLICK", "IMAGE_CHOOSE_CLICK");
                    ImageSelector.create()
                            .multiMode(true)
                            .maxCount(9)
                            .showCamera(true)
                            .selectList(mChoosenPicList)
                            .start(activity);
                }
            });

            // An empty string marks the add tile, which shows the add drawable and hides the
            // delete button.
            if (TextUtils.isEmpty(item)) {
                ((ImageView) holder.getView(R.id.circle_post_add_image_item)).setImageResource(R.drawable.circle_post_add_image);
                holder.setVisible(R.id.circle_post_add_image_item_delete, false);
            } else {
                // Photo tiles load the local path and show delete, which removes the first
                // matching path from mChoosenPicList and rebuilds the grid.
                GlideUtils.with(activity).load(item)
                        .into((ImageView) holder.getView(R.id.circle_post_add_image_item));
                holder.setVisible(R.id.circle_post_add_image_item_delete, true);
                holder.setOnClickListener(R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        mChoosenPicList.remove(item);
                        refreshImgItem();
                    }
                });
            }
        }
    }


}
