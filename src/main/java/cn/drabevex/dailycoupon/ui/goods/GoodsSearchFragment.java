/*
 * Runs the goods search screen: a search box in the title bar, and a header with a small banner,
 * hot word chips and search history above a two-column grid. A suggestion list takes the grid's
 * place while the user types. onInitData checks the network and calls onRefresh, which loads hot
 * words from GoodsHttpClient and passes the result to the three update methods. Searches from the
 * button, the keyboard, suggestions, history and plain hot words are saved through
 * GoodsSearchHistoryUtils and open GoodsListActivity; hot action chips open whatever type and
 * action the server sent.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.KeyboardUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.flowlayout.FlowLayout;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own refresh listener and text watcher, so a pull on the refresh layout reloads hot
 * words and each edit in the search box can trigger suggestions.
 */
public class GoodsSearchFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher {

    protected EditText searchView;

    protected TitleBar mTitleBar;
    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected RecyclerView mSuggestRecyclerView;

    /**
     * Title text taken from the "searchInfo" argument; searches themselves read the search box,
     * not this field.
     */
    protected String searchInfo;

    /**
     * Receives the header view built in onViewCreated as its first row; that header carries the
     * banner, hot word and history sections.
     */
    protected GoodsListAdapter<Goods> mAdapter;

    protected EasyBannerLayout smallBannerView;
    protected CommonAdapter<String> mSuggestListAdapter;

    protected LinearLayout smallBannerLayout;
    protected FlowLayout hotWordsFlowLayout;
    protected FlowLayout historyFlowLayout;
    protected LinearLayout historyLayout;

    /**
     * The hot words request in flight, kept so onRefresh and onDestroyView can cancel it.
     */
    protected Disposable disposable;

