/*
 * Shows or hides the soft keyboard for a view through InputMethodManager, and wires touch
 * listeners across a view tree so that touching outside text fields hides it.
 */
package com.dalviria.easyandroid.util.system;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    /**
     * Does nothing until the view is attached to a window. It requests focus for the view and
     * calls showSoftInput with SHOW_FORCED.
     */
    public static void showKeyboard(View view) {
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                view.requestFocus();
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public static void hideKeyboard(View view) {
        // Like showKeyboard, this needs the view attached to a window; the keyboard is hidden for
        // that window's token, whichever view has focus.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardOnTouch(Activity activity) {
        if (activity != null) {
            // Starts from the activity's content root, so all views set by setContentView are
            // covered.
            hideKeyboardOnTouch(activity.findViewById(android.R.id.content));
        }
    }

    public static void hideKeyboardOnTouch(final View view) {
        if (view != null) {
            // EditText views are skipped so tapping a text field doesn't close its own keyboard;
            // every other view gets a listener that replaces any OnTouchListener already set on
            // it.
            if (!(view instanceof EditText)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        KeyboardUtils.hideKeyboard(v);
                        // Returning false leaves the touch unconsumed, so the view's normal click
                        // and scroll handling still runs.
                        return false;
                    }
                });
            }

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // Only children present at call time are visited; views added later get no
                // listener.
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    hideKeyboardOnTouch(viewGroup.getChildAt(i));
                }
            }
        }
    }
}
