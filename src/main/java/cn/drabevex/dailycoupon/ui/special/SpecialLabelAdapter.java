/*
 * Binds label cells from Special items: a title, a subtitle, a description drawn as a colored
 * badge, and the first image. The badge color comes from themeColor in the item's args when they
 * contain "themeColor=#", and is #FC353A otherwise. A click on the label view logs an analytics
 * event and starts the item's type and action through EasyTypeAction.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.character.HanziFantiUtils;
import com.dalviria.easyandroid.util.character.Spanny;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.textstyle.RadiusBackgroundColorSpan;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class SpecialLabelAdapter extends CommonAdapter<Special> {

    public SpecialLabelAdapter(EasyActivity activity) {
        super(activity, R.layout.goods_list_label_item);
    }

    @Override
    public void convert(final ViewHolder holder, final Special item, int position) {
        if (item == null) {
            return;
        }

        // A null or empty name or subtitle is set as "", so a recycled cell does not keep the
        // previous item's text.
        holder.setTextFt(R.id.goods_list_label_item_title, TextUtils.isEmpty(item.getSpecialName()) ? "" : item.getSpecialName());
        holder.setTextFt(R.id.goods_list_label_item_sub_title, !TextUtils.isEmpty(item.getSubtitle()) ? item.getSubtitle() : "");

        // The args are parsed only when the raw string holds "themeColor=#", so other args never
        // reach Color.parseColor.
        if (!TextUtils.isEmpty(item.getArgs()) && item.getArgs().contains("themeColor=#")) {
            ArrayMap<String, String> arrayMap = ArgsParseUtils.parseArgs(item.getArgs());
            int themeColor;
            try {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read;
                // for example, "#12" falls back to the same #FC353A as the else branch.
                themeColor = Color.parseColor(arrayMap.get("themeColor"));
            } catch (IllegalArgumentException e) {
                themeColor = Color.parseColor("#FC353A");
            }
            // An empty description shows "GO>"; otherwise the description goes through
            // HanziFantiUtils.convert. The text gets a 0.9 relative size and the colored
            // background span, followed by a space.
            holder.setText(R.id.goods_list_label_item_desc, new Spanny(!TextUtils.isEmpty(item.getDescription()) ? HanziFantiUtils.convert(activity, item.getDescription()) : "GO>", new RelativeSizeSpan(0.9f), new RadiusBackgroundColorSpan(15, themeColor)).append(" "));
        } else {
            holder.setText(R.id.goods_list_label_item_desc, new Spanny(!TextUtils.isEmpty(item.getDescription()) ? HanziFantiUtils.convert(activity, item.getDescription()) : "GO>", new RelativeSizeSpan(0.9f), new RadiusBackgroundColorSpan(15, Color.parseColor("#FC353A"))).append(" "));
        }
        if (item.getImg() != null && item.getImg().size() > 0) {
            GlideUtils.with(activity).load(item.getImg().get(0)).placeholder(R.drawable.image_default).fitCenter().into((ImageView) holder.getView(R.id.goods_list_label_item_img));
        } else {
            // Loading null with the placeholder replaces a recycled image, so an item with no
            // images shows the default image.
            GlideUtils.with(activity).load((String) null).placeholder(R.drawable.image_default).fitCenter().into((ImageView) holder.getView(R.id.goods_list_label_item_img));
        }

        holder.setOnClickListener(R.id.goods_list_label_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null) {
                    AppAgentUtils.onEvent(activity, "HOME_HEAD_LABLE_ITEM_CLICK", item.getSpecialName() + "");
                    // Fields are concatenated with "" so nulls are passed as "null".
                    EasyTypeAction.startAction(activity, item.getSpecialName() + "", item.getType() + "", item.getAction() + "", item.getArgs() + "");
                }
            }
        });
    }
}