    /**
     * Seeds the same keys onViewCreated reads from getArguments(), so "searchLayoutMode" falls
     * back to "2" and "searchInfo" to an empty title.
     */
    public GoodsSearchFragment() {
        super();
        put("searchLayoutMode", "2");
        put("searchInfo", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_search_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchInfo = getArguments().getString("searchInfo");

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        mSuggestRecyclerView = ViewFindUtils.findView(view, R.id.goods_search_suggest_recyclerview);

        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                onSearchBtnClick();
            }
        });
        mTitleBar.setTitle(searchInfo);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The title bar builds the search field for the given layout mode and returns it; all
        // later search code works on this EditText.
        searchView = mTitleBar.setSearchAction(getArguments().getString("searchLayoutMode"), null);
        // Keeps the left padding, zeroes top and bottom, and doubles the right padding.
        searchView.setPadding(searchView.getPaddingLeft(), 0, searchView.getPaddingRight() * 2, 0);
        searchView.addTextChangedListener(this);
        // The hint starts empty; updateHotWordsFlowLayout fills it with the first hot word, and
        // onSearchBtnClick searches for the hint when the box is empty.
        searchView.setHint("");
        searchView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchView.setCursorVisible(true);
        // afterTextChanged calls toString() on this tag, so it must be set before the first edit;
        // "0" means no suggestion request is pending, "1" that one is.
        searchView.setTag(R.string.app_name, "0");
        searchView.setSelection(searchView.getText().length());
        // The keyboard's search key runs the same path as the title bar button; other editor
        // actions return false so default handling goes on.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchBtnClick();
                    return true;
                }
                return false;
            }
        });

        mAdapter = new GoodsListAdapter<>(activity, "1");

        View headView = LayoutInflater.from(activity).inflate(R.layout.goods_search_head_layout, null);
        // Clears stored history and the chips at once; the history section's visibility is only
        // recomputed in onResume.
        ViewFindUtils.setOnClickListener(headView, R.id.goods_search_head_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                GoodsSearchHistoryUtils.historyClear(activity);
                historyFlowLayout.removeAllViews();
            }
        });

        smallBannerLayout = ViewFindUtils.findView(headView, R.id.goods_search_head_small_banner_layout);
        hotWordsFlowLayout = ViewFindUtils.findView(headView, R.id.goods_search_head_hotwords_flowlayout);
        historyFlowLayout = ViewFindUtils.findView(headView, R.id.goods_search_head_history_flowlayout);
        historyLayout = ViewFindUtils.findView(headView, R.id.goods_search_head_history_layout);
        // The header becomes the grid's first row, so it scrolls with the list.
        mAdapter.addHeaderView(headView);

        // Two columns for the goods grid; the suggestion list below uses a single-column
        // LinearLayoutManager instead.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        mRecyclerView.setBackgroundResource(R.color.white);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshEnabled(true);

        // Suggestion rows: a click saves the text to history and opens the results list with it.
        mSuggestListAdapter = new CommonAdapter<String>(activity, R.layout.goods_search_suggest_item) {
            @Override
            public void convert(ViewHolder holder, final String item, int position) {
                if (item != null) {
                    holder.setText(R.id.goods_search_suggest_item_name, item);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "SUGGEST_ITEM");
                            GoodsSearchHistoryUtils.historyAdd(activity, "" + item);
                            // Uri.encode keeps the query from breaking the "key=value" argument,
                            // e.g. "red shoes" becomes "red%20shoes" and "a&b" becomes "a%26b".
                            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + Uri.encode(item), 20071);
                        }
                    });
                }
            }
        };
        mSuggestRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mSuggestRecyclerView.setAdapter(mSuggestListAdapter);

        KeyboardUtils.hideKeyboardOnTouch(ViewFindUtils.findView(view, R.id.goods_search_main_layout));

        // The banner view is built here but added to smallBannerLayout only once
        // updateSmallBannerView has items for it.
        smallBannerView = new EasyBannerLayout(activity);
        smallBannerView.setSquareWeight(9, 2);
        smallBannerView.setEasyBannerAdapter(new SpecialBannerAdapter(activity));
    }

    @Override
    public void onInitData() {
        // Without a network the loading layout shows a tip whose click calls onInitData again,
        // re-checking connectivity.
        if (NetworkUtils.isConnected(activity)) {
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
    public void onRefresh() {
        // Skips the request once the host activity is destroyed, since both callbacks touch views.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Cancels the previous request so only the latest response reaches the views.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = GoodsHttpClient.hotWords(activity).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                // Both callbacks first clear the loading view and the refresh and load indicators,
                // so a swipe refresh ends whatever the outcome.
                mLoadingLayout.hide();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);

                // Without a "data" object nothing is redrawn, leaving the previous banner, chips
                // and history in place.
                if (GsonUtils.hasJsonObject(jsonObject, "data")) {
                    updateSmallBannerView(jsonObject.get("data").getAsJsonObject());
                    updateHotWordsFlowLayout(jsonObject.get("data").getAsJsonObject());
                    // History is read from preferences here, not from the response.
                    updateHistoryFlowLayout(GoodsSearchHistoryUtils.historyList(activity));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                mLoadingLayout.hide();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                // The error message becomes the retry text; a click goes back through onInitData
                // and its network check.
                mLoadingLayout.showText(throwable.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInitData();
                    }
                });
            }
        });
    }

    /**
     * Prefers the server's "smallBannerList"; without it, falls back to a single banner from the
     * "search_guide_image" preference; with neither, the banner stays as it was.
     */
    public void updateSmallBannerView(JsonObject data) {
        if (GsonUtils.hasJsonArray(data, "smallBannerList")) {
            // A parse failure is caught below and leaves the banner unchanged.
            try {
                List<Special> items = GsonUtils.fromJsonArray(data.get("smallBannerList"), Special.class);
                if (items != null && items.size() > 0) {
                    // An empty adapter list is taken to mean the banner view is not in
                    // smallBannerLayout yet, so it is added once rather than on every refresh.
                    if (smallBannerView.getEasyBannerAdapter().getList().size() <= 0) {
                        smallBannerLayout.addView(smallBannerView);
                    }
                    smallBannerView.setItems(items);
                    // Loop interval of 3000 ms, the same value onResume uses to restart it.
                    smallBannerView.startLoopWhenMultiple(3000L);
                }
            } catch (Exception e) {
            }
        } else if (!TextUtils.isEmpty(PreferencesUtils.get(activity, "search_guide_image", ""))) {
            if (smallBannerView.getEasyBannerAdapter().getList().size() <= 0) {
                smallBannerLayout.addView(smallBannerView);
            }
            List<Special> items1 = new ArrayList<>();
            Special special = new Special();
            special.setBanner(PreferencesUtils.get(activity, "search_guide_image", ""));
            items1.add(special);
            smallBannerView.setItems(items1);
            smallBannerView.startLoopWhenMultiple(3000L);
        }
    }

    /**
     * Rebuilds the hot word chips from two sources in order: "hotActions" entries carrying their
     * own action, then the semicolon-separated "hotWords" string that searches by text.
     */
    public void updateHotWordsFlowLayout(JsonObject data) {
        // Clearing first keeps repeated refreshes from stacking duplicate chips.
        hotWordsFlowLayout.removeAllViews();
        if (GsonUtils.hasJsonArray(data, "hotActions")) {
            JsonArray hotActions = data.get("hotActions").getAsJsonArray();
            for (int i = 0; hotActions != null && i < hotActions.size(); i++) {
                JsonObject item = hotActions.get(i).getAsJsonObject();
                // Entries missing any of text, type or action are skipped; if entry 0 is skipped,
                // hotActions sets no hint.
                if (GsonUtils.has(item, "text") && GsonUtils.has(item, "type") && GsonUtils.has(item, "action")) {
                    final String text = item.get("text").getAsString();
                    // Only the first entry may set the hint, and only while it is empty, so a hint
                    // from hotActions takes priority over hotWords.
                    if (i == 0 && TextUtils.isEmpty(searchView.getHint())) {
                        searchView.setHint(text);
                    }
                    View itemView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                    ViewFindUtils.setTextFt(itemView, R.id.goods_search_hotwords_item_text, text);
                    // Action chips get the action colour; plain hot word chips keep the layout's
                    // default colour.
                    ViewFindUtils.setTextColorRes(itemView, R.id.goods_search_hotwords_item_text, R.color.easy_action_color);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");
                            GoodsSearchHistoryUtils.historyAdd(activity, "" + text);
                            String type = item.get("type").getAsString();
                            String action = item.get("action").getAsString();
                            // "args" is optional and defaults to an empty string.
                            String args = GsonUtils.has(item, "args") ? item.get("args").getAsString() : "";
                            EasyTypeAction.startAction(activity, text, type, action, args, 20071);
                        }
                    });
                    hotWordsFlowLayout.addView(itemView);
                }
            }
        }
        if (GsonUtils.has(data, "hotWords")) {
            String hotWords = data.get("hotWords").getAsString();
            if (!TextUtils.isEmpty(hotWords)) {
                // split drops trailing empty strings, e.g. "phone;case;" gives ["phone", "case"]
                // and so two chips.
                List<String> items1 = Arrays.asList(hotWords.split(";"));
                if (items1 != null && items1.size() > 0) {
                    for (int i = 0; i < items1.size(); i++) {
                        final String item = items1.get(i);
                        if (i == 0 && TextUtils.isEmpty(searchView.getHint())) {
                            searchView.setHint(item);
                        }
                        View itemView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                        ViewFindUtils.setTextFt(itemView, R.id.goods_search_hotwords_item_text, item);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");
                                GoodsSearchHistoryUtils.historyAdd(activity, "" + item);
                                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + Uri.encode(item), 20071);
                            }
                        });
                        hotWordsFlowLayout.addView(itemView);
                    }
                }
            }
        }
    }

    /**
     * Chips appear in stored order, which historyAdd keeps newest first; a click moves that entry
     * back to the front.
     */
    public void updateHistoryFlowLayout(List<String> items1) {
        historyFlowLayout.removeAllViews();
        if (items1 != null && items1.size() > 0) {
            for (int i = 0; i < items1.size(); i++) {
                final String item = items1.get(i);
                View itemView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                ViewFindUtils.setText(itemView, R.id.goods_search_hotwords_item_text, item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HISTORY_ITEM");
                        GoodsSearchHistoryUtils.historyAdd(activity, "" + item);
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + Uri.encode(item), 20071);
                    }
                });
                historyFlowLayout.addView(itemView);
            }
        }
    }

    /**
     * Uses the typed text, or the hint when the box is empty; the hint holds the first hot word,
     * or the empty string set in onViewCreated if none arrived.
     */
    public void onSearchBtnClick() {
        if (searchView != null) {
            String text;
            if (TextUtils.isEmpty(searchView.getText())) {
                text = searchView.getHint().toString();
            } else {
                text = searchView.getText().toString();
            }
            AppAgentUtils.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "SEARCH_BTN");
            GoodsSearchHistoryUtils.historyAdd(activity, "" + text);
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "searchInfo=" + Uri.encode(text), 20071);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // historyLayout is null until onViewCreated has built the header; the section is hidden
        // when history is empty, and rebuilding here shows an entry just added before the results
        // screen opened.
        if (historyLayout != null) {
            List<String> items1 = GoodsSearchHistoryUtils.historyList(activity);
            historyLayout.setVisibility(items1 != null && items1.size() > 0 ? View.VISIBLE : View.GONE);
            updateHistoryFlowLayout(items1);
        }
        if (smallBannerView != null) {
            // Restarts the loop stopped in onPause.
            smallBannerView.startLoopWhenMultiple(3000L);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20071 is the request code every startAction here uses. The results list returns its
        // search text on back with RESULT_CANCELED, so any result code restores it.
        // Setting the text also fires afterTextChanged, which may request suggestions.
        if (requestCode == 20071 && data != null && data.hasExtra("searchInfo")) {
            searchView.setText(data.getStringExtra("searchInfo"));
            // Puts the cursor at the end of the restored text.
            searchView.setSelection(searchView.getText().length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pull animation that is still running when the screen is left.
        mRefreshLayout.setRefreshing(false);
        if (smallBannerView != null) {
            smallBannerView.stopLoop();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposes before the views go away so neither callback runs against detached views.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Required by TextWatcher; only afterTextChanged does work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // At most one suggestion request runs at a time: the tag flips to "1" here and both
        // branches of the reply set it back to "0". Keystrokes while it is pending send nothing,
        // so typing "ab" quickly may request only "a" and show its suggestions.
        if (NetworkUtils.isConnected(activity) && s.length() > 0 && !TextUtils.equals(searchView.getTag(R.string.app_name).toString(), "1")) {
            searchView.setTag(R.string.app_name, "1");
            GoodsHttpClient.suggest(activity, s.toString(), new Consumer<EasyListEvent<String>>() {
                @Override
                public void accept(EasyListEvent<String> listEvent) throws Throwable {
                    // A code of 0 with a non-empty list swaps the grid for suggestions; any other
                    // reply hides suggestions and shows the grid.
                    if (listEvent.code == 0 && listEvent.list != null && listEvent.list.size() > 0) {
                        mSuggestListAdapter.setItems(listEvent.list);
                        mSuggestRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        searchView.setTag(R.string.app_name, "0");
                    } else {
                        mSuggestListAdapter.setItems(null);
                        mSuggestRecyclerView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        searchView.setTag(R.string.app_name, "0");
                    }
                }
            });
        }

        // An empty box hides suggestions and clears the flag even if a request is still pending,
        // so the next keystroke can send a new one.
        if (s.length() <= 0) {
            searchView.setTag(R.string.app_name, "0");
            mSuggestRecyclerView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
