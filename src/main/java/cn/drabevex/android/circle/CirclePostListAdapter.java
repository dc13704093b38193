/*
 * Turns each CirclePost into one list row: the author's avatar and name, a relative time, the
 * reply count, the upvote state, a bold title, the first text block and up to three image
 * thumbnails. Tapping upvote updates the row at once, records the post as upvoted through
 * CircleUtils, and then sends the request. On a zero result code it finds the post in the adapter
 * list by id, raises its stored count, and rebinds that row at its header-offset position. Tapping
 * the row either starts the post's own action or opens the post detail screen.
 */
package cn.drabevex.android.circle;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfo;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.time.DateTimeFormatUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * Extends a header/footer wrapper adapter, so adapter list indexes and RecyclerView positions
 * differ by getHeadersCount().
 */
public class CirclePostListAdapter extends CommonHeaderFooterAdapter<CirclePost> {


    public CirclePostListAdapter(EasyActivity activity) {
        super(activity, R.layout.circle_post_list_item);
    }

    /**
     * convert looks up the same view ids in whatever layout id is passed here.
     */
    public CirclePostListAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    /**
     * Keeps only content entries whose data type is "image", ignoring case, in their original
     * order; a null item or null or empty content gives an empty list, never null.
     */
    public ArrayList<ContentInfo> getItemContentImageList(CirclePost item) {
        ArrayList<ContentInfo> contentImages = new ArrayList<>();
        if (item != null && item.getPostContent() != null && item.getPostContent().size() > 0) {
            for (int i = 0; i < item.getPostContent().size(); i++) {
                if("image".equalsIgnoreCase(item.getPostContent().get(i).getDataType())) {
                    contentImages.add(item.getPostContent().get(i));
                }
            }
        }
        return contentImages;
    }

