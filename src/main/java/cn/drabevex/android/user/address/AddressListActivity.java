/*
 * Shows the current user's addresses in a pull-to-refresh list, lets the user add or edit one, and
 * in choosing mode returns the tapped address to the caller. onInitData checks the network and
 * calls onRefresh, which requests the list for addressType. The result, or a failure wrapped as an
 * EasyListEvent, goes to onEventMainThread, which lets the adapter fill the list and the loading
 * and refresh views. The choose and addressType extras read in onCreate drive the title, the add
 * action and the row click handlers. Every editor launch uses REQUEST_ADDRESS_EDIT, and a
 * RESULT_OK back from it reloads the list.
 */
package cn.drabevex.android.user.address;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.android.user.UserBaseUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyListEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 地址列表
 */
public class AddressListActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filter sent with the list request and used by the add action; only 1 and 2 skip the type
     * dialog when adding.
     */
    private int addressType;

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;
    private AddressListAdapter mAdapter;
    /**
     * Request code for every launch of AddressEditActivity; onActivityResult matches it to decide
     * whether to reload.
     */
    public static final int REQUEST_ADDRESS_EDIT = 20061;

    /**
     * When 1, tapping a row returns that address to the caller and the edit button is shown; any
     * other value makes a row tap open the editor instead.
     */
    private int choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is turned into text and parsed, so both an Integer and a numeric String extra
        // work; a missing extra gives 1, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        this.choose = Integer.parseInt(getIntent().hasExtra("choose") ? "" + getIntent().getExtras().get("choose") : "1"); //0只显示列表 1是需要选择
        // Parsed by the same rule as choose, with 0 when the extra is missing.
        this.addressType = Integer.parseInt(getIntent().hasExtra("addressType") ? "" + getIntent().getExtras().get("addressType") : "0"); //0列表 1实物地址 2虚拟地址

        setContentView(R.layout.common_list_recyclerview_activity);
        this.mLoadingLayout = ViewFindUtils.findView(this, R.id.loading_layout);
        this.mRefreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        this.mTitleBar = ViewFindUtils.findView(this, R.id.titlebar);
        this.mRecyclerView = ViewFindUtils.findView(this, R.id.swipe_target);

        if (choose == 1) {
            mTitleBar.setTitle(R.string.address_list_choose_title);
        } else {
            mTitleBar.setTitle(R.string.address_list_title);
        }
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));
        // The add button either opens the editor directly or first asks for a type, as decided in
        // showChooseAddressTypeDialog.
        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_add) {
            @Override
            public void performAction(View view) {
                showChooseAddressTypeDialog();
            }
        });

        // The adapter is an inner class so that its click handlers can read choose and finish this
        // activity.
        this.mAdapter = new AddressListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        this.mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onInitData() {
        // Offline, a tappable message is shown that calls onInitData again; online, the loading
        // view appears and the first fetch starts.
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
        // Clears the spinner so it does not stay on after the screen is left during a refresh.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        // Without a logged-in user no request is made; only the spinner is stopped and the list
        // keeps whatever it showed.
        if (UserBaseUtils.getCurUser(this) != null) {
            AddressHttpClient.addressList(this, addressType)
                    .observeToEasyList(Address.class)
                    .subscribe(new Consumer<EasyListEvent<Address>>() {
                        @Override
                        public void accept(EasyListEvent<Address> eventBus) throws Throwable {
                            onEventMainThread(eventBus);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Throwable {
                            // A failed request becomes code -1 (CODE_ERROR) with the exception
                            // message and a null list, so it goes through the same adapter path as
                            // a server error.
                            EasyListEvent<Address> eventBus = new EasyListEvent<>(-1, e.getMessage(), null, null);
                            onEventMainThread(eventBus);
                        }
                    });
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    public void showChooseAddressTypeDialog() {
        // For addressType 1 or 2 the editor opens with that type preset; for 0 or any other value
        // the user picks a type from a dialog.
        if (this.addressType >= 1 && this.addressType <= 2) {
            AppAgentUtils.onEvent(this, "ADDRESS_LIST", "ADDRESS_LIST_ADD_" + addressType);
            EasyTypeAction.startAction(this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=" + addressType, REQUEST_ADDRESS_EDIT);
            return;
        }
        String[] chooseTypes = {getString(R.string.tips_address_add_dialog_type_1), getString(R.string.tips_address_add_dialog_type_2)};
        EasyAlertDialogFragment.newInstance().title(R.string.tips_address_add_dialog_title).items(chooseTypes, new EasyAlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(EasyAlertDialogFragment fragment, int which) {
                // Dialog index 0 maps to type 1 and index 1 to type 2; any other index does
                // nothing.
                if (which == 0) {
                    AppAgentUtils.onEvent(AddressListActivity.this, "ADDRESS_LIST", "ADDRESS_LIST_ADD_1");
                    EasyTypeAction.startAction(AddressListActivity.this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=1", REQUEST_ADDRESS_EDIT);
                } else if (which == 1) {
                    AppAgentUtils.onEvent(AddressListActivity.this, "ADDRESS_LIST", "ADDRESS_LIST_ADD_2");
                    EasyTypeAction.startAction(AddressListActivity.this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=2", REQUEST_ADDRESS_EDIT);
                }
            }
        }).show(this);
    }

    public void onEventMainThread(EasyListEvent<Address> event) {
        // The request can finish after the activity is destroyed, so its views are not touched
        // then.
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        // The click listener passed here lets the adapter's error or empty state retry through
        // onInitData.
        mAdapter.setPageItems(this, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    class AddressListAdapter extends CommonAdapter<Address> {
        public AddressListAdapter(EasyActivity activity) {
            super(activity, R.layout.address_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final Address item, int position) {
            // A null item leaves the recycled row showing whatever it was last bound to.
            if (item == null) {
                return;
            }
            // Type 1 rows show name, phone and formatted address; every other type is shown as a
            // virtual account with only getAddress, and both fall back to a default title when the
            // title is empty.
            if (item.getAddressType() == 1) {
                holder.setText(R.id.address_list_item_title, TextUtils.isEmpty(item.getTitle())?"实物地址":""+item.getTitle());
                holder.setImageResource(R.id.address_list_item_img, R.drawable.address_type_1);
                holder.setText(R.id.address_list_item_address_detail, "姓名：" + item.getName());
                holder.append(R.id.address_list_item_address_detail, "\n手机：" + item.getPhone());
                holder.append(R.id.address_list_item_address_detail, "\n地址：" + AddressUtils.getAddressContent(item));
            } else {
                holder.setText(R.id.address_list_item_title, TextUtils.isEmpty(item.getTitle())?"虚拟账号":""+item.getTitle());
                holder.setImageResource(R.id.address_list_item_img, R.drawable.address_type_2);
                holder.setText(R.id.address_list_item_address_detail, "账号：" + item.getAddress());
            }
            // The edit button is visible only in choosing mode; its handler checks choose again
            // before acting.
            holder.setVisible(R.id.address_list_item_edit, choose == 1);
            holder.setOnClickListener(R.id.address_list_item_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fast-click check keeps a double tap from opening the editor twice.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (choose == 1) {
                        AppAgentUtils.onEvent(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_EDIT");
                        // The address is passed as JSON, URI-encoded because it travels inside a
                        // key=value parameter string.
                        EasyTypeAction.startAction(AddressListActivity.this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "address=" + Uri.encode(GsonUtils.toJson(item)), REQUEST_ADDRESS_EDIT);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if(choose == 1) {
                        AppAgentUtils.onEvent(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_CHOOSE");
                        // The caller receives the chosen address as a JSON string under the
                        // "address" extra.
                        AddressListActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("address", GsonUtils.toJson(item)));
                        AddressListActivity.this.finish();
                    } else {
                        AppAgentUtils.onEvent(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_EDIT");
                        EasyTypeAction.startAction(AddressListActivity.this, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "address=" + Uri.encode(GsonUtils.toJson(item)), REQUEST_ADDRESS_EDIT);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit reloads, and the spinner is turned on first because onRefresh
        // does not show it itself.
        if (requestCode == REQUEST_ADDRESS_EDIT && resultCode == Activity.RESULT_OK) {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
