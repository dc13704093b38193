/*
 * Lists the goods kept in the local browsing history in a two-column grid with pull-to-refresh.
 * onInitData checks the network and calls onRefresh, which asks for READ_EXTERNAL_STORAGE and then
 * reads the history off the main thread through GoodsBrowsingHistoryUtils.historyList. Success,
 * read failure and permission denial all end in onEventMainThread as an EasyListEvent, with code 0
 * or -1. The adapter's setPageItems then drives the loading view, refresh layout and list from
 * that event.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class GoodsBrowsingHistoryActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private GoodsListAdapter<Goods> mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);

        mLoadingLayout = ViewFindUtils.findView(this, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(this, R.id.swipe_target);

        mTitleBar.setTitle(R.string.goods_browsing_history_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));

        mAdapter = new GoodsListAdapter<Goods>(this, "1");
        // Two columns on a white background; the "1" passed to the adapter is used as given.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setBackgroundResource(R.color.white);
        mRecyclerView.setAdapter(mAdapter);
        // A pull-to-refresh gesture calls onRefresh on this activity, skipping the network check
        // that onInitData makes.
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onInitData() {
        // The connectivity check gates even this local read; without a network, only the retry
        // message is shown.
        if (NetworkUtils.isConnected(this)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Returns early once destroyed, so no permission request or read starts for a closed
        // screen.
        if (ActivityUtils.isDestroyed(GoodsBrowsingHistoryActivity.this)) {
            return;
        }

        // The history is read only after READ_EXTERNAL_STORAGE is granted. On denial a toast is
        // shown and the page is reported as failed, so a retry action is offered.
        EasyPermission.with(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> args) {
                        // defer runs the supplier only at subscription, so the 200 ms sleep and
                        // the file reads happen on the io thread chosen by subscribeOn, not on the
                        // caller's thread.
                        Observable.defer(new Supplier<ObservableSource<List<Goods>>>() {
                            @Override
                            public ObservableSource<List<Goods>> get() throws Throwable {
                                Thread.sleep(200);
                                // historyList always returns a list, empty when nothing is stored,
                                // so success always delivers a list.
                                return Observable.just(GoodsBrowsingHistoryUtils.historyList(GoodsBrowsingHistoryActivity.this));
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<Goods>>() {
                                    @Override
                                    public void accept(List<Goods> list) throws Throwable {
                                        // Code 0 with a null extra marks success; with no extra,
                                        // the JsonObject branch in onEventMainThread is skipped.
                                        onEventMainThread(new EasyListEvent<Goods>(0, "", list, null));
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Throwable {
                                        // Code -1 with the exception's message and no list reports
                                        // a failure, so setPageItems can offer retry.
                                        onEventMainThread(new EasyListEvent<Goods>(-1, throwable.getMessage(), null, null));
                                    }
                                });
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> args) {
                        ToastUtils.show(GoodsBrowsingHistoryActivity.this, R.string.easypermission_rationale_dialog_message);
                        onEventMainThread(new EasyListEvent<Goods>(-1, getString(R.string.easypermission_rationale_dialog_message), null, null));
                    }
                });
    }

    /**
     * Common sink for every outcome. It returns if the activity is already destroyed, since the
     * async callbacks can arrive after the screen closes.
     */
    public void onEventMainThread(EasyListEvent<Goods> event) {
        if (ActivityUtils.isDestroyed(GoodsBrowsingHistoryActivity.this)) {
            return;
        }
        // An extra JsonObject may carry openClickUrl and rankingNum, read as ints and handed to
        // the adapter; absent keys leave the adapter's settings unchanged.
        if (event != null && event.extra instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) event.extra;
            if (GsonUtils.has(jsonObject, "openClickUrl")) {
                mAdapter.setOpenClickUrl(jsonObject.get("openClickUrl").getAsInt());
            }
            if (GsonUtils.has(jsonObject, "rankingNum")) {
                mAdapter.setRankingNum(jsonObject.get("rankingNum").getAsInt());
            }
        }
        // The retry listener re-enters onInitData, so a failed page restarts from the network
        // check.
        mAdapter.setPageItems(this, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }
}
