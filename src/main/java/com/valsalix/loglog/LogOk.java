/*
 * Shows one string resource in a bare TextView built in code, with no layout file and no input.
 */
package com.valsalix.loglog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;

// 注册成功，等待审核
public class LogOk extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(R.string.dengdaishenghe);
		setContentView(tv);
	}
}
