/*
 * Walks the address screens the way a server action would open them, through EasyTypeAction, after
 * logging in with UserJobsTest.login. The helpers route to a class with an argument string and
 * open the activity that was started; lay out a RecyclerView and click the first row showing a
 * text; and search a view tree for a TextView containing a text. The tests add an account-type
 * address from the list, save and then delete an address whose area has no district, and step the
 * area picker through a municipality down to a district.
 */
package cn.drabevex.android.user.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyTypeAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.android.R;
import cn.drabevex.android.choosearea.ChooseAreaActivity;
import cn.drabevex.android.user.UserJobsTest;
import cn.drabevex.android.user.UserLoginActivity;
import cn.drabevex.bijia.AppRunner;
import cn.drabevex.stub.BackendStandIn;

/** The address list, add, edit and delete, and the area picker, opened as a server action would. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /**
     * Takes the next started activity from host, so host must have no other pending start in front
     * of it.
     */
    private static Activity route(Activity host, String action, String args) {
        EasyTypeAction.startAction(host, "", "class", action, args);
        return AppRunner.open(shadowOf(host).getNextStartedActivity());
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // Measures at 1080 wide and at most 4000 high and then lays out, so the RecyclerView has
        // bound rows to search. Rows that fall past that height are not searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the first row that contains the text is clicked, and the app is then run for
            // the click's work. If no row matches, an AssertionError is thrown.
            if (find(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                AppRunner.run(1000);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the first TextView whose text contains the string, checking each view before its
     * children, or null if none does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void addVirtualAccountFromTheList() {
        UserLoginActivity host = UserJobsTest.login("13900000000", "87654321");
        AddressListActivity list = (AddressListActivity) route(host, AddressListActivity.class.getName(), "choose=0");
        assertTrue(AppRunner.texts(list).contains(list.getString(R.string.address_list_title)));
        // The dialog's second entry opens the edit screen for an account-type address, which hides
        // the receiver fields. The list must then show the saved value with the 账号 prefix.
        list.showChooseAddressTypeDialog();
        AppRunner.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent add = shadowOf(list).getNextStartedActivity();
        AddressEditActivity edit = (AddressEditActivity) AppRunner.open(add);
        assertEquals(View.GONE, edit.findViewById(R.id.address_edit_receiver_layout).getVisibility());
        ((EditText) edit.findViewById(R.id.address_edit_address_detail)).setText("pay@example.com");
        edit.findViewById(R.id.address_edit_confirm).performClick();
        AppRunner.runUntil(edit::isFinishing, 5000);
        // The edit screen's result code is handed back against the add intent by hand, because
        // Robolectric does not pass results between the activities it builds.
        shadowOf(list).receiveResult(add, shadowOf(edit).getResultCode(), null);
        assertTrue(AppRunner.runUntil(() -> AppRunner.texts(list).contains("账号：pay@example.com"), 5000));
    }

    @Test
    public void areaWithoutDistrictIsSavedThenDeleted() {
        UserLoginActivity host = UserJobsTest.login("13900000000", "87654321");
        AddressEditActivity edit = (AddressEditActivity) route(host, AddressEditActivity.class.getName(), "addressType=1");
        ((EditText) edit.findViewById(R.id.address_edit_receiver)).setText("李四");
        ((EditText) edit.findViewById(R.id.address_edit_phone)).setText("1370000");
        ((EditText) edit.findViewById(R.id.address_edit_address_detail)).setText("莞城1号+2号");
        // The picker opens from the edit screen. Choosing a province and then a city finishes it
        // without a district step, and its result is handed back by hand.
        edit.findViewById(R.id.address_edit_choose_area).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        ChooseAreaActivity area = (ChooseAreaActivity) AppRunner.open(pick);
        AppRunner.run(1000);
        tapRow(area, "广东省");
        tapRow(area, "东莞市");
        AppRunner.runUntil(area::isFinishing, 3000);
        shadowOf(edit).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        // With no district, the area text ends after the city with a trailing space.
        assertEquals("广东省 东莞市 ", ((TextView) edit.findViewById(R.id.address_edit_choose_area)).getText().toString());

        // A pause before each confirm keeps the tap out of ClickUtils' fast-click window.
        AppRunner.run(300);
        // The first confirm is rejected on the 7-digit phone, which puts an error on the phone
        // field. The second confirm, with 11 digits, saves the address and finishes.
        edit.findViewById(R.id.address_edit_confirm).performClick();
        assertEquals(edit.getString(R.string.address_edit_tips_input_phone_match), ((EditText) edit.findViewById(R.id.address_edit_phone)).getError().toString());
        ((EditText) edit.findViewById(R.id.address_edit_phone)).setText("13700000000");
        AppRunner.run(300);
        edit.findViewById(R.id.address_edit_confirm).performClick();
        AppRunner.runUntil(edit::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        AddressListActivity list = (AddressListActivity) route(host, AddressListActivity.class.getName(), "choose=0");
        AppRunner.run(1000);
        // Tapping the saved row opens it for update, with the detail text kept exactly as typed, +
        // included.
        tapRow(list, "东莞市");
        AddressEditActivity update = (AddressEditActivity) AppRunner.open(shadowOf(list).getNextStartedActivity());
        assertEquals("莞城1号+2号", ((EditText) update.findViewById(R.id.address_edit_address_detail)).getText().toString());
        // The delete button is found by its label inside the title bar, not by an id.
        find(update.findViewById(R.id.titlebar), update.getString(R.string.button_delete)).performClick();
        AppRunner.runUntil(update::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
    }

    @Test
    public void municipalityJumpsToItsDistricts() {
        BackendStandIn.start();
        ChooseAreaActivity area = Robolectric.buildActivity(ChooseAreaActivity.class).setup().get();
        AppRunner.run(1000);
        // A pull to refresh on the city level lists the provinces again, and starts over there.
        tapRow(area, "广东省");
        area.onRefresh();
        AppRunner.run(1000);
        // A municipality goes straight to its districts, so the header shows the same name twice
        // before the district prompt.
        tapRow(area, "北京市");
        assertTrue(AppRunner.texts(area).contains("北京市 > 北京市 > " + area.getString(R.string.choose_district)));
        tapRow(area, "朝阳区");
        assertEquals("朝阳区", shadowOf(area).getResultIntent().getStringExtra("district"));
    }
}
