package com.dalviria.easyandroid.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.util.system.ActivityUtils;

/**
 * ToastUtils 功能。
 */

public class ToastUtils {

	public static void show(Fragment fragment, int text) {
		EasyToast.with(fragment).text(text).show();
	}

	public static void show(Fragment fragment, CharSequence text) {
		EasyToast.with(fragment).text(text).show();
	}

	public static void show(Context context, int text) {
		EasyToast.with(context).text(text).show();
	}

	public static void show(Context context, CharSequence text) {
		EasyToast.with(context).text(text).show();
	}

	public static class EasyToast {
		private Context context;
		private CharSequence text;
		/**
		 * Static and shared by every EasyToast, so showing a new toast cancels the one still on
		 * screen.
		 */
		private static Toast mToast = null;

		public static EasyToast with(Context context) {
			// The application context keeps the Activity from being retained. The
			// destroyed-activity check below therefore only applies to the Fragment path.
			return new EasyToast(context.getApplicationContext());
		}

		public static EasyToast with(Fragment fragment) {
			// A detached fragment yields a null context, and show() then does nothing.
			return new EasyToast(fragment.getContext());
		}

		private EasyToast(Context context) {
			this.context = context;
		}

		public EasyToast text(CharSequence text) {
			this.text = text;
			return this;
		}

		public EasyToast text(int text) {
			// An id of 0 or less is ignored, and the text stays as it was.
			if (context != null && text > 0) {
				this.text = context.getString(text);
			}
			return this;
		}

		public void show() {
			if (this.context == null || TextUtils.isEmpty(this.text)) {
				return;
			}

			// Calls off the main thread are dropped, not posted to it.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				return;
			}

			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (ActivityUtils.isDestroyed(activity)) {
					return;
				}
			}

			if (mToast != null) {
				mToast.cancel();
			}

			// Always uses the long duration.
			mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			mToast.setText(text);
			mToast.show();
		}
	}
}