    @Override
    public void convert(ViewHolder holder, final CirclePost item, int position) {
        if(item != null) {
            GlideUtils.with(activity).load(item.getCreateUserAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into((ImageView) holder.getView(R.id.circle_post_list_item_user_avatar));
            // Concatenating with "" converts the name, the formatted time and the counts to text
            // before setText.
            holder.setText(R.id.circle_post_list_item_user_nickname, "" + item.getCreateUserName());
            holder.setText(R.id.circle_post_list_item_createat, "" + DateTimeFormatUtils.formatRelativeTime(activity, item.getCreateAt()));
            holder.setText(R.id.circle_post_list_item_reply_qty, "" + item.getReplyQty());
            // A count of zero or less shows the localized upvote label instead of a number, e.g. 0
            // gives the label and 7 gives "7".
            holder.setText(R.id.circle_post_list_item_upvote, item.getUpvoteQty()<=0 ? activity.getString(R.string.circle_post_upvote): "" + item.getUpvoteQty());
            // The selected state is read from CircleUtils for each post, so a recycled row does
            // not keep the previous post's upvote mark.
            holder.getView(R.id.circle_post_list_item_upvote).setSelected(CircleUtils.isCirclePostSelected(activity, item));
            holder.setOnClickListener(R.id.circle_post_list_item_upvote, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()) return;
                    // A selected button means this post is already upvoted, so a second tap does
                    // nothing.
                    if (holder.getView(R.id.circle_post_list_item_upvote).isSelected()) return;
                    // Optimistic display only: 0 shows "1" and 4 shows "5". The item's stored
                    // count is left unchanged until the server answers with code 0.
                    holder.setText(R.id.circle_post_list_item_upvote, item.getUpvoteQty()<=0 ? "1": "" + (item.getUpvoteQty() + 1));
                    holder.getView(R.id.circle_post_list_item_upvote).setSelected(true);
                    CircleUtils.setCirclePostSelected(activity, item, true);

                    CircleHttpClient.postUpvote(activity, "" + item.getPostId()).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent event) throws Throwable {
                            if(event.code == 0) {
                                // Finds the post again by id rather than using the bound position,
                                // because the list can change while the request is in flight; ids
                                // are compared as strings.
                                String pid = "" + item.getPostId();
                                for (int i = 0; i < getList().size(); i++) {
                                    if(TextUtils.equals(""+getItem(i).getPostId(), pid)) {
                                        getItem(i).setUpvoteQty(getItem(i).getUpvoteQty() + 1);
                                        // Adds the header count to turn the list index into an
                                        // adapter position, e.g. one header and index 2 give 3.
                                        // The rebind then shows the incremented stored count.
                                        notifyItemChanged(getHeadersCount() + i);
                                        break;
                                    }
                                }
                            }else {
                                // A non-zero code leaves the optimistic text and selection in
                                // place and shows the server message.
                                ToastUtils.show(activity, ""+event.message);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable ex) throws Throwable {
                            ToastUtils.show(activity, "" + ex.getMessage());
                        }
                    });
                }
            });


            // A null or empty title hides the view. Otherwise the title is wrapped in a bold
            // StyleSpan.
            if(!TextUtils.isEmpty(item.getPostTitle())) {
                holder.setText(R.id.circle_post_list_item_title, new Spanny(item.getPostTitle(), new StyleSpan(Typeface.BOLD)));
                holder.setVisible(R.id.circle_post_list_item_title, true);
            }else {
                // The text is cleared as well as hidden, so a recycled row cannot show an earlier
                // post's title.
                holder.setText(R.id.circle_post_list_item_title, "");
                holder.setVisible(R.id.circle_post_list_item_title, false);
            }

            // A single pass collects every image entry and keeps the first non-empty text. An
            // empty text entry does not block a later one, e.g. ["", "hi"] gives "hi".
            String contentText = null;
            ArrayList<ContentInfo> contentImages = new ArrayList<>();
            if (item.getPostContent() != null && item.getPostContent().size() > 0) {
                for (int i = 0; i < item.getPostContent().size(); i++) {
                    if("image".equalsIgnoreCase(item.getPostContent().get(i).getDataType())) {
                        contentImages.add(item.getPostContent().get(i));
                    }
                    if("text".equalsIgnoreCase(item.getPostContent().get(i).getDataType()) && TextUtils.isEmpty(contentText)) {
                        contentText = item.getPostContent().get(i).getDataContent();
                    }
                }
            }
            if(!TextUtils.isEmpty(contentText)) {
                holder.setText(R.id.circle_post_list_item_content_text, contentText);
                holder.setVisible(R.id.circle_post_list_item_content_text, true);
            }else {
                holder.setText(R.id.circle_post_list_item_content_text, "");
                holder.setVisible(R.id.circle_post_list_item_content_text, false);
            }

            if(contentImages.size() > 0) {
                holder.setVisible(R.id.circle_post_list_item_content_image_layout, true);
                // The total-count label appears only when there are more than three images, e.g. 5
                // images show three thumbnails and the count 5.
                holder.setVisible(R.id.circle_post_list_item_content_image_size, contentImages.size() > 3);
                holder.setText(R.id.circle_post_list_item_content_image_size, "共" + contentImages.size() + "张");
                for (int i = 0; i < 3; i++) {
                    // The thumbnail view ids are resolved by name, with suffixes 0, 1 and 2.
                    int iconId = ResourceUtils.getId(activity, "circle_post_list_item_content_image_" + i);
                    if(i < contentImages.size()) {
                        holder.setVisibility(iconId, View.VISIBLE);
                        GlideUtils.with(activity).load(contentImages.get(i).getDataContent()).placeholder(R.drawable.image_default).into((ImageView) holder.getView(iconId));
                    }else {
                        // INVISIBLE rather than GONE keeps the empty slots' space, so one or two
                        // thumbnails keep the same size and position as three.
                        holder.setVisibility(iconId, View.INVISIBLE);
                    }
                }
            }else {
                holder.setVisible(R.id.circle_post_list_item_content_image_layout, false);
            }



            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()) return;
                    // A non-empty action starts the post's own type, action and args. Otherwise
                    // CirclePostDetailActivity is opened by class name with "postId=<id>". Both
                    // branches log the same analytics event.
                    if(!TextUtils.isEmpty(item.getAction())) {
                        AppAgentUtils.onEvent(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        EasyTypeAction.startAction(activity, "", item.getType(), item.getAction(), item.getArgs());
                    }else {
                        AppAgentUtils.onEvent(activity, "CIRCLE_POST_LIST_ITEM_CLICK", "CIRCLE_POST_DETAIL");
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.circle.CirclePostDetailActivity", "postId=" + item.getPostId());
                    }
                }
            });

        }
    }
}
