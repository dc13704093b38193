/*
 * Shows a paged list of circles inside a fragment. onInitData checks connectivity and then starts
 * the first page. Pull-to-refresh reloads page 1, and the load listener requests the next page.
 * Both requests go through CircleHttpClient and share one disposable, so starting either one
 * cancels whichever is still running, and onDestroyView cancels it as well. Every result or error
 * ends up in onEventMainThread, which passes the event and its page number to the adapter's
 * setPageItems to update the list, loading and refresh views; tapping a row opens the post list
 * for that circle.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private CircleListAdapter mAdapter;

    /**
     * Stores an empty "title" under the same key that onViewCreated reads; an empty title there
     * makes the title bar show circle_list_title instead.
     */
    public CircleListFragment() {
        put("title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        mTitleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? getString(R.string.circle_list_title) : getArguments().getString("title"));
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mAdapter = new CircleListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        // With no connection nothing is requested; the message's click listener calls onInitData
        // again, so each tap repeats the connectivity check before loading.
        if (NetworkUtils.isConnected(activity)) {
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
    public void onPause() {
        super.onPause();
        // Clears the refresh spinner when the fragment pauses; a request already in flight is not
        // cancelled here and keeps running.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending list request so its callback does not run against views that are
        // being torn down.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Issues no request once the host activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Keeps only one request alive: a refresh cancels any unfinished load-more or earlier
        // refresh, so a stale page cannot arrive after page 1.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Always asks for page 1 with the adapter's page size, and the handler is told page 1 for
        // both success and failure.
        disposable = CircleHttpClient.circleList(activity, mAdapter.getPageSize(), 1).observeToEasyList(Circle.class)
                .subscribe(new Consumer<EasyListEvent<Circle>>() {
                    @Override
                    public void accept(EasyListEvent<Circle> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Throwable {
                        // Turns an error into an EasyListEvent with code -1, the throwable's
                        // message and no list, so failures take the same path as server responses.
                        onEventMainThread(new EasyListEvent<Circle>(-1, t.getMessage(), null, null), 1);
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
        // Requests the page after the adapter's current one; for example, getPage() returning 2
        // requests page 3.
        disposable = CircleHttpClient.circleList(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(Circle.class)
                .subscribe(new Consumer<EasyListEvent<Circle>>() {
                    @Override
                    public void accept(EasyListEvent<Circle> event) throws Throwable {
                        // The page number is recomputed from getPage() + 1 when the result arrives
                        // rather than captured when the request was made.
                        onEventMainThread(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Throwable {
                        onEventMainThread(new EasyListEvent<Circle>(-1, t.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    /**
     * Shared by onRefresh and onLoad as the single in-flight list request; it is disposed before
     * each new request and in onDestroyView.
     */
    protected Disposable disposable;

    public void onEventMainThread(EasyListEvent<Circle> event, int page) {
        // Drops results that arrive after the fragment has been detached from its activity.
        if (!isAdded()) {
            return;
        }
        // setPageItems receives the views together with code, message, list and page so that list,
        // loading and refresh state are updated in one place; its retry listener restarts from
        // onInitData, which repeats the connectivity check.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    public class CircleListAdapter extends CommonHeaderFooterAdapter<Circle> {

        public CircleListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final Circle item, int position) {
            if (item == null) {
                return;
            }
            // The default image is shown as a placeholder while the circle logo loads.
            GlideUtils.with(activity)
                    .load(item.getCircleLogo())
                    .placeholder(R.drawable.image_default)
                    .into((ImageView) holder.getView(R.id.circle_list_item_logo));
            // The title is the circle name plus two spaces, followed by "热度:" and the hot count
            // drawn at 12dp in the secondary text colour, for example "Name  热度:35".
            holder.setText(R.id.circle_list_item_title, new Spanny(item.getCircleName() + "  ").append("热度:" + item.getHotQty(), new AbsoluteSizeSpan(12, true), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_item_second_text))));
            holder.setText(R.id.circle_list_item_desc, "" + item.getCircleDesc());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeat taps so the post list is not opened twice.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    AppAgentUtils.onEvent(activity, "CIRCLE_LIST_ITEM_CLICK", "CIRCLE_POST_LIST");
                    // Opens CirclePostListActivity by class name and passes circleId and the
                    // circle name as title in a query-style parameter string, for example
                    // "circleId=7&title=Name".
                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.circle.CirclePostListActivity", "circleId=" + item.getCircleId() + "&title=" + item.getCircleName());
                }
            });
        }
    }
}
