/*
 * Shows a paged, pull-to-refresh list of comments from CircleHttpClient.userPostCommentList, with
 * no title bar and no circle id. The fetch, paging and disposal steps match the circle post list:
 * onInitData checks the network, onRefresh loads page 1, onLoad loads the next page, and
 * onEventMainThread passes each result to setPageItems. The inner adapter shows each comment with
 * its author, a labelled post title, a relative time and the comment's first text. Tapping a row
 * always opens the commented post's detail screen.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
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
import cn.drabevex.android.circle.content.ContentInfoUtils;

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
import com.dalviria.easyandroid.util.time.DateTimeFormatUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleUserPostCommentListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CircleUserPostCommentListAdapter mAdapter;

    /**
     * Holds the single request in flight; a new refresh or load disposes of it first.
     */
    protected Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has no title bar, so unlike the post list no title is set.
        return inflater.inflate(R.layout.common_list_recyclerview_no_titlebar_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        mAdapter = new CircleUserPostCommentListAdapter(activity);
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
            // When offline, a message appears instead, and tapping it repeats this network check.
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
        // Disposes the pending request so its callback cannot touch views after they are gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) return;
        // Cancels an earlier refresh or load so its late response cannot overwrite this one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Only a page size and a page number are sent, starting at page 1 for a refresh.
        disposable = CircleHttpClient.userPostCommentList(activity, mAdapter.getPageSize(), 1).observeToEasyList(CirclePostComment.class).subscribe(new Consumer<EasyListEvent<CirclePostComment>>() {
            @Override
            public void accept(EasyListEvent<CirclePostComment> event) throws Throwable {
                onEventMainThread(event, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                // A failure becomes a code -1 event with a null list and goes through the normal
                // result path.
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
        // Requests the page after the adapter's current page, e.g. current page 1 leads to page 2.
        disposable = CircleHttpClient.userPostCommentList(activity, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(CirclePostComment.class).subscribe(new Consumer<EasyListEvent<CirclePostComment>>() {
            @Override
            public void accept(EasyListEvent<CirclePostComment> event) throws Throwable {
                onEventMainThread(event, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                onEventMainThread(new EasyListEvent<>(-1, e.getMessage(), null, null), mAdapter.getPage() + 1);
            }
        });
    }

    public void onEventMainThread(EasyListEvent<CirclePostComment> event, int loadtype) {
        // Ignores results that arrive once the fragment is no longer added.
        if(!isAdded()) return;
        // loadtype carries the page number (1 for a refresh), and the retry listener reruns
        // onInitData.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, loadtype, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInitData();
            }
        });
    }


    /**
     * Binds comment rows for this fragment, using the circle_user_post_comment_list_item layout.
     */
    class CircleUserPostCommentListAdapter extends CommonHeaderFooterAdapter<CirclePostComment> {
        public CircleUserPostCommentListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_user_post_comment_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final CirclePostComment item, int position) {
            // A null item leaves the row's views as they were bound before.
            if(item != null) {
                GlideUtils.with(activity).load(item.getCreateUserAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into((ImageView) holder.getView(R.id.circle_user_post_comment_list_item_user_avatar));
                holder.setText(R.id.circle_user_post_comment_list_item_user_nickname, "" + item.getCreateUserName());
                // The localized label and colon are coloured with easy_item_text, followed by a
                // space and the unstyled post title.
                holder.setText(R.id.circle_user_post_comment_list_item_post_title, new Spanny(activity.getString(R.string.circle_user_post_list_comment_tips) + ":", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_item_text))).append(" " + item.getPostTitle()));
                holder.setText(R.id.circle_user_post_comment_list_item_createat, new Spanny(DateTimeFormatUtils.formatRelativeTime(activity, item.getCreateAt())));
                // Only the text returned by ContentInfoUtils.getFirstText for the comment's
                // content is shown; images are not.
                holder.setText(R.id.circle_user_post_comment_list_item_comment_content, ContentInfoUtils.getFirstText(item.getCommentContent()));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) return;
                        AppAgentUtils.onEvent(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        // There is no custom-action branch here; the row always opens
                        // CirclePostDetailActivity by class name for the comment's post id.
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.circle.CirclePostDetailActivity", "postId=" + item.getPostId());
                    }
                });
            }
        }
    }
}
