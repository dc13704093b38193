/*
 * Puts a one-item image banner into a host container when stored preferences describe one. The
 * banner image, type, action and args come from four preference keys; the layout is built only if
 * the container exists, is still empty, and the image, type and action are all non-empty. Tapping
 * the image logs the action and starts it through EasyTypeAction.
 */
package cn.drabevex.android.user;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.banner.EasyBanner;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserSmallBannerUtils {
    public static void addUserSmallBannerLayout(EasyActivity activity, int layoutId) {
        ViewGroup layoutView = ViewFindUtils.findView(activity, layoutId);
        // The empty-container check makes repeat calls harmless, because a second call finds the
        // banner already added and does nothing.
        if (layoutView != null && layoutView.getChildCount() <= 0) {
            String banner = PreferencesUtils.get(activity, "user_small_banner_banner", "");
            String type = PreferencesUtils.get(activity, "user_small_banner_type", "");
            String action = PreferencesUtils.get(activity, "user_small_banner_action", "");
            String args = PreferencesUtils.get(activity, "user_small_banner_args", "");
            // Args is not checked, so a banner may run with empty args.
            if (!TextUtils.isEmpty(banner) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(action)) {
                EasyBannerLayout bannerLayout = new EasyBannerLayout(activity);
                bannerLayout.setSquareWeight(9, 2);
                bannerLayout.setEasyBannerAdapter(new CommonLoopAdapter<EasyBanner>(activity, R.layout.easy_banner_item) {
                    @Override
                    public void convert(ViewHolder holder, final EasyBanner item, int position) {
                        if (item != null) {
                            ImageView imageView = holder.findView(R.id.easy_banner_item_img);
                            GlideUtils.with(activity).load(item.getBanner()).placeholder(R.drawable.banner_default).into(imageView);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ClickUtils.isFastClick()) {
                                        return;
                                    }
                                    // The type and action are checked again at tap time before
                                    // logging and starting the action.
                                    if (item != null && !TextUtils.isEmpty(item.getType()) && !TextUtils.isEmpty(item.getAction())) {
                                        AppAgentUtils.onEvent(activity, "USER_SMALL_BANNER_ITEM_CLICK", ""+item.getAction());
                                        EasyTypeAction.startAction(activity, "", ""+item.getType(), ""+item.getAction(), ""+item.getArgs());
                                    }
                                }
                            });
                        }
                    }
                });
                EasyBanner smallBanner = new EasyBanner();
                smallBanner.setBanner(banner);
                smallBanner.setType(type);
                smallBanner.setAction(action);
                smallBanner.setArgs(args);
                // The list always holds exactly this one preference-built item, which is why the
                // indicator is hidden.
                List<EasyBanner> items = new ArrayList<>();
                items.add(smallBanner);
                bannerLayout.setItems(items);
                bannerLayout.hideBannerIndicator();
                bannerLayout.startLoopWhenMultiple(3000);
                layoutView.addView(bannerLayout);
                // The container is made visible only after the banner is added, so it is left
                // untouched when no banner is configured.
                layoutView.setVisibility(View.VISIBLE);
            }
        }
    }
}
