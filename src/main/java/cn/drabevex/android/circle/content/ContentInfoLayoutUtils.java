/*
 * Turns a list of typed content entries into child views of a container, one inflated layout per
 * entry. The container is filled only once: a container that already has children, or a null or
 * empty list, leaves everything unchanged.
 */
package cn.drabevex.android.circle.content;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;

import java.util.List;

public class ContentInfoLayoutUtils {
    public static void addContentInfoLayout(LinearLayout linearLayout, List<ContentInfo> contents) {
        if (linearLayout == null || linearLayout.getChildCount() > 0 || contents == null || contents.size() <= 0) {
            return;
        }
        int padding = DimenUtils.dp2px(linearLayout.getContext(), 12.0F);
        // Sets 12dp padding on all sides and makes the container visible only when there is
        // content to show.
        linearLayout.setPadding(padding, padding, padding, padding);
        linearLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < contents.size(); i++) {
            ContentInfo contentInfo = contents.get(i);
            // Entries whose type is neither "image" nor "text" are skipped. An image entry loads
            // its content as the image source, and a text entry shows its content as text.
            if (TextUtils.equals(contentInfo.getDataType(), "image")) {
                View imageLayout = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.circle_post_content_data_image_layout, linearLayout, false);
                linearLayout.addView(imageLayout);
                GlideUtils.with(linearLayout.getContext()).load(contentInfo.getDataContent()).intoTarget((ImageView) ViewFindUtils.findView(imageLayout, R.id.circle_post_content_data_image));
            }
            if (TextUtils.equals(contentInfo.getDataType(), "text")) {
                View textView = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.circle_post_content_data_text_layout, linearLayout, false);
                linearLayout.addView(textView);
                // Appending "" turns a null content into the text "null" instead of passing null.
                ViewFindUtils.setText(textView, R.id.circle_post_content_data_text, contentInfo.getDataContent() + "");
            }
        }
    }
}
