/*
 * Gives activities one lazily created, reused progress dialog. On creation it fixes portrait
 * orientation and passes the activity to ActUtils.addAct. onDestroy dismisses any dialog still
 * showing.
 */
package com.valsalix.yzsbsjb.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.uitls.ActUtils;

public class BaseActivity extends Activity {
	private ProgressDialog pd;

	public void showProgressDialog(String message, String title) {
		getPd(message, title);
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	
	/**
	 * Creates the dialog once and refreshes its text on every call: a null title becomes an empty
	 * title, and a null message becomes the loading string.
	 */
	private ProgressDialog getPd(String message, String title) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
		}
		if (title != null) {
			pd.setTitle(title);
		} else {
			pd.setTitle("");
		}
		if (message == null) {
			pd.setMessage(getString(R.string.loading));
		} else {
			pd.setMessage(message);
		}
		return pd;
	}

	public void dismissProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActUtils.addAct(this);
	}
}
