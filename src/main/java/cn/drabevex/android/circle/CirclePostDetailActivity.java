/*
 * Shows one circle post with its paged comment list, and lets the signed-in user upvote, share or
 * report the post, copy or report a comment, and add a comment. onCreate reads the postId extra,
 * binds views and wires listeners. onInitData checks the network and calls onRefresh for page 1,
 * and scrolling to the end calls onLoad for the next page. Both send their result, or a failure
 * turned into a code -1 event, to onEventMainThread. That method fills the post header once and
 * hands each page of comments to the adapter. A single disposable field is shared by refresh and
 * load, so starting one cancels whichever request is still pending.
 */
package cn.drabevex.android.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.biz.BizInfoLayoutUtils;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.circle.content.ContentInfoLayoutUtils;
import cn.drabevex.android.circle.content.ContentInfoUtils;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlUtils;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;

import com.google.gson.JsonObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyPreferences;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.eventbus.bean.EasyObjectEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ErrorTipsUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.ClipboardUtils;
import com.dalviria.easyandroid.util.system.KeyboardUtils;
import com.dalviria.easyandroid.util.time.DateTimeFormatUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.util.umeng.SocialUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CirclePostDetailActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, View.OnClickListener {
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PostDetailCommentListAdapter mAdapter;
    private RelativeLayout commentLayout;
    private EditText commentInput;

    /**
     * Post from the latest successful response, replaced on every code 0 event; the click handlers
     * read it for ids, counts and share text.
     */
    private CirclePost mPost;
    private ImageView userAvatarView;
    private TextView userNickNameView;
    private LinearLayout bizLayout;
    private LinearLayout postContentLayout;
    private TextView postCreateAtView;
    private TextView postUpVoteQtyTextView;
    private TextView postTitleTextView;
    private TextView commentQtyText;
    private TextView commentEmptyView;

    /**
     * The detail request currently in flight; onRefresh and onLoad each dispose it before
     * replacing it, so at most one page request is pending.
     */
    protected Disposable disposable;

    /**
     * Every request for the post, its comments, a new comment and its upvote state is keyed on
     * this id.
     */
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        postId = getIntent().getStringExtra("postId");
        // Without a post id there is nothing to request, so the activity closes before its layout
        // is inflated and before any view field is bound.
        if (TextUtils.isEmpty(postId)) {
            finish();
            return;
        }

        setContentView(R.layout.circle_post_detail_activity);

        mLoadingLayout = ViewFindUtils.findView(this, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(this, R.id.circle_post_detail_comment_recyclerview);

        commentLayout = ViewFindUtils.findView(this, R.id.circle_post_detail_comment_layout);
        commentInput = ViewFindUtils.findView(this, R.id.circle_post_detail_comment_input);
        // The submit button goes through onClick, which ignores fast repeat taps and needs a
        // current user.
        ViewFindUtils.setOnClickListener(this, R.id.circle_post_detail_comment_submit, this);

        mTitleBar.setTitle(R.string.circle_post_detail_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));

        userAvatarView = ViewFindUtils.findView(this, R.id.circle_post_detail_head_user_avatar);
        userNickNameView = ViewFindUtils.findView(this, R.id.circle_post_detail_head_user_nickname);
        bizLayout = ViewFindUtils.findView(this, R.id.circle_post_detail_head_biz_layout);
        postContentLayout = ViewFindUtils.findView(this, R.id.circle_post_detail_head_content_layout);
        postCreateAtView = ViewFindUtils.findView(this, R.id.circle_post_detail_head_createat);
        postUpVoteQtyTextView = ViewFindUtils.findView(this, R.id.circle_post_detail_head_upvote);
        postTitleTextView = ViewFindUtils.findView(this, R.id.circle_post_detail_head_title);

        // The comment-count header is bound through this id and shows the reply quantity.
        commentQtyText = ViewFindUtils.findView(this, R.id.goods_list_mark_title_title);
        commentEmptyView = ViewFindUtils.findView(this, R.id.circle_post_detail_comment_empty);
        ViewFindUtils.setOnClickListener(this, R.id.circle_post_detail_head_upvote, this);
        ViewFindUtils.setOnClickListener(this, R.id.circle_post_detail_head_share, this);
        ViewFindUtils.setOnClickListener(this, R.id.circle_post_detail_head_report, this);

        mAdapter = new PostDetailCommentListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list takes no part in nested scrolling with its parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRefreshLayout.setOnRefreshListener(this);
        // Reaching the end of this RecyclerView triggers onLoad for the next comment page.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        // Puts the cursor after any text already in the input.
        commentInput.setSelection(commentInput.getText().length());
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action submits the comment directly, bypassing the
                // fast-click and current-user checks that the submit button goes through in
                // onClick.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onCirclePostCommentSubmitClick(v);
                    return true;
                }
                return false;
            }
        });
        // INVISIBLE keeps the input bar's space, and it is shown only after the first successful
        // response.
        commentLayout.setVisibility(View.INVISIBLE);

        KeyboardUtils.hideKeyboardOnTouch(ViewFindUtils.findView(this, R.id.circle_post_detail_main_layout));
    }

    @Override
    public void onInitData() {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to SocialUtils, since the share panel is opened
        // from this activity.
        SocialUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialUtils.release(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the refresh spinner when leaving, so a pending request doesn't leave it spinning.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Requests are not started once the activity is destroyed.
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        // Cancels a pending refresh or load, so its late result cannot overwrite this one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Success and failure both reach onEventMainThread with page 1, and an error becomes a
        // code -1 event carrying the exception message, so one error display covers both.
        disposable = CircleHttpClient.postDetail(this, postId, 1)
                .observeToEasyObject(CirclePost.class)
                .subscribe(new Consumer<EasyObjectEvent<CirclePost>>() {
                    @Override
                    public void accept(EasyObjectEvent<CirclePost> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        onEventMainThread(new EasyObjectEvent<CirclePost>(-1, e.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = CircleHttpClient.postDetail(this, postId, mAdapter.getPage() + 1)
                .observeToEasyObject(CirclePost.class)
                .subscribe(new Consumer<EasyObjectEvent<CirclePost>>() {
                    @Override
                    public void accept(EasyObjectEvent<CirclePost> event) throws Throwable {
                        onEventMainThread(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        onEventMainThread(new EasyObjectEvent<CirclePost>(-1, e.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    /**
     * Single handler for every page response. The loading overlay and both spinners are cleared
     * first, whatever the outcome.
     */
    public void onEventMainThread(EasyObjectEvent<CirclePost> event, int page) {
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        mLoadingLayout.hide();
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setLoading(false);
        // Only code 0 counts as success; any other code, including the -1 from a thrown error,
        // shows the error tip.
        if (event.code == 0) {
            mPost = event.data;

            // commentList stays null when the response has no commentList array, while an array
            // that fails to parse is passed on as an empty list.
            List<CirclePostComment> commentList = null;
            if (event != null && event.extra instanceof JsonObject) {
                JsonObject extra = (JsonObject) event.extra;
                if (GsonUtils.hasJsonArray(extra, "commentList")) {
                    try {
                        commentList = GsonUtils.fromJsonArray(extra.get("commentList"), CirclePostComment.class);
                    } catch (Exception e) {
                    }
                    if (commentList == null) {
                        commentList = new ArrayList<>();
                    }
                }
            }

            // The header is filled only while the content layout has no children, so later pages
            // and refreshes don't append the content views again. Avatar, name, time, content, biz
            // info and upvote count therefore keep the first response's values, while title and
            // reply count below update on every response.
            if (postContentLayout.getChildCount() <= 0) {
                ViewFindUtils.setVisibility(this, R.id.circle_post_detail_layout, View.VISIBLE);
                GlideUtils.with(this).load(mPost.getCreateUserAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(userAvatarView);
                userNickNameView.setText("" + mPost.getCreateUserName());
                postCreateAtView.setText("" + mPost.getCreateAt());
                ContentInfoLayoutUtils.addContentInfoLayout(postContentLayout, mPost.getPostContent());
                BizInfoLayoutUtils.addBizInfoGoodsLayout(bizLayout, mPost.getBizInfo());
                // A count of zero or less shows the upvote label instead of a number.
                postUpVoteQtyTextView.setText(mPost.getUpvoteQty() <= 0 ? getString(R.string.circle_post_upvote) : "" + mPost.getUpvoteQty());
                // The selected state comes from CircleUtils for this post, and onClick uses the
                // view's selected state to block a second upvote.
                postUpVoteQtyTextView.setSelected(CircleUtils.isCirclePostSelected(this, mPost));
            }

            // The adapter gets this page's comments together with the page number they belong to.
            mAdapter.setPageItems(commentList, page);
            commentLayout.setVisibility(View.VISIBLE);

            // A non-empty title is shown in bold, and an empty one hides the view.
            postTitleTextView.setText(TextUtils.isEmpty(mPost.getPostTitle()) ? "" : new Spanny(mPost.getPostTitle(), new StyleSpan(Typeface.BOLD)));
            postTitleTextView.setVisibility(TextUtils.isEmpty(mPost.getPostTitle()) ? View.GONE : View.VISIBLE);

            // The reply quantity is prefixed to the label string, e.g. 12 gives "12" followed by
            // the resource text.
            commentQtyText.setText(mPost.getReplyQty() + getString(R.string.circle_post_detail_comment_count));
            // The empty-comments view is based on the adapter's whole list after this page is
            // applied, not on this page alone.
            commentEmptyView.setVisibility(mAdapter.getList().size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            // ErrorTipsUtils chooses the text from the event message, with the generic loading
            // error as fallback. Retrying goes back through onInitData, so the network is checked
            // again.
            mLoadingLayout.showText(ErrorTipsUtils.getTipString(this, event.message, getString(R.string.tips_loading_error)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        UserBase user = UserBaseUtils.getCurUser(this);
        if (user == null) {
            return;
        }

        if (v.getId() == R.id.circle_post_detail_comment_submit) {
            onCirclePostCommentSubmitClick(v);
        }

        if (v.getId() == R.id.circle_post_detail_head_upvote) {
            // An already-selected upvote view means this post was upvoted, so no second request is
            // sent.
            if (postUpVoteQtyTextView.isSelected()) {
                return;
            }
            // Optimistic upvote: count + 1 is shown immediately, and 0 shows "1". The stored count
            // on mPost increases only when the server accepts.
            postUpVoteQtyTextView.setText(mPost.getUpvoteQty() <= 0 ? "1" : "" + (mPost.getUpvoteQty() + 1));
            // Marks the view selected right away, so a further tap returns early.
            postUpVoteQtyTextView.setSelected(true);
            // Records the upvote in CircleUtils, the same source the header reads for the selected
            // state.
            CircleUtils.setCirclePostSelected(this, mPost, true);
            // Only a code 0 result raises the count stored on mPost; any other result leaves the
            // optimistic text as shown.
            CircleHttpClient.postUpvote(this, "" + mPost.getPostId()).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                @Override
                public void accept(EasyBaseEvent o) throws Throwable {
                    if (o.code == 0) {
                        mPost.setUpvoteQty(mPost.getUpvoteQty() + 1);
                    }
                }
            });
        }

        if (v.getId() == R.id.circle_post_detail_head_share) {
            // The share link is built from the server URL, the post id and the sharing user's id,
            // e.g. base + "/circle/postDetail?postId=42&uid=7".
            String longUrl = EasyPreferences.getServerUrl(this) + "/circle/postDetail?postId=" + mPost.getPostId() + "&uid=" + user.getUserId();
            // The loading dialog covers the shortening request and is dismissed first thing in its
            // callback.
            LoadingDialogFragment.newInstance().show(this);
            ShortUrlUtils.shorten(this, longUrl, new Consumer<EasyObjectEvent<ShortUrl>>() {
                @Override
                public void accept(EasyObjectEvent<ShortUrl> event) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(CirclePostDetailActivity.this);
                    String resultLongUrl = event.data.getLongUrl();
                    // Code 0 uses the shortened link; any other code falls back to the long URL
                    // carried in the response data.
                    String shareUrl = event.code == 0 ? event.data.getShortUrl() : resultLongUrl;
                    String shareTitle = mPost.getPostTitle();
                    // The description is the first text block of the post content, and the
                    // thumbnail is its first image, or none when there is no image.
                    String shareDesc = "" + ContentInfoUtils.getFirstText(mPost.getPostContent());
                    String shareImage = ContentInfoUtils.getFirstImage(mPost.getPostContent());
                    UMImage thumb = !TextUtils.isEmpty(shareImage) ? new UMImage(CirclePostDetailActivity.this, shareImage) : null;
                    UMWeb texts = new UMWeb(shareUrl, shareTitle, shareDesc, thumb);
                    SocialUtils.shareDisplayList(CirclePostDetailActivity.this, texts, null);
                }
            });
        }

        if (v.getId() == R.id.circle_post_detail_head_report) {
            // Reporting asks for confirmation first. On confirm, it logs an analytics event, sets
            // the same CircleUtils flag the upvote sets, and sends the report.
            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.circle_post_detail_action_report_ask).positiveButton(R.string.circle_post_detail_action_report, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment fragment, int which) {
                    AppAgentUtils.onEvent(CirclePostDetailActivity.this, "CIRCLE_POST_DETAIL", "CIRCLE_POST_DETAIL_HEAD_REPORT");
                    CircleUtils.setCirclePostSelected(CirclePostDetailActivity.this, mPost, true);
                    CircleHttpClient.postReport(CirclePostDetailActivity.this, "" + mPost.getPostId()).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent o) throws Throwable {
                            // Whatever the result code, the server's message is shown to the user.
                            ToastUtils.show(CirclePostDetailActivity.this, "" + o.message);
                        }
                    });
                }
            }).negativeButton(android.R.string.cancel, null)
                    .show(this);
        }
    }

    /**
     * An empty input is ignored. Otherwise the text is wrapped as one ContentInfo of type "text"
     * and posted for this post under a submitting dialog.
     */
    public void onCirclePostCommentSubmitClick(View v) {
        if (commentInput == null || TextUtils.isEmpty(commentInput.getText())) {
            return;
        }
        LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(this);
        final ArrayList<ContentInfo> contentList = new ArrayList<>();
        ContentInfo info = new ContentInfo();
        info.setDataType("text");
        info.setDataContent(commentInput.getText().toString());
        contentList.add(info);
        CircleHttpClient.postCommentAdd(CirclePostDetailActivity.this, postId, contentList).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
            @Override
            public void accept(EasyBaseEvent event) throws Throwable {
                // Clears the overlay and spinners as well as the dialog, so the screen is idle
                // whether or not the post succeeded.
                mLoadingLayout.hide();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                LoadingDialogFragment.dismissCurrent(CirclePostDetailActivity.this);
                // On success the keyboard is hidden and the input cleared, and onLoad fetches the
                // next page so the new comment can appear. The server message is toasted in every
                // case.
                if (event.code == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    commentInput.setText("");
                    onLoad();
                }
                ToastUtils.show(CirclePostDetailActivity.this, "" + event.message);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                // A thrown error only dismisses the dialog and toasts the exception message; the
                // typed text stays in the input.
                LoadingDialogFragment.dismissCurrent(CirclePostDetailActivity.this);
                ToastUtils.show(getBaseContext(), e.getMessage());
            }
        });
    }

    /**
     * Binds each comment row: avatar with a round crop, nickname, relative creation time and the
     * first text of the comment. An arrow opens a menu to copy or report that comment.
     */
    public class PostDetailCommentListAdapter extends CommonAdapter<CirclePostComment> {
        public PostDetailCommentListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_detail_comment_list_item);
        }

        @Override
        public void convert(final ViewHolder holder, final CirclePostComment item, int position) {
            // A null item leaves the recycled row's views as they were.
            if (item != null) {
                GlideUtils.with(activity).load(item.getCreateUserAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into((ImageView) holder.getView(R.id.circle_post_detail_comment_list_item_user_avatar));
                holder.setText(R.id.circle_post_detail_comment_list_item_user_nickname, "" + item.getCreateUserName());
                holder.setText(R.id.circle_post_detail_comment_list_item_createat, new Spanny(DateTimeFormatUtils.formatRelativeTime(activity, item.getCreateAt())));
                holder.setText(R.id.circle_post_detail_comment_list_item_comment_content, ContentInfoUtils.getFirstText(item.getCommentContent()));
                holder.setOnClickListener(R.id.circle_post_detail_comment_list_item_arrow, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        EasyAlertDialogFragment.newInstance().title(R.string.circle_post_detail_action_choose).items(new String[]{activity.getString(R.string.circle_post_detail_action_copy), activity.getString(R.string.circle_post_detail_action_report)}, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment fragment, int which) {
                                // Index 0 and 1 follow the order of the item array above: copy,
                                // then report.
                                if (which == 0) {
                                    ToastUtils.show(activity, R.string.social_copy_text_success);
                                    // Copies the text shown in the row's content view rather than
                                    // re-reading the comment.
                                    ClipboardUtils.copyToClipboard(activity, ((TextView) holder.getView(R.id.circle_post_detail_comment_list_item_comment_content)).getText().toString());
                                }
                                if (which == 1) {
                                    // Reports this comment by its id, then toasts the server's
                                    // message or the exception message.
                                    CircleHttpClient.postCommentReport(activity, "" + item.getCommentId()).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                                        @Override
                                        public void accept(EasyBaseEvent event) throws Throwable {
                                            ToastUtils.show(activity, event.message);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable e) throws Throwable {
                                            ToastUtils.show(activity, e.getMessage() + "");
                                        }
                                    });
                                }
                            }
                        }).show(activity);
                    }
                });
            }
        }
    }
}
