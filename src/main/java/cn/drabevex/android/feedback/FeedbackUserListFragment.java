/*
 * Lists the feedback sent from this device in a paged, pull-to-refresh list, each row showing tag,
 * text, date and an image grid. onInitData checks the network and starts onRefresh. Pulling down
 * calls onRefresh for page 1, and load-more calls onLoad for the next page. Both share one
 * disposable, so starting either cancels the request still in flight. Both route the reply or
 * error through onEventMainThread into the adapter's setPageItems, which also receives the loading
 * and refresh views.
 */
package cn.drabevex.android.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class FeedbackUserListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private FeedbackUserListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.feedback_user_list_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new FeedbackUserListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        // Registers this fragment for load-more on mRecyclerView, in addition to pull-to-refresh.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        // Offline, no request is sent; instead a message is shown whose click reruns this network
        // check.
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

    /**
     * Holds the one in-flight list request. onRefresh and onLoad replace it, and onDestroyView
     * cancels it so no reply arrives after the view is gone.
     */
    protected Disposable disposable;

    @Override
    public void onDestroyView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Skips the request once the host activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Always requests page 1 with the adapter's page size. A thrown error becomes an event
        // with code -1 and a null list, so the adapter can show the failure.
        disposable = FeedbackHttpClient.userList(activity, mAdapter.getPageSize(), 1).observeToEasyList(Feedback.class).subscribe(new Consumer<EasyListEvent<Feedback>>() {
            @Override
            public void accept(final EasyListEvent<Feedback> circlePostListEvent) throws Throwable {
                onEventMainThread(circlePostListEvent, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                onEventMainThread(new EasyListEvent<Feedback>(-1, throwable.getMessage(), null, null), 1);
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
        // Asks for the page after the adapter's current one; if the adapter holds page 2, this
        // requests page 3.
        disposable = FeedbackHttpClient.userList(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(Feedback.class).subscribe(new Consumer<EasyListEvent<Feedback>>() {
            @Override
            public void accept(final EasyListEvent<Feedback> circlePostListEvent) throws Throwable {
                // The page number is read again from the adapter when the reply arrives and passed
                // on as the page these items belong to.
                onEventMainThread(circlePostListEvent, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                onEventMainThread(new EasyListEvent<Feedback>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
            }
        });
    }

    /**
     * The int argument is the page number of the reply, handed to setPageItems. The retry listener
     * reruns onInitData, starting again from the network check.
     */
    public void onEventMainThread(final EasyListEvent<Feedback> response, int pageSize) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, response.code, response.message, response.list, pageSize, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInitData();
            }
        });
    }

    class FeedbackUserListAdapter extends CommonAdapter<Feedback> {
        public FeedbackUserListAdapter(EasyActivity activity) {
            super(activity, R.layout.feedback_user_list_item);
        }

        @Override
        public void convert(ViewHolder holder, Feedback item, int position) {
            if (item == null) {
                return;
            }
            holder.setText(R.id.feedback_user_list_item_tag, item.getTag());
            holder.setText(R.id.feedback_user_list_item_content, item.getContent());
            holder.setText(R.id.feedback_user_list_item_createAt, item.getCreateAt());
            // Each row builds a new four-column grid and image adapter every time it is bound.
            RecyclerView recyclerView = holder.getView(R.id.feedback_user_list_item_recyclerview);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
            recyclerView.setAdapter(new FeedbackUserListImageAdapter(activity, item.getImages()));
        }
    }

    /**
     * Uses the same tile layout as the feedback form's image grid, with the delete button hidden,
     * so tiles only display images.
     */
    class FeedbackUserListImageAdapter extends CommonAdapter<String> {

        public FeedbackUserListImageAdapter(EasyActivity activity, List<String> datas) {
            super(activity, R.layout.circle_post_add_image_item, datas);
        }

        @Override
        public void convert(ViewHolder holder, String item, int position) {
            if (item == null) {
                return;
            }
            holder.setVisibility(R.id.circle_post_add_image_item_delete, View.GONE);
            GlideUtils.with(activity).load(item).into((ImageView) holder.getView(R.id.circle_post_add_image_item));
        }
    }
}
