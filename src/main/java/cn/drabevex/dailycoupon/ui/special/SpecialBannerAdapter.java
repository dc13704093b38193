/*
 * Shows each Special in a looping banner as one image cell. convert loads the item's banner URL
 * into the cell with a placeholder, then attaches a click handler that records an analytics event
 * and passes the item's name, type, action and args to EasyTypeAction. A click does nothing when
 * ClickUtils reports it as too fast, or when the item's type or action is empty.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

public class SpecialBannerAdapter extends CommonLoopAdapter<Special> {

    public SpecialBannerAdapter(EasyActivity activity) {
        super(activity, R.layout.easy_banner_item);
    }

    @Override
    public void convert(final ViewHolder holder, final Special item, int position) {
        if (item == null) {
            return;
        }

        final ImageView imageView = holder.findView(R.id.easy_banner_item_img);
        // The placeholder shows while the banner URL loads, so a recycled cell waits on the
        // default image for the new item.
        GlideUtils.with(activity).load(item.getBanner()).placeholder(R.drawable.banner_default).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Both type and action must be non-empty before anything is logged or started;
                // each value gets + "" so a null field is passed as the string "null".
                if (item != null && !TextUtils.isEmpty(item.getType()) && !TextUtils.isEmpty(item.getAction())) {
                    AppAgentUtils.onEvent(activity, "HOME_HEAD_BANNER_ITEM_CLICK", item.getSpecialName() + "");
                    EasyTypeAction.startAction(activity, item.getSpecialName() + "", item.getType() + "", item.getAction() + "", item.getArgs() + "");
                }
            }
        });
    }
}
