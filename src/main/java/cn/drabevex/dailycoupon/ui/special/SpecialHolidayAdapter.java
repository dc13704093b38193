/*
 * Binds holiday cells from Special items. The item's args string is parsed into a map that sets
 * the cell's padding and its size weights on the SquareRelativeLayout root. The banner image loads
 * with a placeholder, and when the args give no weights, the cell's weights are taken from the
 * loaded image's own width and height. A click logs an analytics event and starts the item's type
 * and action through EasyTypeAction.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.ArgsParseUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.squareview.SquareRelativeLayout;

public class SpecialHolidayAdapter extends CommonAdapter<Special> {

    public SpecialHolidayAdapter(EasyActivity activity) {
        super(activity, R.layout.goods_list_holiday_item);
    }

    @Override
    public void convert(final ViewHolder holder, final Special item, int position) {
        if (item == null) {
            return;
        }

        // Parsed once per bind; the image listener captures this same map, so the check in
        // onResourceReady sees the args of the item that was bound.
        final ArrayMap map = ArgsParseUtils.parseArgs(item.getArgs());
        if (map != null && map.containsKey("itemPadding")) {
            // itemPadding is a number of dp applied to all four sides; for example, "8" becomes 8
            // dp converted to pixels.
            int padding = DimenUtils.dp2px(activity, Integer.parseInt((String) map.get("itemPadding")));
            holder.itemView.setPadding(padding, padding, padding, padding);
        } else {
            // The item layout has no padding of its own, so a recycled row gets none back.
            holder.itemView.setPadding(0, 0, 0, 0);
        }

        // Both weight keys must be present. With only one of them, neither this branch nor the
        // image-size branch in onResourceReady applies, and the cell keeps whatever weights it
        // already had. The cast expects the item layout's root to be a SquareRelativeLayout.
        if (map != null && map.containsKey("widthWeight") && map.containsKey("heightWeight")) {
            int width = Integer.parseInt((String) map.get("widthWeight"));
            int height = Integer.parseInt((String) map.get("heightWeight"));
            ((SquareRelativeLayout) holder.itemView).setSquareWeight(width, height);
        }

        final ImageView imageView = holder.findView(R.id.goods_list_holiday_item_img);
        GlideUtils.with(activity).load(item.getBanner()).placeholder(R.drawable.banner_default).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves Glide to handle the failure as usual, showing its error
                // or placeholder drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Without explicit weights, size the item to the image's aspect ratio
                if (map != null && !map.containsKey("widthWeight") && !map.containsKey("heightWeight")) {
                    ((SquareRelativeLayout) holder.itemView).setSquareWeight(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                }
                // Returning false lets Glide still put the drawable into imageView; the listener
                // only changes the cell's weights. No map at all also skips the resize.
                return false;
            }
        }).into(imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppAgentUtils.onEvent(activity, "HOME_HEAD_HOLIDAY_ITEM_CLICK", item.getSpecialName() + "");
                // Fields are concatenated with "" so nulls reach startAction as "null".
                EasyTypeAction.startAction(activity, item.getSpecialName() + "", item.getType() + "", item.getAction() + "", item.getArgs() + "");
            }
        });
    }
}
