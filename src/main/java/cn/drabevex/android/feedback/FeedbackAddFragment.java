/*
 * Shows a feedback form with a tag chooser, a text field, a contact field and up to four picked
 * images, and submits it through FeedbackHttpClient.add. Starting values for the tag and text come
 * from fragment arguments, and the tag choices come from a semicolon-separated preference with a
 * built-in default. The picked image paths live in mChooseImgList. The selector result replaces
 * that list and the delete buttons shrink it, and each change goes through refreshImgItem, which
 * rebuilds the grid with a trailing add tile. Submission checks the tag and then the text, shows a
 * loading dialog, and on the reply shows a notice whose button finishes the activity with
 * RESULT_OK.
 */
package cn.drabevex.android.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.imageselector.ImageSelector;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.umeng.PushAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class FeedbackAddFragment extends EasyFragment implements View.OnClickListener {

    private RadioGroup mRadioGroup;
    private EditText mContentEditText;
    private EditText mContactInfoEditText;
    private RecyclerView mRecyclerView;
    private FeedbackAddImageListAdapter mAdapter;
    /**
     * Paths of the chosen images. refreshImgItem copies this list into the adapter, so the grid
     * reflects a change only after that call.
     */
    private ArrayList<String> mChooseImgList = new ArrayList<>();//图片列表
    /**
     * Passed unchanged to the submit request. The constructor gives it no default, so it may be
     * null, which the client sends as an empty string.
     */
    private String custom;

    /**
     * These defaults make the argument reads below return "" instead of null when a caller does
     * not put these keys.
     */
    public FeedbackAddFragment() {
        put("content", "");
        put("tag", "");
        put("param", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_add_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        custom = getArguments().getString("custom");

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.setting_feedback);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The list action is added only when a push device token is available, since the page it
        // opens carries that token as a query value.
        String deviceToken = PushAgentUtils.getDeviceToken(activity);
        if (!TextUtils.isEmpty(deviceToken)) {
            titleBar.setRightAction(new TitleBar.AbstractAction(getString(R.string.feedback_user_list_title)) {
                @Override
                public void performAction(View view) {
                    EasyTypeAction.startAction(FeedbackAddFragment.this.activity, "我的反馈", "url", "https://service.example/feedback/userList?deviceToken=" + deviceToken);
                }
            });
        }

        mRadioGroup = ViewFindUtils.findView(view, R.id.feedback_add_tag);

        // If the stored template is empty, the whole tag section is hidden. No button can then be
        // checked, so submission always stops at the tag check in onClick.
        String tagsString = PreferencesUtils.get(activity, "feedback_tags_template", "功能异常;体验问题;产品建议;其他");
        if (TextUtils.isEmpty(tagsString)) {
            mRadioGroup.setVisibility(View.GONE);
            ViewFindUtils.setVisibility(view, R.id.feedback_add_tag_title, View.GONE);
        } else {
            String tag = getArguments().getString("tag");
            mRadioGroup.setVisibility(View.VISIBLE);
            ViewFindUtils.setVisibility(view, R.id.feedback_add_tag_title, View.VISIBLE);
            // Empty pieces, as from ";;" or a trailing ";", are skipped, so the default template
            // yields four buttons.
            String[] tagsArray = tagsString.split(";");
            for (String s : tagsArray) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.feedback_add_radio_button_layout, mRadioGroup, false);
                radioButton.setText(s);
                mRadioGroup.addView(radioButton);
                // Preselects the button whose text equals the passed tag, once the group has given
                // it an id. If nothing matches, no button is checked and the user must pick one.
                if (TextUtils.equals(tag, s)) {
                    radioButton.setChecked(true);
                }
            }
        }

        mContentEditText = ViewFindUtils.findView(view, R.id.feedback_add_content);
        mContentEditText.setText(getArguments().getString("content"));
        mContactInfoEditText = ViewFindUtils.findView(view, R.id.feedback_add_contact_info);
        ViewFindUtils.setOnClickListener(view, R.id.feedback_add_submit, this);

        // Without a signed-in user the image picker is hidden; FeedbackHttpClient.add also uploads
        // images only when a user is present.
        if (UserBaseUtils.getCurUser(activity, false) == null) {
            ViewFindUtils.setVisibility(view, R.id.feedback_add_img_title, View.GONE);
            ViewFindUtils.setVisibility(view, R.id.feedback_add_image_recyclerview, View.GONE);
        }

        mAdapter = new FeedbackAddImageListAdapter(activity);
        mRecyclerView = ViewFindUtils.findView(view, R.id.feedback_add_image_recyclerview);
        // Four columns match the four-image limit, so a full selection fills exactly one row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        refreshImgItem();
    }

    /**
     * Builds the grid items from mChooseImgList, plus an empty string as the add tile while fewer
     * than four images are chosen. For example, two images give three items, while four images
     * give four items and no add tile.
     */
    public void refreshImgItem() {
        // Recreates the list if it is null, so the size check here and later removals can run.
        if (mChooseImgList == null) {
            mChooseImgList = new ArrayList<>();
        }
        ArrayList<String> images = new ArrayList<>();
        images.addAll(mChooseImgList);
        int maxImage = 4;
        if (mChooseImgList.size() < maxImage) {
            images.add("");
        }
        mAdapter.setItems(images, maxImage);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_add_submit) {
            // The tag is checked before the text, so when both are missing only the tag hint
            // shows. A negative id means no button is checked.
            if (mRadioGroup.getCheckedRadioButtonId() < 0) {
                ToastUtils.show(activity, R.string.feedback_add_tag_hint);
                return;
            } else if (TextUtils.isEmpty(mContentEditText.getText())) {
                ToastUtils.show(activity, R.string.feedback_add_content_hint);
                return;
            }

            // The tag sent is the checked button's label text, not its id.
            RadioButton radioButton = ViewFindUtils.getView(mRadioGroup, mRadioGroup.getCheckedRadioButtonId());
            String tag = radioButton.getText().toString();

            // The dialog stays until the callback below dismisses it. The client also calls this
            // callback, with code -1, when the request throws.
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);

            // The empty first string is the parentId, which the client sends as empty.
            FeedbackHttpClient.add(activity, "", PushAgentUtils.getDeviceToken(activity.getApplicationContext()), mContentEditText.getText().toString(), mChooseImgList, mContactInfoEditText.getText().toString(), tag, custom, new Consumer<EasyBaseEvent>() {
                @Override
                public void accept(EasyBaseEvent response) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content("提交成功").positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }).show(activity);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 10041 that carries data replaces the selection;
        // any other result keeps the current images.
        if (requestCode == 10041 && resultCode == Activity.RESULT_OK && data != null) {
            mChooseImgList = ImageSelector.getSelectList(data);
            refreshImgItem();
        }
    }

    /**
     * Binds the image grid. An empty item is the add tile, and any other item is a chosen image
     * path with a delete button.
     */
    class FeedbackAddImageListAdapter extends CommonAdapter<String> {
        public FeedbackAddImageListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, final String item, int position) {
            if (item == null) {
                return;
            }
            // Every tile, image or add tile, opens the selector preloaded with the current
            // selection; its returned list replaces mChooseImgList in onActivityResult instead of
            // being appended.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped, so one tap opens one selector.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    ImageSelector.create().multiMode(true).maxCount(4).showCamera(true).selectList(mChooseImgList).start(activity);
                }
            });
            if (TextUtils.isEmpty(item)) {
                ImageView imageView = holder.getView(R.id.circle_post_add_image_item);
                imageView.setImageResource(R.drawable.circle_post_add_image);
                holder.setVisible(R.id.circle_post_add_image_item_delete, false);
            } else {
                GlideUtils.with(activity).load(item).into((ImageView) holder.getView(R.id.circle_post_add_image_item));
                holder.setVisible(R.id.circle_post_add_image_item_delete, true);
                holder.setOnClickListener(R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // Removes the first path equal to item, then rebuilds the grid, which
                        // brings back the add tile once fewer than four remain.
                        mChooseImgList.remove(item);
                        refreshImgItem();
                    }
                });
            }
        }
    }
}
