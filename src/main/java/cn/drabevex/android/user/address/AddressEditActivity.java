/*
 * Lets the user create, update or delete one address record and sends the change to the server.
 * onCreate reads an optional "address" JSON extra: if present, the form is in edit mode, filled
 * from it, and gets a delete action; otherwise it is in add mode and reads an "addressType" extra.
 * addressType decides which fields are shown, checked and sent. The area is picked in a separate
 * activity and stored as space-separated text, which the confirm step splits again. Every request
 * result, success or error, goes through onEventMainThread, which closes the loading dialog and
 * finishes the screen only on code 0.
 */
package cn.drabevex.android.user.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewFindUtils;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.eventbus.bean.EasyBaseEvent;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.character.ValidatorUtils;
import com.dalviria.easyandroid.util.gson.GsonUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.umeng.AppAgentUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class AddressEditActivity extends ShareTokenActivity implements View.OnClickListener {
    /**
     * A value of 1 selects the full form with receiver, phone and area; any other value hides
     * those rows and sends only title and address.
     */
    private int addressType;
    private TitleBar mTitleBar;
    private EditText mTitleEdit;
    private EditText mReceiverEdit;
    private EditText mPhoneEdit;
    private TextView mChooseAreaText;
    private TextView mAddressTitle;
    private EditText mAddressEdit;
    private View mReceiverLayout;
    private View mPhoneLayout;
    private View mChooseAreaLayout;
    /**
     * Non-null only when the intent carried a non-empty "address" extra; its presence selects edit
     * mode, and its id drives update and delete.
     */
    private Address mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String addressJson = getIntent().getStringExtra("address");
        if(!TextUtils.isEmpty(addressJson)) {
            // Parsed before the views exist, so the rest of onCreate can branch on whether
            // mAddress is set.
            mAddress = GsonUtils.fromJson(addressJson, Address.class);
        }
        setContentView(R.layout.address_edit_activity);
        mTitleBar = ViewFindUtils.findView(AddressEditActivity.this, R.id.titlebar);
        mTitleEdit = ViewFindUtils.findView(AddressEditActivity.this, R.id.address_edit_title);
        mReceiverEdit = ViewFindUtils.findView(AddressEditActivity.this, R.id.address_edit_receiver);
        mPhoneEdit = ViewFindUtils.findView(AddressEditActivity.this, R.id.address_edit_phone);
        mChooseAreaText = ViewFindUtils.findView(AddressEditActivity.this, R.id.address_edit_choose_area);
        mAddressTitle = ViewFindUtils.findView(AddressEditActivity.this, R.id.address_edit_address_title);
        mAddressEdit = ViewFindUtils.findView(AddressEditActivity.this, R.id.address_edit_address_detail);

        mReceiverLayout = ViewFindUtils.findView(this, R.id.address_edit_receiver_layout);
        mPhoneLayout = ViewFindUtils.findView(this, R.id.address_edit_phone_layout);
        mChooseAreaLayout = ViewFindUtils.findView(this, R.id.address_edit_choose_area_layout);
        ViewFindUtils.setOnClickListener(this, R.id.address_edit_choose_area, this);
        ViewFindUtils.setOnClickListener(this, R.id.address_edit_confirm, this);
        if(mAddress != null) {
            addressType = mAddress.getAddressType();
            mTitleBar.setTitle(R.string.address_edit_update_title);
            mReceiverEdit.setText(mAddress.getName() + "");
            mPhoneEdit.setText(mAddress.getPhone() + "");
            // The three parts are joined with single spaces, the format onConfirmClick splits back
            // into province, city and district.
            mChooseAreaText.setText(mAddress.getProvince() + " " + mAddress.getCity() + " " + mAddress.getDistrict());
            mAddressEdit.setText(mAddress.getAddress() + "");
            if(addressType == 1) {
                // An empty stored title falls back to the same fixed default text that add mode
                // uses for this type.
                mTitleEdit.setText(!TextUtils.isEmpty(mAddress.getTitle()) ? mAddress.getTitle() + "" : "实物地址");
            } else {
                mTitleEdit.setText(!TextUtils.isEmpty(mAddress.getTitle()) ? mAddress.getTitle() + "" : "虚拟账号");
            }
            // Delete is offered only in edit mode; an error is wrapped as code -1 so
            // onEventMainThread closes the dialog but keeps the screen open.
            mTitleBar.setRightAction(new TitleBar.AbstractAction(getString(R.string.button_delete)) {
                @Override
                public void performAction(View view) {
                    LoadingDialogFragment.newInstance().text(R.string.tips_deleting).show(AddressEditActivity.this);
                    AddressHttpClient.addressDelete(AddressEditActivity.this, mAddress.getAddressId()).observeToEasyBase().subscribe((Consumer<EasyBaseEvent>) easyBaseEvent -> {
                        AddressEditActivity.this.onEventMainThread(easyBaseEvent);
                    }, throwable -> {
                        AddressEditActivity.this.onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                    });
                }
            });
        } else {
            // The extra is read as any object and turned into text before parsing, so both an int
            // and a numeric string work, e.g. 2 becomes "2" and then 2. Without the extra, "1"
            // gives type 1. A non-numeric value throws NumberFormatException.
            addressType = Integer.parseInt(getIntent().hasExtra("addressType") ? "" + getIntent().getExtras().get("addressType") : "1");
            mTitleBar.setTitle(R.string.address_edit_add_title);
            if(addressType == 1) {
                mTitleEdit.setText("实物地址");
            } else {
                mTitleEdit.setText("虚拟账号");
            }
        }

        // Type 1 shows the receiver, phone and area rows and uses the detail labels; any other
        // type hides those rows and uses the alternate label and hint.
        if(addressType == 1) {
            mAddressTitle.setText(R.string.address_edit_address_detail);
            mAddressEdit.setHint(R.string.address_edit_address_detail_hint);
            mReceiverLayout.setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.VISIBLE);
            mChooseAreaLayout.setVisibility(View.VISIBLE);
        } else {
            mAddressTitle.setText(R.string.address_edit_address_detail_virual);
            mAddressEdit.setHint(R.string.address_edit_address_detail_virual_hint);
            mReceiverLayout.setVisibility(View.GONE);
            mPhoneLayout.setVisibility(View.GONE);
            mChooseAreaLayout.setVisibility(View.GONE);
        }
        mTitleBar.setLeftAction(new TitleBar.BackAction(this));
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtils.isFastClick reports as a quick repeat is dropped, which keeps a
        // double tap from sending the same request twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if(v.getId() == R.id.address_edit_confirm) {
            onConfirmClick(v);
        } else if(v.getId() == R.id.address_edit_choose_area) {
            onChooseAreaClick(v);
        }
    }

    public void onChooseAreaClick(View view) {
        AppAgentUtils.onEvent(this, "ADDRESS_EDIT", "ADDRESS_EDIT_CHOOSE_AREA");
        // The request code 20022 must match the check in onActivityResult, or the chosen area is
        // never written back.
        EasyTypeAction.startAction(AddressEditActivity.this, "", "class", "cn.drabevex.android.choosearea.ChooseAreaActivity", "", 20022);
    }

    public void onConfirmClick(View view) {
        AppAgentUtils.onEvent(this, "ADDRESS_EDIT", "ADDRESS_EDIT_CONFIRM");
        String title = mTitleEdit.getText().toString();
        String receiver = mReceiverEdit.getText().toString();
        String phone = mPhoneEdit.getText().toString();
        String chooseArea = mChooseAreaText.getText().toString();
        String address = mAddressEdit.getText().toString();
        // Checks run in the order receiver, phone, area, address, then phone format. The first
        // failure marks that view with an error, focuses it and returns before any request is
        // sent.
        if(addressType == 1) {
            if (TextUtils.isEmpty(receiver)) {
                mReceiverEdit.setError(getString(R.string.address_edit_tips_input_recevier));
                mReceiverEdit.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(phone)) {
                mPhoneEdit.setError(getString(R.string.address_edit_tips_input_phone));
                mPhoneEdit.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(chooseArea)) {
                mChooseAreaText.setError(getString(R.string.address_edit_tips_input_choose_area));
                mChooseAreaText.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(address)) {
                mAddressEdit.setError(getString(R.string.address_edit_address_detail_hint));
                mAddressEdit.requestFocus();
                return;
            }

            if (!ValidatorUtils.isMobile(phone)) {
                mPhoneEdit.setError(getString(R.string.address_edit_tips_input_phone_match));
                mPhoneEdit.requestFocus();
                return;
            }
            // Index 0, 1 and 2 are province, city and district. For example, "A B C" splits into
            // ["A", "B", "C"], and "A B " into ["A", "B", ""].
            String[] area = chooseArea.split(" ", -1);

            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(AddressEditActivity.this);
            // Update is used only when the edited address has a non-empty id; otherwise, even in
            // edit mode, the data is added as a new address.
            if(mAddress!=null&& !TextUtils.isEmpty(mAddress.getAddressId())) {
                AddressHttpClient.addressUpdate(AddressEditActivity.this, mAddress.getAddressId(), title, receiver, phone, area[0], area[1], area[2], address).observeToEasyBase().subscribe((Consumer<EasyBaseEvent>) easyBaseEvent -> {
                    AddressEditActivity.this.onEventMainThread(easyBaseEvent);
                }, throwable -> {
                    AddressEditActivity.this.onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                });
            } else {
                AddressHttpClient.addressAdd(AddressEditActivity.this, addressType, title, receiver, phone, area[0], area[1], area[2], address).observeToEasyBase().subscribe((Consumer<EasyBaseEvent>) easyBaseEvent -> {
                    AddressEditActivity.this.onEventMainThread(easyBaseEvent);
                }, throwable -> {
                    AddressEditActivity.this.onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                });
            }
        } else {
            // Only the address text is required for this type; a toast is used instead of a field
            // error because the other rows are hidden.
            if (TextUtils.isEmpty(address)) {
                ToastUtils.show(this, R.string.address_edit_address_detail_virual_hint);
                return;
            }
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(AddressEditActivity.this);
            if(mAddress!=null&& !TextUtils.isEmpty(mAddress.getAddressId())) {
                // The hidden receiver, phone and area fields are sent as empty strings, so the
                // request keeps the same parameter set as type 1.
                AddressHttpClient.addressUpdate(AddressEditActivity.this, mAddress.getAddressId(), title, "", "", "", "", "", address).observeToEasyBase().subscribe((Consumer<EasyBaseEvent>) easyBaseEvent -> {
                    AddressEditActivity.this.onEventMainThread(easyBaseEvent);
                }, throwable -> {
                    AddressEditActivity.this.onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                });
            } else {
                AddressHttpClient.addressAdd(AddressEditActivity.this, addressType, title, "", "", "", "", "", address).observeToEasyBase().subscribe((Consumer<EasyBaseEvent>) easyBaseEvent -> {
                    AddressEditActivity.this.onEventMainThread(easyBaseEvent);
                }, throwable -> {
                    AddressEditActivity.this.onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 20022 is used. The three extras are joined with
        // spaces in the same format onCreate uses, and a missing extra shows up as the text
        // "null".
        if(requestCode == 20022&& resultCode == Activity.RESULT_OK) {
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            String district = data.getStringExtra("district");
            mChooseAreaText.setText(province+" "+city+" "+district);
        }
    }

    /**
     * Every request callback ends here. It returns early once the activity is destroyed, so late
     * callbacks don't touch views. Code 0 shows the server message, sets RESULT_OK and finishes.
     * Any other code, including the -1 used for errors, is only logged, leaving the form open for
     * another try.
     */
    public void onEventMainThread(EasyBaseEvent event) {
        if(ActivityUtils.isDestroyed(this)) {
            return;
        }
        LoadingDialogFragment.dismissCurrent(this);
        if(event.code == 0) {
            ToastUtils.show(AddressEditActivity.this, event.message + "");
            setResult(Activity.RESULT_OK);
            AddressEditActivity.this.finish();
        } else {
            LogUtils.e(event.message+"");
        }
    }
}
