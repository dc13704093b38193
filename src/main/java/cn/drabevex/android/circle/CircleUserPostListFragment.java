/*
 * Shows a paged, pull-to-refresh list of circle posts fetched through
 * CircleHttpClient.userPostList. onInitData checks the network and calls onRefresh for page 1, and
 * the load listener calls onLoad for the next page. Both keep a single request in the shared
 * disposable field, cancelling any earlier one first. Success and failure both go through
 * onEventMainThread, which hands the result and page number to the adapter. onDestroyView disposes
 * the request so no callback arrives for a torn-down view.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleUserPostListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    /**
     * Holds the single in-flight list request; every new request and onDestroyView dispose it
     * first.
     */
    protected Disposable disposable;

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CirclePostListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_no_titlebar_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        mAdapter = new CirclePostListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            // Without a connection no request is made, and the tip text offers a tap that re-runs
            // this same check.
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh indicator still showing when the fragment is paused.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = CircleHttpClient.userPostList(activity, mAdapter.getPageSize(), 1)
                .observeToEasyList(CirclePost.class)
                .subscribe(new Consumer<EasyListEvent<CirclePost>>() {
                    @Override
                    public void accept(EasyListEvent<CirclePost> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // An error becomes a list event with code -1, the throwable's message and
                        // no list, so the adapter handles failure through the same path as a
                        // response; page 1 marks it as a refresh.
                        onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Requests the page after the adapter's current one with the same page size; for example,
        // if getPage() returns 2, page 3 is fetched.
        disposable = CircleHttpClient.userPostList(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(CirclePost.class)
                .subscribe(new Consumer<EasyListEvent<CirclePost>>() {
                    @Override
                    public void accept(EasyListEvent<CirclePost> event) throws Throwable {
                        // The page is read again when the result arrives, so it matches the
                        // requested page only while the adapter's page is unchanged in between.
                        onEventMainThread(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    /**
     * 处理列表请求结果，action 为请求的页码
     */
    public void onEventMainThread(EasyListEvent<CirclePost> event, int action) {
        // Results that arrive after the fragment has left its activity are dropped before any view
        // is touched.
        if (!isAdded()) {
            return;
        }

        // The adapter receives the views, response code, message, list and page, and decides what
        // to show; the click listener lets it offer a retry that restarts through onInitData.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView
                , event.code, event.message, event.list, action
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInitData();
                    }
                });
    }

}
