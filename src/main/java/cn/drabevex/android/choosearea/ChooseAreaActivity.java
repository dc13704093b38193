/*
 * Lets the user walk down a province, city and district list loaded from the server, then returns
 * the chosen names to the caller through setResult and finishes. onRefresh loads the top level and
 * resets the walk. Each item tap in the adapter stores the chosen name, advances step and requests
 * that item's children. Every response goes through onEventMainThread, which sets the breadcrumb
 * title and hands the list to the adapter. An empty successful list ends the walk early. mType
 * decides whether picking a city finishes or goes on to districts.
 */
package cn.drabevex.android.choosearea;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class ChooseAreaActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The two request codes double as EXTRA_TYPE values: the city one stops at the city level, the
     * district one goes one level deeper.
     */
    public static final int REQUEST_CHOOSE_CITY = 20021;
    public static final int REQUEST_CHOOSE_DISTRICT = 20022;
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;
    private TextView mTitleText;
    private AreaListAdapter mAdapter;
    /**
     * The level being shown: 0 province, 1 city, 2 district. Both the title and what a tap does
     * depend on it.
     */
    private int step;
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * If the caller passes neither request code, a tap at the city level matches no branch and
     * does nothing.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without EXTRA_TYPE the district mode is used.
        mType = getIntent().getIntExtra(EXTRA_TYPE, REQUEST_CHOOSE_DISTRICT);
        setContentView(R.layout.choose_area_activity);
        mLoadingLayout = ViewFindUtils.findView(this, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(this, R.id.swipe_target);
        mTitleText = ViewFindUtils.findView(this, R.id.choose_area_title);
        mTitleBar.setTitle(R.string.choose_city_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));
        mAdapter = new AreaListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onInitData() {
        // When offline, no request is made; tapping the message calls onInitData again to retry.
        if (NetworkUtils.isConnected(this)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the refresh indicator so it does not stay spinning after leaving the screen.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // This always lists the top level (parentId 0), so the walk restarts at step 0.
        if (ActivityUtils.isDestroyed(this)) return;
        // The names are cleared too, so a refresh in the middle of a walk cannot leak an earlier
        // province into the result.
        step = 0;
        province = "";
        city = "";
        district = "";
        AreaHttpClient.areaList(this, 0).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
            @Override
            public void accept(EasyListEvent<Area> event) throws Throwable {
                onEventMainThread(event);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable d) throws Throwable {
                // A failure is turned into an event with code -1 and the error message, so errors
                // reach the adapter through the same path as data.
                onEventMainThread(new EasyListEvent<Area>(-1, d.getMessage(), null, null));
            }
        });
    }

    /**
     * Updates the title for the current step, or returns the chosen area when there is no deeper level.
     */
    public void onEventMainThread(EasyListEvent<Area> event) {
        if (ActivityUtils.isDestroyed(this)) return;
        // Only code 0 changes the title or finishes. Any other code goes straight to setPageItems,
        // which shows the error.
        if (event.code == 0) {
            if (event.list != null && event.list.size() > 0) {
                if (step == 0) {
                    mTitleText.setText(getString(R.string.choose_province));
                }
                if (step == 1) {
                    mTitleText.setText(province + " > " + getString(R.string.choose_city));
                }
                if (step == 2) {
                    // An empty city is left out of the breadcrumb. On the municipality path city
                    // equals province, so the same name appears twice.
                    mTitleText.setText(province + " > " + (TextUtils.isEmpty(city) ? "" : city + " > ") + getString(R.string.choose_district));
                }
            } else {
                // A successful but empty list means there is no deeper level, so the picks made so
                // far are returned. For example, an empty district list at step 2 returns district
                // as "". An empty top-level list returns all three as "".
                setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                finish();
            }
        }
        // This call runs even after finish() above. It always passes page 1, and its retry
        // listener goes through onInitData, which restarts from the top level.
        mAdapter.setPageItems(this, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInitData();
            }
        });
    }

    /**
     * As an inner class it reads and writes the activity's step, name fields and mType directly.
     */
    class AreaListAdapter extends CommonAdapter<Area> {
        public AreaListAdapter(EasyActivity context) {
            super(context, R.layout.choose_area_item);
        }


        @Override
        public void convert(ViewHolder holder, final Area item, int position) {
            if (item == null) return;
            // Concatenating with "" shows a null name as the text "null".
            holder.setText(R.id.choose_area_item_name, "" + item.getAreaname());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignoring rapid repeat taps keeps a double tap from advancing step twice or
                    // sending two requests.
                    if (ClickUtils.isFastClick()) return;
                    if (step == 0) {
                        // Municipalities: the province is also the city, districts sit under id + 100
                        if (item.getId() == 110000 || item.getId() == 120000 || item.getId() == 310000 || item.getId() == 500000) {
                            // In city mode the walk ends here, with the municipality as both
                            // province and city and district left empty.
                            if (mType == REQUEST_CHOOSE_CITY) {
                                province = item.getAreaname();
                                city = item.getAreaname();
                                district = "";
                                setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                                finish();
                            } else {
                                // Step jumps from 0 straight to 2, so the next tap picks a
                                // district. The children are requested with id + 100, so 110000
                                // becomes 110100.
                                step = step + 2;
                                province = item.getAreaname();
                                city = item.getAreaname();
                                AreaHttpClient.areaList(ChooseAreaActivity.this, item.getId() + 100).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
                                    @Override
                                    public void accept(EasyListEvent<Area> event) throws Throwable {
                                        onEventMainThread(event);
                                    }
                                });
                            }
                        } else if (item.getId() == 820000) {
                            // This id is handled like the municipalities, but in district mode its
                            // children are requested with the id itself rather than id + 100.
                            if (mType == REQUEST_CHOOSE_CITY) {
                                province = item.getAreaname();
                                city = item.getAreaname();
                                district = "";
                                setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                                finish();
                            } else {
                                step = step + 2;
                                province = item.getAreaname();
                                city = item.getAreaname();
                                AreaHttpClient.areaList(ChooseAreaActivity.this, item.getId()).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
                                    @Override
                                    public void accept(EasyListEvent<Area> event) throws Throwable {
                                        onEventMainThread(event);
                                    }
                                });
                            }
                        } else {
                            // For any other province, step moves to 1 and that province's cities
                            // are fetched using its own id.
                            step++;
                            province = item.getAreaname();
                            AreaHttpClient.areaList(ChooseAreaActivity.this, item.getId()).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
                                @Override
                                public void accept(EasyListEvent<Area> event) throws Throwable {
                                    onEventMainThread(event);
                                }
                            });
                        }
                    } else if (step == 1) {
                        if (mType == REQUEST_CHOOSE_CITY) {
                            // Step is advanced before finishing, but nothing reads it after the
                            // activity ends. The result carries an empty district.
                            step++;
                            city = item.getAreaname();
                            district = "";
                            setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                            finish();
                        } else if (mType == REQUEST_CHOOSE_DISTRICT) {
                            // In district mode the chosen city's districts are fetched, and step
                            // becomes 2.
                            step++;
                            city = item.getAreaname();
                            AreaHttpClient.areaList(ChooseAreaActivity.this, item.getId()).observeToEasyList(Area.class).subscribe(new Consumer<EasyListEvent<Area>>() {
                                @Override
                                public void accept(EasyListEvent<Area> event) throws Throwable {
                                    onEventMainThread(event);
                                }
                            });
                        }

                    } else if (step == 2) {
                        // A tap at the district level is always the final pick, so all three names
                        // are returned at once.
                        district = item.getAreaname();
                        setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                        finish();
                    }
                }
            });
        }
    }
}
