/*
 * Goods list screen that, when it holds search text, hands that text back to the screen that
 * started it on back press.
 */
package cn.drabevex.bijia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.dailycoupon.ui.goods.GoodsListActivity;

public class BiJiaListActivity extends GoodsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The text returns as the searchInfo extra with RESULT_CANCELED; without text the default
        // back handling runs.
        if (!TextUtils.isEmpty(searchInfo)) {
            setResult(RESULT_CANCELED, new Intent().putExtra("searchInfo", searchInfo));
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
