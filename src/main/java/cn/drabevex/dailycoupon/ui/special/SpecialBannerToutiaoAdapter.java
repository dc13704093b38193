/*
 * Shows each Special in a looping text banner as one line of text and makes the whole row
 * clickable. The line is the subtitle, or the special name when the subtitle is empty. A click
 * logs an analytics event and starts the item's type and action through EasyTypeAction, with no
 * fast-click or empty-field check.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

public class SpecialBannerToutiaoAdapter extends CommonLoopAdapter<Special> {

    public SpecialBannerToutiaoAdapter(EasyActivity activity) {
        super(activity, R.layout.easy_banner_toutiao_item);
    }

    @Override
    public void convert(final ViewHolder holder, final Special item, int position) {
        if (item == null) {
            return;
        }

        // An empty or null subtitle falls back to the name; for example, subtitle "" and name
        // "Sale" shows "Sale".
        holder.setTextFt(R.id.easy_banner_toutiao_item_text, !TextUtils.isEmpty(item.getSubtitle()) ? item.getSubtitle() : item.getSpecialName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "HOME_HEAD_TOUTIAO_ITEM_CLICK", item.getSpecialName() + "");
                // Each field is concatenated with "" so a null type, action or args reaches
                // startAction as "null".
                EasyTypeAction.startAction(activity, item.getSpecialName() + "", item.getType() + "", item.getAction() + "", item.getArgs() + "");
            }
        });
    }
}
