/*
 * Builds a feedback form in code: a vertical layout holding a tall feedback box, a shorter contact
 * box and a submit button. Tapping submit rejects empty feedback with a toast; otherwise it shows
 * a progress dialog and, after a fixed two-second delay posted on the handler, dismisses it and
 * reports success. onDestroy shares the handler and dialog fields to cancel that pending callback
 * and close the dialog.
 */
package velsara.pingtai.build;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FeebackActivity extends Activity {
	private ProgressDialog dialog2;
	private Handler handler;
	private Button button;
	private EditText titleEditText;

	@Override
	protected void onDestroy() {
		// Drops the pending delayed callback so it cannot touch the dialog or show a toast after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		// dialog2 stays null until the first non-empty submit, so it must be checked here.
		if(dialog2!=null && dialog2.isShowing()){
			dialog2.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout scrollView=new LinearLayout(this);
		LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		scrollView.setOrientation(LinearLayout.VERTICAL);
		scrollView.setLayoutParams(linearParams);
		setContentView(scrollView);
		// Created in onCreate on the main thread, so posted runnables run on the UI thread.
		handler=new Handler();
		scrollView.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleEditText=new EditText(this);
		// The height of 500 is in pixels, not dp.
		LinearLayout.LayoutParams etparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 500);
		etparams.leftMargin=15;
		etparams.rightMargin=15;
		etparams.bottomMargin=20;
		titleEditText.setLayoutParams(etparams);
		titleEditText.setHint("请输入您的反馈意见，描述问题出现的详细细节可帮助我们快速定位并解决问题。");
		titleEditText.setSelection(0);
		scrollView.addView(titleEditText);
		
		final EditText contectEditText=new EditText(this);
		contectEditText.setHint("联系方式：QQ/微信/邮箱（可空）");
		LinearLayout.LayoutParams etparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 150);
		etparams3.leftMargin=15;
		etparams3.rightMargin=15;
		etparams3.bottomMargin=20;
		contectEditText.setLayoutParams(etparams3);
		titleEditText.setSelection(0);
		scrollView.addView(contectEditText);
		//button
		button=new Button(this);
		button.setTextColor(Color.parseColor("#ffffff"));
		button.setBackgroundColor(Color.parseColor("#0F9114"));
		button.setText("提交");
		LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
		buttonparams.leftMargin=15;
		buttonparams.rightMargin=15;
		buttonparams.topMargin=20;
		button.setLayoutParams(buttonparams);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot start a second submit; it is re-enabled
				// on empty input or when the delayed callback runs.
				button.setClickable(false);
				// Only an exactly empty string is rejected; text of only spaces passes.
				if(titleEditText.getEditableText().toString()==null || titleEditText.getEditableText().toString().equals("")){
					Toast.makeText(FeebackActivity.this, "意见不能为空", Toast.LENGTH_SHORT).show();
					button.setClickable(true);
					return;
				}
				dialog2 = ProgressDialog.show(FeebackActivity.this,"提示","意见提交中...");
				// Runs 2000 ms later unless onDestroy removes it first.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						button.setClickable(true);
						dialog2.dismiss();
						Toast.makeText(FeebackActivity.this, "意见提交成功", Toast.LENGTH_SHORT).show();
						
					}
				}, 2000);
			
			}
		});
		scrollView.addView(button);
			
	}
}
