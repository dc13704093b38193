/*
 * Fills button cells from Special items through a plain CommonAdapter, so unlike the banner
 * adapters it does not loop. Each cell shows the special name and an icon, and a tap anywhere on
 * the row logs an analytics event and starts the item's type and action through EasyTypeAction.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class SpecialButtonAdapter extends CommonAdapter<Special> {

    public SpecialButtonAdapter(EasyActivity activity) {
        super(activity, R.layout.goods_list_button_item);
    }


    @Override
    public void convert(final ViewHolder holder, final Special item, int position) {
        if (item == null) {
            return;
        }

        holder.setTextFt(R.id.goods_list_button_item_text, item.getSpecialName());

        // Only the first image is used. A null or empty image list clears the recycled one.
        if (item.getImg() != null && item.getImg().size() > 0) {
            GlideUtils.with(activity).load(item.getImg().get(0)).into((ImageView) holder.getView(R.id.goods_list_button_item_logo));
        } else {
            // The (String) cast fixes which load overload receives the null.
            GlideUtils.with(activity).load((String) null).into((ImageView) holder.getView(R.id.goods_list_button_item_logo));
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppAgentUtils.onEvent(activity, "HOME_HEAD_BUTTON_ITEM_CLICK", item.getSpecialName() + "");
                // No empty-field check here; a null field is passed on as the string "null"
                // because of the + "" concatenation.
                EasyTypeAction.startAction(activity, item.getSpecialName() + "", item.getType() + "", item.getAction() + "", item.getArgs() + "");
            }
        });
    }
}
