/*
 * Binds each Category to a grid cell that shows its name and a circle-cropped logo, and makes the
 * cell open the goods list screen for that category. On click it records an analytics event, then
 * starts that screen with the adapter's theme color and the category's name and id in one argument
 * string.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.image.GlideUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class CategoryAdapter extends CommonHeaderFooterAdapter<Category> {
    /**
     * Theme color set once in the constructor and forwarded to the goods list screen on every
     * click.
     */
    private String themeColor;

    public CategoryAdapter(EasyActivity activity, String themeColor) {
        // Uses goods_category_item by default; any other layout passed to the three-argument
        // constructor must still contain the text and logo view ids that convert uses.
        this(activity, themeColor, R.layout.goods_category_item);
    }

    public CategoryAdapter(EasyActivity activity, String themeColor, int layoutId) {
        super(activity, layoutId);
        this.themeColor = themeColor;
    }

    @Override
    public void convert(ViewHolder holder, final Category item, int position) {
        // A null item leaves the cell unbound, so a recycled view keeps its earlier text, logo and
        // click listener.
        if (item != null) {
            holder.setTextFt(R.id.goods_category_item_text, item.getCategoryName());
            GlideUtils.with(activity).load(item.getLogo()).circleCrop().into((ImageView) holder.getView(R.id.goods_category_item_logo));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that ClickUtils reports as too fast are dropped, so one tap does not
                    // open the list twice.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    String umengId = "GOODS_LIST_CATEGORY_CLICK";
                    AppAgentUtils.onEvent(activity, umengId, item.getCategoryName() + "");

                    // Example: themeColor "#ff0000", name "Food" and id "12" give
                    // "themeColor=#ff0000&title=Food&categoryId=12&categoryType=2"; type "2"
                    // differs from the "1" that CategoryHomeFragment sets on its tab pages.
                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "themeColor=" + themeColor + "&title=" + item.getCategoryName() + "&categoryId=" + item.getCategoryId() + "&categoryType=2");
                }
            });
        }
    }
}
