/*
 * Adapts GoodsListAdapter for search results: two item delegates pick the row layout by
 * goodsListMode, the grid layout for "1" and a search row layout otherwise, and both route binding
 * to this class's convert. convert shows a marker title on the item whose id matches the one given
 * to setMamaBeginItemId and whose source equals the literal it checks. It remembers that item's
 * position. totalPage is only stored and returned for callers.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.text.TextUtils;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

public class GoodsSearchListAdapter extends GoodsListAdapter<Goods> {

    private String mamaBeginItemId;
    private int mamaBeginItemPosition;
    private int totalPage;

    public GoodsSearchListAdapter(EasyActivity activity, String goodsListMode) {
        super(activity, goodsListMode);
        checkRepeat = false;
        this.goodsListMode = goodsListMode;
        // Removes the delegates registered under 0 and 1 so the two added below take their place.
        mItemViewDelegateManager.removeDelegate(0);
        mItemViewDelegateManager.removeDelegate(1);
        addItemViewDelegate(new ItemViewDelegate<Goods>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.goods_search_list_item;
            }

            @Override
            public boolean isForViewType(Goods item, int position) {
                // goodsListMode is read at bind time, so the two delegates never both match an
                // item and changing the field switches layouts on the next bind.
                return !TextUtils.equals(GoodsSearchListAdapter.this.goodsListMode, "1");
            }

            @Override
            public void convert(ViewHolder holder, Goods goods, int position) {
                GoodsSearchListAdapter.this.convert(holder, goods, position);
            }
        });
        addItemViewDelegate(new ItemViewDelegate<Goods>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.goods_list_item_grid;
            }

            @Override
            public boolean isForViewType(Goods item, int position) {
                return TextUtils.equals(GoodsSearchListAdapter.this.goodsListMode, "1");
            }

            @Override
            public void convert(ViewHolder holder, Goods goods, int position) {
                GoodsSearchListAdapter.this.convert(holder, goods, position);
            }
        });
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Resets the remembered position to -1 so convert searches again for the new id.
     */
    public void setMamaBeginItemId(String mamaBeginItemId) {
        this.mamaBeginItemId = mamaBeginItemId;
        mamaBeginItemPosition = -1;
    }

    @Override
    public void convert(ViewHolder holder, Goods goods, int position) {
        super.convert(holder, goods, position);
        if(goods != null) {
            // The position is fixed by the first bind that matches; later matches at other
            // positions are ignored.
            if(mamaBeginItemPosition == -1) {
                if(TextUtils.equals(goods.getItemId(), mamaBeginItemId) && TextUtils.equals(goods.getItemFrom(), "alimama")) {
                    mamaBeginItemPosition = position;
                }
            }
            // Runs on every bind, so recycled holders at other positions get the marker hidden.
            holder.setVisible(R.id.goods_search_list_mark_title, mamaBeginItemPosition == position);
        }
    }
}
