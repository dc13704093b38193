/*
 * Loads a paged list of hot subject posts from "/api/daogouCommon/subjectHot" and shows each one
 * as a card with text and up to nine goods thumbnails. A refresh or load-more request goes through
 * subjectHotList. Its response, or an error turned into a code -1 event, is handed to
 * onEventMainThread1. That method converts the JSON with parseJsonList and passes the page to the
 * adapter's setPageItems, which updates the loading layout, the refresh layout and the list. Only
 * one request is live at a time, because each new request disposes of the shared disposable first.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.goods.GoodsUtils;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.character.HtmlUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class HaoDanKuSubjectHotListFragment extends GoodsListFragment {

    /**
     * Created in onViewCreated, so onLoad, subjectHotList and onEventMainThread1 all assume the
     * view has been created before they run.
     */
    protected HaoDanKuSubjectHotListAdapter mAdapter2;

    public HaoDanKuSubjectHotListFragment() {
        put("rightAction", "");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter2 = new HaoDanKuSubjectHotListAdapter(activity);
        // A one-column staggered grid, so each subject card takes the full width.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setBackgroundResource(R.color.easy_activity_background);
        mRecyclerView.setAdapter(mAdapter2);
        // Glide image loading is paused while the list is dragged or flinging, and resumed only
        // when scrolling settles at idle.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.resumeRequests(activity);
                }
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.pauseRequests(activity);
                }
            }
        });
        // Refresh and load-more both feed back into this fragment's onRefresh and onLoad, which
        // replace the adapter's default data flow.
        mRefreshLayout.setPreloadEnable(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter2 != null) {
            // Rebinds every visible row, so values read at bind time, such as the title argument
            // and the stored avatar, are read again when the fragment comes back.
            mAdapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh after the activity is destroyed is dropped, so no request is started for a
        // dead screen.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // An unfinished earlier request is cancelled so that a stale response cannot overwrite the
        // page this refresh is about to load.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        // Always asks for page 1. Errors are wrapped as an event with code -1 and the throwable's
        // message, so failures go through the same setPageItems path as successes.
        disposable = this.subjectHotList(activity, 1)
                .observeToEasyList(JsonObject.class)
                .subscribe(new Consumer<EasyListEvent<JsonObject>>() {
                    @Override
                    public void accept(EasyListEvent<JsonObject> jsonObjectEasyListEvent) throws Throwable {
                        onEventMainThread1(jsonObjectEasyListEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread1(new EasyListEvent<JsonObject>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        // Cancels any request still running, whether it is a refresh or an earlier load-more,
        // before asking for the next page.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // The page is computed again inside each callback instead of being captured here. The
        // result is labelled with the requested page only while the adapter's page stays unchanged
        // until the response arrives.
        disposable = this.subjectHotList(activity, mAdapter2.getPage() + 1)
                .observeToEasyList(JsonObject.class)
                .subscribe(new Consumer<EasyListEvent<JsonObject>>() {
                    @Override
                    public void accept(EasyListEvent<JsonObject> jsonObjectEasyListEvent) throws Throwable {
                        onEventMainThread1(jsonObjectEasyListEvent, mAdapter2.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread1(new EasyListEvent<JsonObject>(-1, throwable.getMessage(), null, null), mAdapter2.getPage() + 1);
                    }
                });
    }

    /**
     * Starts from the arguments parsed out of the activity and then overrides "count" with the
     * adapter's page size and "page" with the requested page. A page below 1 is sent as "1", so 0
     * or -3 both request the first page.
     */
    public EasyHttpPost subjectHotList(EasyActivity activity, int page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("count", "" + mAdapter2.getPageSize());
        args.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(activity)
                .url("/api/daogouCommon/subjectHot")
                .params(args);
    }

    public void onEventMainThread1(EasyListEvent<JsonObject> event, int page) {
        // Responses that arrive after the fragment has been detached are ignored, so the adapter
        // and the layouts are never touched then.
        if (!isAdded()) {
            return;
        }
        // The retry click handler calls onInitData, which lets the error or empty view restart
        // loading.
        mAdapter2.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, parseJsonList(activity, event.list), page, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInitData();
            }
        });
    }

    /**
     * Builds one HaoDanKuSubjectHot per JSON object and keeps the input order. A null or empty
     * list gives an empty list.
     */
    public static List<HaoDanKuSubjectHot> parseJsonList(Context context, List<JsonObject> jsonObjectList) {
        List<HaoDanKuSubjectHot> list = new ArrayList<>();
        for (int i = 0; jsonObjectList != null && i < jsonObjectList.size(); i++) {
            JsonObject jsonObject = jsonObjectList.get(i);
            HaoDanKuSubjectHot item = new HaoDanKuSubjectHot();
            // "addtime" is read as epoch seconds and shown in the device's time zone. When it is
            // missing, the current time is used, so the card shows the moment of parsing.
            item.setAddTime(Instant.ofEpochSecond(GsonUtils.get(jsonObject, "addtime", System.currentTimeMillis() / 1000L))
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            item.setShareTimes(GsonUtils.get(jsonObject, "share_times", ""));
            Spanny spanny = new Spanny();
            // A non-empty name becomes a bracketed heading followed by a blank line, for example
            // name "A" gives "【A】" and two newlines. An empty name adds nothing.
            spanny.append(TextUtils.isEmpty(GsonUtils.get(jsonObject, "name", "")) ? "" : "【" + GsonUtils.get(jsonObject, "name", "") + "】\n\n");
            // Decoded twice: escaped markup such as &lt;br&gt; first becomes <br>, and the second
            // pass renders it.
            spanny.append(HtmlUtils.fromHtml(HtmlUtils.fromHtml(HanziFantiUtils.convert(context, GsonUtils.get(jsonObject, "copy_content", ""))).toString()));
            // A fixed ordering-instructions footer is always appended, after the same character
            // conversion that is applied to the copy text.
            spanny.append(HanziFantiUtils.convert(context, "\n\n【下单方法】识别图中二维码，\n複制里面信息，进入【Tao宝】即可抢购"));
            item.setCopyText(spanny);
            // Without an item_data array the goods list stays unset, and the adapter's null check
            // hides the thumbnail slots.
            if (GsonUtils.hasJsonArray(jsonObject, "item_data")) {
                item.setItemData(HaoDanKuUtils.parseJsonListToGoodsList(context, GsonUtils.fromJsonArray(jsonObject.get("item_data"), JsonObject.class)));
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Binds each subject row. It also remembers the last row whose share button was tapped, which
     * getShareItem returns.
     */
    class HaoDanKuSubjectHotListAdapter extends CommonHeaderFooterAdapter<HaoDanKuSubjectHot> {

        protected HaoDanKuSubjectHot shareItem;

        public HaoDanKuSubjectHotListAdapter(EasyActivity activity) {
            super(activity, R.layout.haodanku_subject_hot_list_item);
        }

        public HaoDanKuSubjectHot getShareItem() {
            return shareItem;
        }

        @Override
        public void convert(ViewHolder holder, final HaoDanKuSubjectHot item, int position) {
            if (item != null) {
                // Falls back to a fixed default label when the fragment's "title" argument is
                // empty or missing.
                final String name = TextUtils.isEmpty(getArguments().getString("title")) ? "优惠券精选" : getArguments().getString("title");
                String avatar = PreferencesUtils.get(activity, "haodanku_user_avatar", "");
                // Shows the avatar URL stored in preferences, cropped to a circle, or the launcher
                // icon when no avatar is stored.
                GlideUtils.with(activity).load(TextUtils.isEmpty(avatar) ? R.mipmap.ic_launcher : avatar).circleCrop().into((ImageView) holder.getView(R.id.haodanku_subject_hot_list_item_image));
                holder.setTextFt(R.id.haodanku_subject_hot_list_item_name, name);
                holder.setTextFt(R.id.haodanku_subject_hot_list_item_time, item.getAddTime());
                holder.setTextFt(R.id.haodanku_subject_hot_list_item_content, item.getCopyText());
                holder.setOnClickListener(R.id.haodanku_subject_hot_list_item_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded before sharing so that other code can later read which row was
                        // shared through getShareItem.
                        shareItem = item;
                        // Shares the plain text of the styled copy text together with the row's
                        // goods list, which may be null when the post had no item_data.
                        AliMamaUtils.shareGoodsList(activity, item.getCopyText().toString(), "", item.getItemData());
                    }
                });
                holder.setOnClickListener(R.id.haodanku_subject_hot_list_item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.show(activity, R.string.social_copy_success);
                        // Copies the text as it is currently shown in the content view, not the
                        // original span.
                        ClipboardUtils.copyToClipboard(activity, ((TextView) holder.getView(R.id.haodanku_subject_hot_list_item_content)).getText().toString());
                    }
                });
                List<HaoDanKuSubjectHot.HaoDanKuSubjectHotItemData> items = new ArrayList<>();

                // Each of the nine slots is found by resource name with index 0 to 8. With three
                // goods, slots 0 to 2 are filled and slots 3 to 8 have their price GONE and their
                // image INVISIBLE.
                if (item.getItemData() != null && item.getItemData().size() > 0) {
                    // Up to nine goods thumbnails are laid out in fixed views
                    for (int i = 0; i < 9; i++) {
                        int imageResId = ResourceUtils.getId(activity, "haodanku_subject_hot_list_item_data_image_" + i);
                        int priceResId = ResourceUtils.getId(activity, "haodanku_subject_hot_list_item_data_price_" + i);
                        if (i < item.getItemData().size()) {
                            HaoDanKuGoods goods = item.getItemData().get(i);
                            // Only the first image of each goods entry is loaded into the slot.
                            GlideUtils.with(activity).load(goods.getImg().get(0)).fitCenter().into((ImageView) holder.getView(imageResId));
                            // A price is shown only for entries with an item id, using the price
                            // after the coupon. Entries without an id show the image alone.
                            if (!TextUtils.isEmpty(goods.getItemId())) {
                                holder.setVisibility(priceResId, View.VISIBLE);
                                holder.setText(priceResId, "￥" + GoodsUtils.getCouponedPrice(goods));
                            } else {
                                holder.setVisibility(priceResId, View.GONE);
                            }
                            holder.setVisibility(imageResId, View.VISIBLE);
                            holder.setOnClickListener(imageResId, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Repeated quick taps are dropped, so one tap opens only one
                                    // screen.
                                    if (ClickUtils.isFastClick()) {
                                        return;
                                    }
                                    // Entries with an item id open the goods detail screen, and
                                    // the others open a full-screen view of their image.
                                    if (!TextUtils.isEmpty(goods.getItemId())) {
                                        AppAgentUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + goods.getItemId());
                                    } else {
                                        EasyTypeAction.startAction(activity, "", "class", "com.dalviria.easyandroid.imageselector.ImageDetailListActivity", "image=" + goods.getImg().get(0));
                                    }
                                }
                            });
                        } else {
                            holder.setVisibility(priceResId, View.GONE);
                            // INVISIBLE rather than GONE keeps the empty slot's space, so the
                            // thumbnail grid keeps its shape.
                            holder.setVisibility(imageResId, View.INVISIBLE);
                        }
                    }
                } else {
                    // Without goods, all nine slots are hidden. A recycled view that last showed
                    // goods therefore keeps none of its old thumbnails or prices.
                    for (int i = 0; i < 9; i++) {
                        holder.setVisibility(ResourceUtils.getId(activity, "haodanku_subject_hot_list_item_data_price_" + i), View.GONE);
                        holder.setVisibility(ResourceUtils.getId(activity, "haodanku_subject_hot_list_item_data_image_" + i), View.INVISIBLE);
                    }
                }
            }
        }
    }
}
