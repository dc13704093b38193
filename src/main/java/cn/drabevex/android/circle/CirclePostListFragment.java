/*
 * Shows a paged, pull-to-refresh list of posts for one circle, identified by the circleId
 * argument. onInitData checks the network and calls onRefresh, which requests page 1. Load-more
 * calls onLoad, which requests the page after the adapter's current one. Both pass their result or
 * error, along with the page number, to onEventMainThread, and the adapter's setPageItems updates
 * the list and the loading views. The single disposable field holds the request in flight;
 * starting a new request or destroying the view disposes of it.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CirclePostListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CirclePostListAdapter mAdapter;

    /**
     * Read from the arguments in onViewCreated and sent with every list request.
     */
    private String circleId;

    /**
     * The only pending request; refresh and load-more share it.
     */
    protected Disposable disposable;

    /**
     * Seeds empty defaults under "title" and "circleId", the same keys onViewCreated reads from
     * getArguments().
     */
    public CirclePostListFragment() {
        put("title", "");
        put("circleId", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circleId = getArguments().getString("circleId");
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        // An empty or missing title argument falls back to the default list title string.
        mTitleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.circle_post_list_title) : getArguments().getString("title"));
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new CirclePostListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(this);
        // Load-more is tied to the RecyclerView, and its callback is onLoad.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            // When offline, a message appears instead of the list, and tapping it runs this
            // network check again.
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner so it does not stay spinning when the fragment is paused.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        // Disposing here keeps a late response from reaching views that have already been torn
        // down.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) return;
        // Cancels any earlier request, e.g. a pending load-more, so an older page cannot arrive
        // after this refresh.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = CircleHttpClient.postList(activity, circleId, mAdapter.getPageSize(), 1).observeToEasyList(CirclePost.class).subscribe(new Consumer<EasyListEvent<CirclePost>>() {
            @Override
            public void accept(EasyListEvent<CirclePost> event) throws Throwable {
                onEventMainThread(event, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                // A failure becomes a list event with code -1 and a null list, so errors follow
                // the same display path as results.
                onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), 1);
            }
        });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) return;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Requests the page after the adapter's current one, e.g. page 2 loaded leads to a request
        // for page 3.
        disposable = CircleHttpClient.postList(activity, circleId, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(CirclePost.class).subscribe(new Consumer<EasyListEvent<CirclePost>>() {
            @Override
            public void accept(EasyListEvent<CirclePost> event) throws Throwable {
                onEventMainThread(event, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), mAdapter.getPage() + 1);
            }
        });
    }

    public void onEventMainThread(EasyListEvent<CirclePost> event, int loadtype) {
        // Drops results that arrive after the fragment has been detached.
        if(!isAdded()) return;
        // Passes the page number as loadtype, with 1 for a refresh, plus a retry listener that
        // reruns onInitData.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, loadtype, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInitData();
            }
        });
    }
}
