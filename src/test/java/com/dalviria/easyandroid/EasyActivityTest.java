/*
 * Checks two EasyFragment behaviours under Robolectric: put keeps a constructor default when it is
 * given null, and an EasyActivity passes activity results on to a fragment it hosts.
 * PickerFragment is the shared subject. Its constructor seeds the content argument, and its
 * onActivityResult logs each request code, so one list shows both the order and the number of
 * deliveries.
 */
package com.dalviria.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fragment arguments with their constructor defaults, and results handed from the activity to its fragments. */
@RunWith(RobolectricTestRunner.class)
public class EasyActivityTest {

    public static class PickerFragment extends EasyFragment {
        /**
         * Request codes in the order onActivityResult received them; a repeated entry would mean
         * one result was delivered twice.
         */
        final List<Integer> results = new ArrayList<>();

        public PickerFragment() {
            put("content", "");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode);
        }
    }

    @Test
    public void putKeepsTheConstructorDefaultWhenNullIsPut() {
        // put returns the fragment, so calls chain. The null for content must leave the empty
        // default set in the constructor, while tag is still added.
        EasyFragment fragment = new PickerFragment().put("content", null).put("tag", "bug");
        assertEquals("", fragment.getArguments().getString("content"));
        assertEquals("bug", fragment.getArguments().getString("tag"));
    }

    @Test
    public void eachResultReachesTheFragmentOnce() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        PickerFragment fragment = new PickerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "picker").commitNow();

        Intent fromActivity = new Intent("pick.images");
        // One request is started from the activity with code 10041 and one from the fragment with
        // code 7. The fragment must see each code exactly once, in that order, as the code it was
        // started with.
        activity.startActivityForResult(fromActivity, 10041);
        shadowOf(activity).receiveResult(fromActivity, Activity.RESULT_OK, new Intent());
        Intent fromFragment = new Intent("pick.file");
        fragment.startActivityForResult(fromFragment, 7);
        shadowOf(activity).receiveResult(fromFragment, Activity.RESULT_OK, new Intent());

        assertEquals(Arrays.asList(10041, 7), fragment.results);
    }
}
