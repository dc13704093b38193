/*
 * Shows one goods-related screen chosen from the extras of the launching intent. onCreate reads
 * the shared display options (title, title bar, back action, search, sort and list modes), then
 * tests a fixed sequence of extra keys and places the first matching fragment into the blank
 * layout, falling back to a plain goods list. Each branch forwards only the options its fragment
 * receives, plus its own key values. searchInfo is remembered only for the search branch, and
 * onBackPressed then returns it as a result.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.dailycoupon.ui.category.CategoryGoodsListFragment;
import cn.drabevex.dailycoupon.ui.haodanku.HaoDanKuSelectedItemListFragment;
import cn.drabevex.dailycoupon.ui.haodanku.HaoDanKuSubjectHotListFragment;
import cn.drabevex.dailycoupon.ui.shop.ShopGoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.SpecialGoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.SpecialHomeFragment;

import com.dalviria.easyandroid.EasyWebFragment;

public class GoodsListActivity extends ShareTokenActivity {
    /**
     * Set only in the search branch; when it is non-empty, onBackPressed returns it to the caller
     * instead of doing the default back handling.
     */
    protected String searchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R.id.blank_activity in this layout is the container that every branch below replaces.
        setContentView(R.layout.blank_activity);

        // These extras may be null when absent; they are passed to the fragments unchanged.
        String title = getIntent().getStringExtra("title");
        String showTitleBar = getIntent().getStringExtra("showTitleBar");
        String showBackAction = getIntent().getStringExtra("showBackAction");
        String searchLayoutMode = getIntent().getStringExtra("searchLayoutMode");
        String sortLayoutMode = getIntent().getStringExtra("sortLayoutMode");
        String goodsListMode = getIntent().getStringExtra("goodsListMode");
        // Order of these checks is a priority: an intent carrying both searchInfo and categoryId
        // opens the search list. A key that is missing or holds an empty string falls through to
        // the next check.
        if (getIntent().hasExtra("searchInfo") && !TextUtils.isEmpty(getIntent().getStringExtra("searchInfo"))) {
            searchInfo = getIntent().getStringExtra("searchInfo");
            // commitNowAllowingStateLoss runs the transaction synchronously, so the fragment is
            // attached before onCreate returns, and it does not throw if state was already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new GoodsSearchListFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("searchLayoutMode", searchLayoutMode).put("sortLayoutMode", sortLayoutMode).put("goodsListMode", goodsListMode).put("searchInfo", searchInfo)).commitNowAllowingStateLoss();
        } else if (getIntent().hasExtra("specialId") && !TextUtils.isEmpty(getIntent().getStringExtra("specialId"))) {
            final String specialId = getIntent().getStringExtra("specialId");
            final String specialTab = getIntent().getStringExtra("specialTab");
            final String specialTabMode = getIntent().getStringExtra("specialTabMode");
            // Only the exact string "1" selects the aggregate page; null or any other value gives
            // the standalone list below.
            if (TextUtils.equals(specialTabMode, "1")) { // 显示聚合页面
                getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new SpecialHomeFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("searchLayoutMode", searchLayoutMode).put("sortLayoutMode", sortLayoutMode).put("goodsListMode", goodsListMode).put("specialId", specialId).put("specialTab", specialTab).put("specialTabMode", specialTabMode)).commitNowAllowingStateLoss();
            } else { // 独自商品列表
                getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new SpecialGoodsListFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("searchLayoutMode", searchLayoutMode).put("sortLayoutMode", sortLayoutMode).put("goodsListMode", goodsListMode).put("specialId", specialId).put("specialTab", specialTab).put("specialTabMode", specialTabMode)).commitNowAllowingStateLoss();
            }
        } else if (getIntent().hasExtra("categoryId") && !TextUtils.isEmpty(getIntent().getStringExtra("categoryId"))) {
            final String categoryType = getIntent().getStringExtra("categoryType");
            final String categoryId = getIntent().getStringExtra("categoryId");
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new CategoryGoodsListFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("searchLayoutMode", searchLayoutMode).put("sortLayoutMode", sortLayoutMode).put("goodsListMode", goodsListMode).put("categoryType", categoryType).put("categoryId", categoryId)).commitNowAllowingStateLoss();
        } else if (getIntent().hasExtra("shopId") && !TextUtils.isEmpty(getIntent().getStringExtra("shopId"))) {
            final String shopId = getIntent().getStringExtra("shopId");
            final String shop = getIntent().getStringExtra("shop");
            final String goods = getIntent().getStringExtra("goods");
            // goodsListMode is put twice here, first the intent's value and then "0".
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new ShopGoodsListFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("searchLayoutMode", searchLayoutMode).put("sortLayoutMode", sortLayoutMode).put("goodsListMode", goodsListMode).put("goodsListMode", "0").put("shopId", TextUtils.isEmpty(shopId) ? "" : shopId).put("shop", shop).put("goods", goods)).commitNowAllowingStateLoss();
        } else if (getIntent().hasExtra("selectedItem") && !TextUtils.isEmpty(getIntent().getStringExtra("selectedItem"))) {
            // The selectedItem value acts only as a switch and is not passed on; sort and list
            // modes are not forwarded to this fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new HaoDanKuSelectedItemListFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("searchLayoutMode", searchLayoutMode)).commitNowAllowingStateLoss();
        } else if (getIntent().hasExtra("subjectHot") && !TextUtils.isEmpty(getIntent().getStringExtra("subjectHot"))) {
            // Like the branch above, subjectHot is only a switch and only the title bar options
            // and searchLayoutMode are forwarded.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new HaoDanKuSubjectHotListFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("searchLayoutMode", searchLayoutMode)).commitNowAllowingStateLoss();
        } else if (getIntent().hasExtra("fastBuy") && !TextUtils.isEmpty(getIntent().getStringExtra("fastBuy"))) {
            // These web branches load a fixed address in EasyWebFragment and forward no search,
            // sort or list options.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new EasyWebFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("url", "https://api.example/daogou/hdkFastBuy")).commitNowAllowingStateLoss();

        } else if (getIntent().hasExtra("brandContentList") && !TextUtils.isEmpty(getIntent().getStringExtra("brandContentList"))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new EasyWebFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("url", "https://api.example/daogou/hdkBrandContentList")).commitNowAllowingStateLoss();

        } else if (getIntent().hasExtra("brandInfoList") && !TextUtils.isEmpty(getIntent().getStringExtra("brandInfoList"))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new EasyWebFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("url", "https://api.example/daogou/hdkBrandInfoList")).commitNowAllowingStateLoss();

        } else if (getIntent().hasExtra("brandGoodsList") && !TextUtils.isEmpty(getIntent().getStringExtra("brandGoodsList"))) {
            // id is taken from a separate extra and appended to the query string as is; if it is
            // absent, Java string concatenation inserts the text "null".
            String id = getIntent().getStringExtra("id");
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new EasyWebFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("url", "https://api.example/daogou/hdkBrandGoodsList?id=" + id)).commitNowAllowingStateLoss();

        } else {
            // Reached when none of the keys above holds a non-empty value, including a plain
            // launch with no extras.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new GoodsListFragment().put("themeColor", themeColor).put("title", title).put("showTitleBar", showTitleBar).put("showBackAction", showBackAction).put("searchLayoutMode", searchLayoutMode).put("sortLayoutMode", sortLayoutMode).put("goodsListMode", goodsListMode)).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // searchInfo is non-empty only after the search branch ran, so only search screens take
        // this path.
        if (!TextUtils.isEmpty(searchInfo)) {
            // Returns RESULT_CANCELED while still handing the query back to the starting activity
            // through the result intent.
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("searchInfo", searchInfo));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
